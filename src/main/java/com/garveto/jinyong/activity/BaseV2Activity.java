/*
 * Abstract base for the app's screens: it builds the layout, wires the shared title bar and shows
 * a short-lived alert strip. onCreate sets the layout from getContentLayoutId, injects annotated
 * views, and only then calls setTitleBar and initialize, so subclasses can rely on their views
 * existing. The title-bar helpers look up fixed view ids in whatever layout the subclass supplies,
 * and return this so calls can be chained. While resumed, the screen registers with the
 * application's shared observable, replacing any earlier observers, and removes itself again in
 * onDestroy.
 */
package com.garveto.jinyong.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.activity.discovery.QRcodeActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.password.LoginActivity;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.eventBusEvent.OnDestroyEvent;
import com.garveto.jinyong.eventBusEvent.ToastEvent;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseV2Activity extends FragmentActivity implements Observer {

	/**
	 * Alert styles, used as indexes into BACKGROUND and ICON; for example, WARN (2) picks the
	 * third background color and alert_icon.
	 */
	public static final int VERBOSE = 0, CHANGE = 1, WARN = 2, ERROR = 3;
	public final int[] BACKGROUND = { 0xff3598db, 0xff2dcc70, 0xfff1c40f,
			0xffe84c3d };
	/**
	 * Index 0 is 0, which setCompoundDrawablesWithIntrinsicBounds treats as no left icon, so
	 * VERBOSE alerts show only text.
	 */
	public final int[] ICON = { 0, R.drawable.white_checkmark,
			R.drawable.alert_icon, R.drawable.alert_icon };

	/**
	 * Set in onCreate and used in onResume and onDestroy to register and unregister with the
	 * shared observable.
	 */
	public MyApplication application;

	/**
	 * setContentView must come before ViewUtils.inject and setTitleBar, because both resolve views
	 * from the inflated layout; initialize runs last, so injected fields are already set when it
	 * runs.
	 */
	@Override	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application	= (MyApplication)getApplication();
		setContentView(getContentLayoutId());
		ViewUtils.inject(this);
		setTitleBar();
		initialize(savedInstanceState);
	}
	
	/**
	 * The status codes come from the application's network helper and are passed through
	 * unchanged.
	 */
	public int getNetworkStatus() {
		return ((MyApplication)getApplication()).networkHelper.getStatus();
	}

	/**
	 * On recreation, the saved bundle is merged into the launching intent's extras, so code that
	 * reads getIntent() sees the restored values; a failed merge is ignored. onNewIntent calls
	 * this with null, which skips the merge.
	 */
	protected void initialize(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Intent intent	= getIntent();
			try {
				intent.putExtras(savedInstanceState);				
			} catch (Exception e) {
				//donothing
			}
		}
	}

	public abstract void setTitleBar();

	public abstract int getContentLayoutId();

	public BaseV2Activity setTitleText(int id) {
		setTitleText(getString(id), 0);
		return this;
	}

	/**
	 * colorId goes straight to setTextColor, so it must be a resolved color value, not a resource
	 * id; 0 keeps the layout's color.
	 */
	public BaseV2Activity setTitleText(String text, int colorId) {

		try {
			TextView tv_text_title = (TextView) findViewById(R.id.text_title);
			tv_text_title.setVisibility(View.VISIBLE);
			tv_text_title.setText(text);
			if (colorId != 0)
				tv_text_title.setTextColor(colorId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Accessibility announces only the title text, and super is not called, so child views add
	 * nothing. The layout must contain text_title, because nothing catches a missing view here.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {

		TextView tv_text_title = (TextView) findViewById(R.id.text_title);
		CharSequence text = tv_text_title.getText();
		if (!TextUtils.isEmpty(text)) {
			event.getText().add(text);
		}

		return true;
	}

	/**
	 * Default back button: the ic_back icon, and a click finishes this screen.
	 */
	public BaseV2Activity showBackButton() {
		showBackButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return this;
	}
	
	
	
	
	
	
	//必须在setContentView之后调用
	public void setTitleBarBackground(int resid) {
		RelativeLayout rl_title_bg = (RelativeLayout) findViewById(R.id.rl_title_bg);
		rl_title_bg.setBackgroundResource(resid);
	}
	
	
	
	//必须在setContentView之后调用
	public void setTitleBarBackground() {
		RelativeLayout rl_title_bg = (RelativeLayout) findViewById(R.id.rl_title_bg);
	}

	
	

	/**
	 * The scan button reuses the img_back view, so showing it replaces any back button, and the
	 * other way round.
	 */
	public BaseV2Activity showErCodeButton() {
		showErCodeButton(R.drawable.ic_scan, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), QRcodeActivity.class);
				startActivity(intent);
			}
		});
		return this;
	}
	/**
	 * Hides img_back, which hides a back button as well. There is no try/catch, so the layout must
	 * contain img_back.
	 */
	public BaseV2Activity HideErCodeButton() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		return this;
	}

	public BaseV2Activity showErCodeButton(int drawableId,
			View.OnClickListener listener) {
		try {
			ImageView img_back = (ImageView) findViewById(R.id.img_back);
			img_back.setVisibility(View.VISIBLE);
			img_back.setOnClickListener(listener);
			img_back.setImageResource(drawableId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public BaseV2Activity showBackButton(int drawableId,
			View.OnClickListener listener) {

		try {
			ImageView img_back = (ImageView) findViewById(R.id.img_back);
			img_back.setVisibility(View.VISIBLE);
			img_back.setOnClickListener(listener);
			img_back.setImageResource(drawableId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * type 1 gives the grey back icon, type 2 the regular one; any other value leaves the button
	 * as it is.
	 */
	public BaseV2Activity showBackButton(int type) {
		if (type == 1) {
			showBackButton(R.drawable.ic_back_gry, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (type == 2){
			showBackButton(R.drawable.ic_back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		return this;
	}

	public BaseV2Activity showMenuButton(View.OnClickListener listener) {

		try {
			ImageView img_search = (ImageView) findViewById(R.id.img_search);
			img_search.setVisibility(View.VISIBLE);
			img_search.setOnClickListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	

	public BaseV2Activity hideMenuButton() {

		try {
			ImageView img_search = (ImageView) findViewById(R.id.img_search);
			img_search.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}


	/**
	 * The play shortcut reopens whatever is playing. If FLOAT_IS_PLAY is false, it posts
	 * ToastEvent(1) instead. Otherwise PlayerService.mPlayModle chooses the target: 1 reopens
	 * PlayerActivity4 for the current book, 2 reopens PlayerActivity5, and any other value
	 * rebuilds the launch from the saved book JSON.
	 */
	public BaseV2Activity showPlayButton(int drawableId) {

		try {
			ImageView img_play = (ImageView) findViewById(R.id.img_play);
			img_play.setVisibility(View.VISIBLE);
			img_play.setImageResource(drawableId);
			final SPUtils	spUtils	= SPUtils.getInstance(getApplicationContext());
			img_play.setOnClickListener(new View.OnClickListener() {
				@Override	public void onClick(View v) {
					if(spUtils.getValues("FLOAT_IS_PLAY",false)){
						Intent  pl	= null;
						if(PlayerService.mPlayModle == 1){
							pl = new Intent(getApplicationContext(), PlayerActivity4.class);
							pl.putExtra("action","second");
							pl.putExtra("bookid",PlayerService.mBookId);
						} else if(PlayerService.mPlayModle == 2){
							pl = new Intent(getApplicationContext(), PlayerActivity5.class);
							pl.putExtra("action","right");
						}else{
							String book_detil =spUtils.getString("FLOAT_PLAY_DETIAL","");
							int position = spUtils.getInt("FLOAT_PLAY_POSITION",0);
							int offset = spUtils.getInt("FLOAT_PLAY_offset",0);
							// When no book detail was saved, pl stays null and the click does
							// nothing.
							if (!"".equals(book_detil)){
								Gson gson = new Gson();
								BookDetialTo book = gson.fromJson(book_detil,BookDetialTo.class);
								// position indexes the saved section list; for example, position 3
								// picks the fourth section, and that section's id chooses the
								// action string.
								SectionEntity bean = book.getSections().get(position);
								int bookId = book.getId();
								String action	= Action.getAction(getApplicationContext(), bean.getId());
								pl = new Intent(getApplicationContext(), PlayerActivity4.class);
								pl.putExtra("action",action);
								pl.putExtra("position",position);
								pl.putExtra("offset",offset);
								pl.putExtra("bookid",bookId);
								pl.putExtra("book_icon",book.getCover());
								pl.putExtra("book_title",book.getTitle());
								pl.putExtra("book_totle_size",book.getTotal_file_size());
							}
						}
						if (pl != null) {
							// CLEAR_TOP makes the launch return to an existing player instance in
							// the task instead of stacking a new one above it.
							pl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(pl);
						}
					}else{
						EventBus.getDefault().post(new ToastEvent(1));
					}				
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public BaseV2Activity showTextButton(int textId,
			View.OnClickListener listener) {
		return showTextButton(getString(textId), listener);
	}

	public BaseV2Activity showTextButton(String text,
			View.OnClickListener listener) {

		try {
			TextView text_menu = (TextView) findViewById(R.id.text_menu);
			text_menu.setText(text);
			text_menu.setVisibility(View.VISIBLE);
			text_menu.setOnClickListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this;
	}

	/**
	 * type is taken modulo each table's length, so type 5 maps to 5 % 4 = 1, the CHANGE style. The
	 * strip is made visible and then animated; startAnimation hides it again when the animation
	 * ends.
	 */
	public void showAlertBlok(String messag, int type,
			View.OnClickListener listener) {

		try {
			TextView text_alert = (TextView) findViewById(R.id.text_alert);
			text_alert.setText(messag);
			text_alert.setVisibility(View.VISIBLE);
			text_alert.setOnClickListener(listener);
			text_alert.setBackgroundColor(BACKGROUND[type
					% BACKGROUND.length]);
			text_alert.setCompoundDrawablesWithIntrinsicBounds(
					ICON[type % ICON.length], 0, 0, 0);
			startAnimation(text_alert);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAlertBlok(int messagId, int type,
			View.OnClickListener listener) {
		showAlertBlok(getString(messagId), type, listener);
	}

	public void showAlertBlok(int messagId, View.OnClickListener listener) {
		showAlertBlok(messagId, 0, listener);
	}

	public void showAlertBlok(String messagId, View.OnClickListener listener) {
		showAlertBlok(messagId, 0, listener);
	}

	public void showAlertBlok(int messagId, int type) {
		showAlertBlok(getString(messagId), type, null);
	}

	public void showAlertBlok(int messagId) {
		showAlertBlok(messagId, 0, null);
	}

	public void showAlertBlok(String messagId) {
		showAlertBlok(messagId, 0, null);
	}

	/**
	 * Opens login with request code 0, so onActivityResult can show the alert that login returns.
	 */
	public void showLoginAlertBlok() {
		showAlertBlok(R.string.label_register_or_login, WARN,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivityForResult(intent, 0);
					}
				});
	}

	public void showOffNetAlertBlok() {
		showAlertBlok(R.string.label_off_net, WARN, null);
	}

	public void showFailed2LoadAlertBlok() {
		showAlertBlok(R.string.label_failed_to_load, ERROR, null);
	}
	
	public void showSubmitAlertBook(int messagId) {
		showAlertBlok(messagId, CHANGE, null);
	}

	/**
	 * The view becomes GONE in onAnimationEnd, so each alert strip disappears by itself once
	 * R.anim.alert finishes.
	 */
	private void startAnimation(View view) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.alert);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 0 is handled. The result's "action" extra is used as the alert type
		// and "massage" as the string resource id of the message.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			if (data != null) {
				int action = data.getIntExtra("action", 0);
				showAlertBlok(data.getIntExtra("massage", 0), action, null);
			}
		}
	}






	/**
	 * Does nothing here; subclasses override it to react to changes posted through
	 * application.observable.
	 */
	@Override	public void update(Observable	observable,	Object	data)	{}

	/**
	 * deleteObservers runs before addObserver, so the screen in front becomes the only observer of
	 * the shared observable. MobclickAgent.onResume is paired with MobclickAgent.onPause below.
	 */
	@Override	protected void onResume() {		
		super.onResume();
		MobclickAgent.onResume(this);
		application.observable.deleteObservers();
		application.observable.addObserver(this);
	}




	@Override	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	@Override	protected void onDestroy() {
		super.onDestroy();
		// Removes only this screen, so the application-held observable no longer keeps a reference
		// to the destroyed activity.
		application.observable.deleteObserver(this);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only MainActivity intercepts Back, asking for confirmation before the process exits.
		// OnDestroyEvent is posted on the main thread, and MainActivity subscribes on the main
		// thread, so its handler runs before System.exit.
		if (this.getClass().equals(MainActivity.class) && keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialogUtil.showDialog(this, getString(R.string.dialog_title), getString(R.string.label_exit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EventBus.getDefault().post(new OnDestroyEvent(1));
					System.exit(0);
				}
			}, null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	



	@Override	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes getIntent() return the new one; initialize then runs again
		// with no saved state.
		setIntent(intent);
		initialize(null);
	}
}
