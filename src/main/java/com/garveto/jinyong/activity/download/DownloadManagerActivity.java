/*
 * Shows the unfinished downloads from the download manager in a list and lets the user start,
 * pause, retry or remove them. initialize copies the manager's non-finished tasks into
 * unfinishedTask, and the adapter draws its rows from that list. Each bound row gets a new
 * download listener tagged with its ViewHolder, so progress callbacks redraw that row and the
 * finish callback drops it once the file is moved. The cb1 box toggles start-all and pause-all,
 * and its checked state and label are worked out again from DownloadInfoHelper counts after item
 * clicks and on resume. cb2 deletes everything after a confirmation dialog, and the activity
 * listens for the executor's all-tasks-ended callback from initialize until onDestroy.
 */
package com.garveto.jinyong.activity.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.task.ExecutorWithListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener, ExecutorWithListener.OnAllTaskEndListener {
	
	/**
	 * Start-all/pause-all toggle: when checked, the label offers cb_all_start; when unchecked, it
	 * offers cb_all_pause.
	 */
	@ViewInject(R.id.cb1)
	private CheckBox cb1;
	/**
	 * ll and rl_empty are shown in turn: ll while the counts report something to list, rl_empty
	 * otherwise.
	 */
	@ViewInject(R.id.ll)
	private LinearLayout ll;
	@ViewInject(R.id.rl_empty)
	private RelativeLayout rl_empty;
	
	private DownloadManager downloadManager;
	private MyAdapter adapter;
	/**
	 * Built once in initialize from allTask minus FINISH tasks. After that it only shrinks, by removal,
	 * by finishing or by delete-all, and never picks up new tasks.
	 */
	private List<DownloadInfo> unfinishedTask;
	/**
	 * The manager's task list as returned in initialize; onAllTaskEnd scans it to decide whether
	 * every task is done.
	 */
	private List<DownloadInfo> allTask;
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		downloadManager = DownloadService.getDownloadManager(this);
		allTask = downloadManager.getAllTask();
		unfinishedTask = new ArrayList<DownloadInfo>();
		for (int i = 0; i < allTask.size(); i++) {
			// Finished tasks never enter the list.
			if (allTask.get(i).getState() != DownloadManager.FINISH) {
				unfinishedTask.add(allTask.get(i));
			}
		}
		
		cb1.setOnClickListener(this);
		findViewById(R.id.cb2).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes unfinishedTask directly because the adapter draws from the
				// same list.
				DownloadInfo downloadInfo = unfinishedTask.get(position);
				switch (downloadInfo.getState()) {
				case DownloadManager.NONE:
				case DownloadManager.PAUSE:
					// NONE and PAUSE tasks are re-added with every stored field, so the new task keeps
					// the same metadata and listener.
					downloadManager.addTask(downloadInfo.getUrl(),
							downloadInfo.getListener(), downloadInfo.getSectionId(),downloadInfo.getBookCover(),
							downloadInfo.getBookTitle(),downloadInfo.getSectionTitle(),downloadInfo.getUsername(),
							downloadInfo.getBookId(),downloadInfo.getTotalfilesize(),downloadInfo.getCountofsections(),
							downloadInfo.getFileName(),downloadInfo.getNumber(),downloadInfo.getIsfree());
					 // After a re-add, a download count of exactly 3 unchecks the box with the
					 // pause-all label; the block below then sets the box again from the counts.
					 int downloadCounts=DownloadInfoHelper.getDownloadCounts(DownloadManagerActivity.this);
					 if(downloadCounts==3){
						 cb1.setChecked(false);
						 cb1.setText(R.string.cb_all_pause);
					 }
					break;
				case DownloadManager.DOWNLOADING:
					downloadManager.pauseTask(downloadInfo.getUrl());
					break;
				case DownloadManager.ERROR:
					// A failed task is restarted with the same stored fields; unlike addTask, no
					// listener is passed here.
					downloadManager.restartTask(downloadInfo.getUrl(), downloadInfo.getSectionId(),
							downloadInfo.getBookCover(),downloadInfo.getBookTitle(),downloadInfo.getSectionTitle(),
							downloadInfo.getUsername(),downloadInfo.getBookId(),downloadInfo.getTotalfilesize(),
							downloadInfo.getCountofsections(),downloadInfo.getFileName(),downloadInfo.getNumber(),
							downloadInfo.getIsfree());
					break;
				}
				
				// Recomputes panel and box after the action. For example, other count 2 and
				// download count 0 show ll, hide rl_empty and check the box, so the label becomes
				// cb_all_start.
				int downloadOtherCount = DownloadInfoHelper.getDownloadOtherCounts(DownloadManagerActivity.this);
				if(downloadOtherCount>0){
					ll.setVisibility(View.VISIBLE);
					rl_empty.setVisibility(View.GONE);
					int downloadCount=DownloadInfoHelper.getDownloadCounts(DownloadManagerActivity.this);
					//如果有正在下载的 下载按钮的状态为 全部暂停
					if(downloadCount>0){
						cb1.setChecked(false);
					}else{
						//如果都不是正在下载的状态 下载按钮的状态为 全部开始
						cb1.setChecked(true);
					}
				}else{
					ll.setVisibility(View.GONE);
					rl_empty.setVisibility(View.VISIBLE);
				}
				// The label follows whatever checked state is left here; in the empty branch the
				// box keeps its previous state.
				if(cb1.isChecked()){
					cb1.setText(R.string.cb_all_start);
				}else{
					cb1.setText(R.string.cb_all_pause);
				}
				
			}

			
		});
		
		// Paired with the removal in onDestroy so the executor stops calling back into this
		// activity once it is gone.
		downloadManager.getThreadPool().getExecutor().addOnAllTaskEndListener(this);
	}
	
	@Override
	public void onAllTaskEnd() {
		// Returns early unless every known task is FINISH, so the box and empty view change
		// only when all are done.
		for (DownloadInfo downloadInfo : allTask) {
			if (downloadInfo.getState() != DownloadManager.FINISH) {
				return;
			}
		}
		
		// Runs only when every task in allTask is FINISH: with other counts left the box offers
		// start-all, otherwise the empty view replaces the list.
		int downloadOtherCount = DownloadInfoHelper.getDownloadOtherCounts(DownloadManagerActivity.this);
		if(downloadOtherCount>0){
			cb1.setChecked(true);
			cb1.setText(R.string.cb_all_start);
		}else{
			rl_empty.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		downloadManager.getThreadPool().getExecutor().removeOnAllTaskEndListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing the rows calls getView again, which rebinds each visible task and gives it a
		// new listener.
		adapter.notifyDataSetChanged();
		
		// Same panel and checkbox logic as after an item click, so returning to the screen shows
		// the current download state.
		int downloadOtherCount = DownloadInfoHelper.getDownloadOtherCounts(DownloadManagerActivity.this);
		if(downloadOtherCount>0){
			ll.setVisibility(View.VISIBLE);
			rl_empty.setVisibility(View.GONE);
			int downloadCount=DownloadInfoHelper.getDownloadCounts(DownloadManagerActivity.this);
			if(downloadCount>0){
				cb1.setChecked(false);
			}else{
				cb1.setChecked(true);
			}
		}else{
			ll.setVisibility(View.GONE);
			rl_empty.setVisibility(View.VISIBLE);
		}
		if(cb1.isChecked()){
			cb1.setText(R.string.cb_all_start);
		}else{
			cb1.setText(R.string.cb_all_pause);
		}
		
	}

	/**
	 * Reads unfinishedTask directly, so each change to that list must be followed by
	 * notifyDataSetChanged, as the remove, finish and delete-all paths do.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return unfinishedTask == null ? 0 : unfinishedTask.size();
		}

		@Override
		public DownloadInfo getItem(int position) {
			return unfinishedTask.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadInfo downloadInfo = getItem(position);
			Log.e("downloadInfo", downloadInfo.getFileName()+"---"+downloadInfo.getUrl());
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag; only new rows inflate the
			// layout and look up their views.
			if (convertView == null) {
				convertView = View.inflate(DownloadManagerActivity.this, R.layout.item_download_manager, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Storing the task in the holder first means the remove button and later progress
			// callbacks act on the task this row now shows.
			holder.refresh(downloadInfo);
			
			//set data
			ImageLoaderUtils.display(DownloadManagerActivity.this, holder.icon, downloadInfo.getBookCover());
			holder.name.setText(downloadInfo.getBookTitle());
			// Two-digit section number, for example number 7 with title "X" gives "第07章  X";
			// numbers of 100 or more print in full.
			holder.zhangjie.setText(String.format("第%02d章  %s", downloadInfo.getNumber(),downloadInfo.getSectionTitle()));
			holder.remove.setOnClickListener(holder);
			// bind listener
			DownloadListener listener = new MyDownloadListener();
			listener.setUserTag(holder);
			downloadInfo.setListener(listener);

			return convertView;
		}
	}

	/**
	 * Holds one row's views and the task currently bound to it; it also acts as the click handler
	 * for the row's remove button.
	 */
	private class ViewHolder implements View.OnClickListener {
		private ImageView icon;	//图标
		private TextView name;	//名称
		private TextView zhangjie;	//第几章
		private TextView downloadSize;	//总下载数
		private TextView netSpeed;	//下载速度
		private TextView tv_download_status;	//下载状态
		private ProgressBar pbProgress;
		private Button remove;
		private DownloadInfo downloadInfo;
		private RelativeLayout rl_download_status_downloading;
		private LinearLayout ll_download_status;
		private TextView tv_status;
		private ImageView iv_warning;

		public ViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.icon);
			name = (TextView) convertView.findViewById(R.id.name);
			zhangjie = (TextView) convertView.findViewById(R.id.zhangjie);
			downloadSize = (TextView) convertView.findViewById(R.id.downloadSize);
			tv_download_status = (TextView) convertView.findViewById(R.id.tv_download_status);
			netSpeed = (TextView) convertView.findViewById(R.id.netSpeed);
			pbProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress);
			remove = (Button) convertView.findViewById(R.id.remove);
			rl_download_status_downloading = (RelativeLayout) convertView.findViewById(R.id.rl_download_status_downloading);
			ll_download_status = (LinearLayout) convertView.findViewById(R.id.ll_download_status);
			tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			iv_warning = (ImageView) convertView.findViewById(R.id.iv_warning);
		}

		/**
		 * Binds a task and redraws; the no-argument refresh redraws from the stored task and is
		 * what onProgress calls.
		 */
		public void refresh(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			refresh();
		}
		
		private void refresh() {
			// Both lengths are formatted by the platform Formatter, so 1048576 of 3145728 bytes
			// shows roughly as "1.00 MB/3.00 MB", depending on locale.
			String downloadLength = Formatter.formatFileSize(DownloadManagerActivity.this, downloadInfo.getDownloadLength());
			String totalLength = Formatter.formatFileSize(DownloadManagerActivity.this, downloadInfo.getTotalLength());
			downloadSize.setText(downloadLength + "/" + totalLength);
			    Log.e("----downloadLength-----",""+downloadLength);
			// Each state shows either the status line or the downloading panel, never both. Only
			// DOWNLOADING shows live speed.
			if(downloadInfo.getState()==DownloadManager.NONE){
				ll_download_status.setVisibility(View.VISIBLE);
				rl_download_status_downloading.setVisibility(View.GONE);
				tv_status.setText(R.string.tv_download_waiting);
				iv_warning.setVisibility(View.GONE);
				netSpeed.setText(R.string.tv_stop);
			}else if(downloadInfo.getState()==DownloadManager.PAUSE){//暂停
				ll_download_status.setVisibility(View.VISIBLE);
				rl_download_status_downloading.setVisibility(View.GONE);
				tv_status.setText(R.string.tv_pause_click_download);
				iv_warning.setVisibility(View.GONE);
				netSpeed.setText(R.string.tv_pauseing);
			}else if(downloadInfo.getState()==DownloadManager.ERROR){//下载错误
				ll_download_status.setVisibility(View.VISIBLE);
				tv_status.setText(R.string.tv_download_failed);
				iv_warning.setVisibility(View.VISIBLE);
				netSpeed.setText(R.string.tv_download_error);
				rl_download_status_downloading.setVisibility(View.GONE);
			}else if(downloadInfo.getState()==DownloadManager.WAITING){//等待下载
				rl_download_status_downloading.setVisibility(View.GONE);
				ll_download_status.setVisibility(View.VISIBLE);
				tv_status.setText(R.string.tv_download_waiting);
				iv_warning.setVisibility(View.GONE);
				netSpeed.setText(R.string.tv_download_waiting);
			    }else if(downloadInfo.getState()==DownloadManager.FINISH){//下载完成
			    	rl_download_status_downloading.setVisibility(View.GONE);
				ll_download_status.setVisibility(View.VISIBLE);
				tv_status.setText(R.string.tv_download_finish);
				iv_warning.setVisibility(View.GONE);
				netSpeed.setText(R.string.tv_download_finish);
			}else if(downloadInfo.getState()==DownloadManager.DOWNLOADING){//正在下载
				rl_download_status_downloading.setVisibility(View.VISIBLE);
				ll_download_status.setVisibility(View.GONE);
				String networkSpeed = Formatter.formatFileSize(DownloadManagerActivity.this, downloadInfo.getNetworkSpeed());
				netSpeed.setText(networkSpeed + "/s");
			}
			// This text is set the same way whatever the state.
			tv_download_status.setText(R.string.tv_downloading);
			
			// The bar's range is the byte count itself, cast to int, with the downloaded bytes as
			// progress.
			pbProgress.setMax((int) downloadInfo.getTotalLength());
			pbProgress.setProgress((int) downloadInfo.getDownloadLength());
		}

		@Override
		public void onClick(View v) {
			// Only the remove button registers this holder as its listener.
			if (v.getId() == remove.getId()) {
				// The task leaves both the manager and the adapter's list before the list is
				// redrawn, so the row disappears at once.
				downloadManager.removeTask(downloadInfo.getUrl());
				unfinishedTask.remove(downloadInfo);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class MyDownloadListener extends DownloadListener {
		@Override
		public void onProgress(DownloadInfo downloadInfo) {
			Object userTag = getUserTag();
			// No tag means no row to redraw, so the callback does nothing.
			if (userTag == null) return;
			ViewHolder holder = (ViewHolder) userTag;
			holder.refresh();
		}

		@Override
		public void onFinish(DownloadInfo downloadInfo) {
            // move the finished file into the audios folder in encrypted form
            // (the row goes only when that succeeded)
			if (DownloadInfoHelper.moveToAudios(downloadManager, downloadInfo) && unfinishedTask != null) {
				unfinishedTask.remove(downloadInfo);
				adapter.notifyDataSetChanged();
			}
			
		}
		@Override
		public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb1:
			//全部开始  全部暂停按钮
			if(!cb1.isChecked()){
				cb1.setText(R.string.cb_all_pause);
				downloadManager.startAllTask();
			}else{
				cb1.setText(R.string.cb_all_start);
				downloadManager.pauseAllTask();
			}
			break;
		case R.id.cb2:
			//删除按钮
			int downloadCounts = DownloadInfoHelper.getDownloadingCounts(this);
			if(downloadCounts>0){
				AlertDialogUtil.showDialog(this, getString(R.string.dialog_title), getString(R.string.dialog_confirm_delete_all), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes every task from the manager and empties the local list; allTask
						// is left as it was.
						downloadManager.removeAllTask();
						unfinishedTask.clear();
						Toast.makeText(DownloadManagerActivity.this, R.string.toast_delete_success, Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				}, null);
			}else{
				Toast.makeText(this, R.string.toast_no_download_task, Toast.LENGTH_SHORT).show();
			}
				
			break;
			
		}
	}

	@Override
	public void setTitleBar() {
		// Title bar: coloured background, title text, and a back button.
		setTitleBarBackground(R.color.bar);
		setTitleText(getString(R.string.downloading), R.color.font_0).showBackButton(1);
	}
	
	@Override
	public int getContentLayoutId() {
		// Layout inflated for this screen; it must contain cb1, cb2, ll, rl_empty and listView.
		return R.layout.activity_download_manager2;
	}
}
