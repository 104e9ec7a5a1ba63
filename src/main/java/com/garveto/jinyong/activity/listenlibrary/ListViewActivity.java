/*
 * Shows a book's section list as a dialog-sized activity built from intent extras, and hands the
 * chosen section back to the caller. Tapping a free or purchased section sets RESULT_OK with its
 * position and id and closes the activity; any other section opens a purchase prompt instead. A
 * successful purchase flags that same section object as purchased, and sends a broadcast when the
 * player service has a book in mode 1. A touch that no child view consumes closes the list without
 * a result.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.adapter.SectionAdapter4;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.RequestActivity;

import java.util.List;

public class ListViewActivity extends Activity {
	private List<SectionEntity> sections2;
	private int position;
	private ListView section_list;
	private int bookId;
	private long bookTotalSize;
	private String bookCover;
	private String bookTitle;
	/**
	 * Static, so any value assigned here is shared by every instance and passed unchanged to the
	 * adapter.
	 */
	public static MyApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_listview);
		// Full width and content height make the list show as a panel instead of filling the
		// screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); //Activity 形式对话框的动画
		initialize();
	}

    private void initialize(){
    	section_list=(ListView) findViewById(R.id.section_list);
		// Unchecked cast of the serialized list; if the extra is absent this is null, and the
		// click guard below then ignores every tap.
		sections2 = (List<SectionEntity>) getIntent().getSerializableExtra("SECTIONS");
		// Missing extras fall back to 0 or null and are passed that way to the adapter.
		position = getIntent().getIntExtra("position", 0);
		bookId = getIntent().getIntExtra("bookid", 0);
		bookTotalSize = getIntent().getLongExtra("book_total_size", 0);
		bookCover = getIntent().getStringExtra("book_icon");
		bookTitle = getIntent().getStringExtra("book_title");
		section_list.setAdapter(new SectionAdapter4(this, sections2, bookId, position,bookCover,bookTitle,bookTotalSize,mApplication));
		section_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int pos, long id) {
				if(sections2 != null){
					// pos indexes sections2 directly, so adapter rows must keep the same order as
					// the list.
					final SectionEntity section = sections2.get(pos);
					if(section.isIs_free()||section.isHas_purchased()){
						Intent intent = new Intent();
						intent.putExtra("sectionPosition", pos);
						intent.putExtra("sectionId", section.getId());
						// Both position and id go back so the caller can locate the section either
						// way.
						ListViewActivity.this.setResult(RESULT_OK, intent);	
						exit();
					}else{
						showBuyDialog(section);
					}
				}
			}
		});
   }
	//返回退出
	private void exit(){
		this.finish();
		// Called after finish so the closing transition uses the dialog animations.
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); //Activity形式对话框 的退出动画
	}
	/*
	 * 屏幕以外的触碰,退出页面
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every unhandled touch and closes without setResult, so the caller gets the
		// default cancelled result.
		exit();
		return true;
	}

	public void showBuyDialog(final SectionEntity section){
		// The non-DM flavor prompts with the formatted price and buys directly; the DM flavor only
		// sends the user to a product page and checks no login.
		if(!FlavorUtil.isDM()) {
			AlertDialogUtil.showDialog(this, "温馨提示", String.format(getString(R.string.dialog_buy_section), section.getPrice()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// BUTTON1 is the positive button; any other button just dismisses.
							if (which == DialogInterface.BUTTON1) {
								// A null token means no logged-in user, so no request is sent.
								if (MyApplication.getToken() == null) {
									Toast.makeText(ListViewActivity.this, "请注册或登录", Toast.LENGTH_SHORT).show();
								} else {
									HttpHelper.buy2("section", section.getId(), getBuyRequestCallBack(section));
								}
							}
						}
					}, null);
		}else {
			String message=getString(R.string.dialog_buy_section_dm);
			AlertDialogUtil.showDialog(this, getString(R.string.prompt), message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The button is not checked here, so this listener navigates on
							// whichever button it is attached to.
							RequestActivity.goDMProduct(ListViewActivity.this);

						}
					}, null);
		}
	}

	public HttpHelper.Callback getBuyRequestCallBack(final SectionEntity section){
		return new HttpHelper.Callback(){
			@Override
			public void onSuccess(int code, String msg) {
				// the next tap on the section returns it
				section.setHas_purchased(true);
				// Only when the service has a book loaded (id above 0) and is in play mode 1.
				if(PlayerService.mBookId > 0 && PlayerService.mPlayModle == 1)
				{
					Intent intent2=new Intent();
					intent2.setAction("com.garveto.jinyong.LOGIN1");
					ListViewActivity.this.sendBroadcast(intent2);
				}

				Toast.makeText(ListViewActivity.this, getString(R.string.label_buy_success), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				// A failure body in the FailureRequest shape has its message shown as is; without a
				// body the network text is shown.
				FailureRequest failureRequest=new GsonUtil().parseJson(msg, FailureRequest.class);
				Toast.makeText(ListViewActivity.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.label_network_error), Toast.LENGTH_SHORT).show();
			}
		};
	}
}
