/*
 * Lists a book's downloaded sections with a numbered title and a file size, and supplies a
 * long-click listener that deletes one section after confirmation. setData supplies the list.
 * Deleting looks up the section's finished download, removes that task from the download manager
 * and drops the row.
 */
package com.garveto.jinyong.activity.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;

import java.util.List;

public class DownloadSectionAdapter extends BaseAdapter {
	private Context context;
	private List<DownloadSection> downloadSections;
	private DownloadManager manager;

	
	public DownloadSectionAdapter(Context mContext) {
		this.context = mContext;
		// Manager fetched once here and used only when a section is deleted.
		manager = DownloadService.getDownloadManager(mContext);
	}

	/**
	 * The caller's list itself is stored, not a copy, so deletions below also remove entries from
	 * the list the caller passed in.
	 */
	public void setData(List<DownloadSection> data){
		downloadSections = data;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return downloadSections == null ? 0 : downloadSections.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadSections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_download_section, parent,false);
			holder = new ViewHolder(view,position);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		// Size shown through StringHelper.format2MiB from the section's stored filesize.
		holder.tv_section_filesize.setText(StringHelper.format2MiB(downloadSections.get(position).getFilesize()));
		// For example, section 5 titled "X" becomes "第05章  X".
		holder.tv_section_titile.setText(String.format("第%02d章  %s", downloadSections.get(position).getSectionNumber(),downloadSections.get(position).getSectionTitle()));
		
		return view;
	}
	/**
	 * The adapter does not attach this itself; the caller must set it on its ListView.
	 */
	public AdapterView.OnItemLongClickListener getRemovelistner(){
		AdapterView.OnItemLongClickListener longItemClickListener = new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) {
				AlertDialogUtil.showDialog(context, context.getString(R.string.label_delete), context.getString(R.string.dialog_confirm_delete_section), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list position is shifted by 2 to reach the section index (position 2
						// gives index 0), so the ListView is expected to put two rows before this
						// adapter's items.
						int sectionId = downloadSections.get(position-2).getSectionId();
						DownloadInfo downloadInfo = DownloadInfoHelper.getSectionFinshInfo(context, sectionId);
						// Only when a finished download is found are the task and the row removed;
						// otherwise the list stays unchanged.
						if(downloadInfo!=null){
							manager.removeTask(downloadInfo.getUrl());
							downloadSections.remove(position-2);
							notifyDataSetChanged();
						}
					}
				}, null);
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		};
		return longItemClickListener;
	}
	
	private class ViewHolder{
		private TextView tv_section_titile;
		private TextView tv_section_filesize;
		public ViewHolder(View view,int position){
			tv_section_titile=(TextView) view.findViewById(R.id.tv_section_titile);
			tv_section_filesize=(TextView) view.findViewById(R.id.tv_section_filesize);
		}
	}
}
