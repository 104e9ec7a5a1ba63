/*
 * Plays one event url: setEventUrl stores it and posts START, whose handler resets the player,
 * sets the source and prepares asynchronously.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class EventPlayerHelper extends MediaPlayerHelper {

	public EventPlayerHelper(Context context) {
		super(context);
		stopAfterClearing = true;
	}

	@Override
	protected Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int position = 0;
				switch (msg.what) {
				case START: // 开始
					start();
					break;
				case PLAY: // 播放
					player.start();
					break;
				case PAUSE: // 暂停
					player.pause();
					break;
				case BACK: // 后退30秒
					position = player.getCurrentPosition();
					// 3000*10 is 30000 ms, clamped at the start, e.g. 12000 seeks to 0 and 45000
					// to 15000.
					position = position > 3000*10 ? position - 3000*10 : 0;
					player.seekTo(position);
					break;
				}
			}
		};
	}

	private void start() {
		try {
			player.reset();
			player.setDataSource(audioFile);
			player.prepareAsync();
		} catch (Exception e) {
			if(errorListener != null){
				errorListener.onError(player, 38, 0);
			}
		}
	}

	public void setEventUrl(String url) {
		this.audioFile = url;
		handler.sendEmptyMessage(START);
	}
}
