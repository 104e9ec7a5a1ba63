/*
 * Runs as a dialog-styled activity that shows one of three prompts, picked by the integer extra
 * number, and reports the user's choice by broadcasting one of the action strings below before
 * finishing. Value 1 asks to buy a section and sends the purchase request, 2 asks whether to keep
 * playing online over mobile data, and 3 sends DM users to the product page; any other value,
 * including the -1 default, shows no prompt.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.RequestActivity;

public class DialogActivity extends Activity {
    private static final String TAG = DialogActivity.class.getSimpleName();
    public static final String CANCLE1 = "com.garveto.jinyong.CANCLE1";
    public static final String EXIT1 = "com.garveto.jinyong.EXIT1";
    public static final String PLAY1 = "com.garveto.jinyong.PLAY1";
    public static final String BUY1 = "com.garveto.jinyong.BUY1";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		// Widens the window to the screen width while its height follows its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initialize();
	}

	private void initialize() {
		int number = getIntent().getIntExtra("number", -1);
		if (number == 1) {
			SectionEntity section = (SectionEntity) getIntent().getSerializableExtra("section");
			showBuyDialog(section);
		} else if (number == 2) {
			int sectionId = getIntent().getIntExtra("sectionId", -1);
			showNetDialog(sectionId);
		} else if (number == 3) {
			showDMDialog();
		}
	}

	/************************* DM 购买提示 *****************************/
	private void showDMDialog() {
		String message = getString(R.string.dialog_buy_section_dm);
		AlertDialogUtil.showDialog(this, getString(R.string.prompt), message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestActivity.goDMProduct(DialogActivity.this);

			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent1 = new Intent();
				intent1.setAction(CANCLE1);
				sendBroadcast(intent1);
				exit();
			}
		});
	}

	private void exit() {
		finish();
		// overridePendingTransition must come straight after finish() to replace the default
		// closing animation with the dialog ones.
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		exit();
		return true;
	}

	/************************* 网络播放提示 *****************************/
	private void showNetDialog(final int sectionId) {
		// The prompt appears only on a mobile connection while online play is enabled; otherwise
		// no dialog is shown and nothing is broadcast.
		if (NetworkHelper.getInstance(this).getStatus() == NetworkHelper.MOBILE && MyApplication.isOnlinePlay) {
			AlertDialogUtil.showDialog(this, getString(R.string.net_hint), getString(R.string.label_online_play),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent1 = new Intent();
							intent1.setAction(PLAY1);
							// PLAY1 carries the section id from the starting Intent, or -1 if it
							// had none.
							intent1.putExtra("sectionId", sectionId);
							sendBroadcast(intent1);
							exit();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent1 = new Intent();
							intent1.setAction(EXIT1);
							sendBroadcast(intent1);
							dialog.dismiss();
							exit();
						}
					});
		}
	}

	/************************* 购买提示 *****************************/
	public void showBuyDialog(final SectionEntity section) {
		String message = String.format(getString(R.string.dialog_buy_section), section.getPrice());
		AlertDialogUtil.showDialog(this, getString(R.string.dialog_title), message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is sent only when the listener reports the positive button; a user
				// without a token is told to register or log in, and the dialog closes.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (MyApplication.getToken() == null) {
						Toast.makeText(DialogActivity.this, getString(R.string.label_register_or_login), Toast.LENGTH_SHORT).show();
						exit();
					} else {
						// The activity stays open until the purchase callback exits it.
						HttpHelper.buy2("section", section.getId(), getBuyRequestCallBack());
					}
				}
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent1 = new Intent();
				intent1.setAction(CANCLE1);
				sendBroadcast(intent1);
				exit();
			}
		});
	}

	public HttpHelper.Callback getBuyRequestCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG,"购买书籍成功");
				// BUY1 is broadcast only while PlayerService.mBookId is positive; the success
				// toast and the exit happen either way.
				if (PlayerService.mBookId > 0) {
					Intent intent = new Intent();
					intent.setAction(BUY1);
					sendBroadcast(intent);
				}
				Toast.makeText(DialogActivity.this, getString(R.string.label_buy_success), Toast.LENGTH_SHORT)
						.show();
				exit();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				// A failed purchase shows the server message and is reported as CANCLE1, the same
				// action as declining the prompt.
				FailureRequest failureRequest = new GsonUtil().parseJson(content, FailureRequest.class);
				Toast.makeText(DialogActivity.this, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setAction(CANCLE1);
				sendBroadcast(intent1);
				exit();
			}
		};
	}
}
