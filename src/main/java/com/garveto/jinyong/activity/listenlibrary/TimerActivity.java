/*
 * Timer picker shown as a dialog. Each radio option takes its value from types as its view id, and
 * the current choice is restored from the player activity that matches the service's play mode.
 * Picking an option returns that value as "checkedId" with RESULT_OK and closes.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.service.PlayerService;

public class TimerActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	 /**
	  * Timer values that also serve as option ids; their order must match the options in the
	  * layout.
	  */
	 public static final int[] types={0, 10, 30, 60, 100};
	@ViewInject(R.id.timer_group)
	private RadioGroup timer_group;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_timer);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); // Activity 形式对话框的动画
		ViewUtils.inject(this);
		initialize();
	}

	private void initialize() {

		// 每隔一个子视图是一个选项,以对应的定时值作为其 id
		for (int i = 0; i < types.length; i++) {
			// i*2 visits children 0, 2, 4, 6 and 8, so the group needs at least nine children.
			timer_group.getChildAt(i*2).setId(types[i]);
		}

		// Any play mode other than 1 or 2 leaves no option checked.
		if(PlayerService.mPlayModle==1)
		{
			timer_group.check(PlayerActivity4.mCheckedId);
		}
		else if(PlayerService.mPlayModle==2)
		{
			timer_group.check(PlayerActivity5.mCheckedId);
		}


		// Set after the restore, so check() above does not fire onCheckedChanged and close the
		// dialog at once.
		timer_group.setOnCheckedChangeListener(this);
	}

	@OnClick({ R.id.timer_menu, R.id.konw })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.konw:
		case R.id.timer_menu:
			exit(); 
			break;
		default:
			break;
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.e("player", "发送消息");
			Intent intent= new Intent();
			intent.putExtra("checkedId",checkedId);
			// checkedId is the timer value itself, so the third option returns 30.
			setResult(RESULT_OK, intent);
			exit();
	}
	public void exit() {
		this.finish();
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); // Activity形式对话框
																			// 的退出动画
	}
}
