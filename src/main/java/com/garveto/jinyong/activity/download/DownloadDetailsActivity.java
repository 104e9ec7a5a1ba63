/*
 * Shows the downloaded sections of one book, sorted by section number, and starts PlayerActivity4
 * in download mode for the tapped section. The sections arrive in the intent as a serialized list
 * under "ds". initialize reads bookId and booktitle, fills the adapter and redraws the title bar.
 * onItemClick reads the same sorted list to build the player extras.
 */
package com.garveto.jinyong.activity.download;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.widget.ScrollBackListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadDetailsActivity extends BaseActivity {

    @ViewInject(R.id.section_listview)
    private ScrollBackListView section_listview;
    private List<DownloadSection> downloadSections;
    private String bookTitle = "下载";
    private int bookId;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_download_details;
    }

    @Override
    public void setTitleBar() {
        setTitleText(bookTitle, R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The intent must carry "ds"; without it this stays null and the sort below cannot run.
        downloadSections = (List<DownloadSection>) getIntent().getSerializableExtra("ds");
        bookId =getIntent().getIntExtra("bookId",0);
        bookTitle =getIntent().getStringExtra("booktitle");
        DownloadSectionAdapter adapter = new DownloadSectionAdapter(this);
        section_listview.setAdapter(adapter);
        section_listview.setOnItemLongClickListener(adapter.getRemovelistner());
        // Sorts in place, ascending by section number, so the adapter and onItemClick share one
        // order; for example, numbers 3, 1, 2 become 1, 2, 3.
        Collections.sort(downloadSections, new Comparator<DownloadSection>() {
            @Override
            public int compare(DownloadSection downloadSection, DownloadSection t1) {
                if (downloadSection.getSectionNumber()>t1.getSectionNumber()){
                    return 1;
                }else if (downloadSection.getSectionNumber()==t1.getSectionNumber()){
                    return 0;
                }else {
                    return -1;
                }
            }
        });
        adapter.setData(downloadSections);
        // Called again after bookTitle is read from the intent, so the bar shows the book title
        // instead of the default.
        setTitleBar();
    }
    @OnItemClick(R.id.section_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String bookImagePath = DBHelper.getBookImagePath(bookId);
        // List positions sit two ahead of indexes in downloadSections, so position 2 is the first
        // section.
        Log.e("isfree",downloadSections.get(position-2).isfree()+"");
        // CLEAR_TOP removes activities above an existing PlayerActivity4 in the task; the extras
        // name the book and section to play, with action set to download.
        startActivity(new Intent(DownloadDetailsActivity.this, PlayerActivity4.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                .putExtra("action", "download")
                .putExtra("position", downloadSections.get(position - 2).getSectionNumber())
                .putExtra("bookid", bookId)
                .putExtra("book_icon", bookImagePath)
                .putExtra("book_title", bookTitle)
                .putExtra("sectionId", downloadSections.get(position - 2).getSectionId())
                .putExtra("is_free",downloadSections.get(position - 2).isfree())
                .putExtra("sectionTitle",downloadSections.get(position - 2).getSectionTitle()));

    }
}
