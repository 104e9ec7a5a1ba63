/*
 * Lists finished downloads grouped by book, one row per book, and opens a book's finished sections
 * when a row is tapped. It reads every task from the download manager once in initialize.
 * getDownLoad then folds the FINISH tasks into Download2 rows, which fill both the adapter and the
 * shared downloads list. onResume, onHiddenChanged and pull-to-refresh each rebuild those rows,
 * and onItemClick indexes the same list, so row order and click order agree. initialize must run
 * first, and onActivityCreated calls it ahead of onResume.
 */
package com.garveto.jinyong.activity.download;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.adapter.DownloadAdpager;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.download_listview)
    private PullToRefreshListView download_listview;
    private DownloadAdpager adapter;
    /**
     * Snapshot of all tasks taken in initialize; the grouping and the click lookup both read this
     * list rather than asking the manager again.
     */
    private List<DownloadInfo> downloadInfos;
    private DownloadManager downloadManager;
    /**
     * Rows handed to the adapter, one per book; onItemClick maps a list position back into this
     * list.
     */
    List<Download2> downloads ;
    @Override
    public int getResource() {
        return R.layout.activity_download;
    }
    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;

    @ViewInject(R.id.ll_openManager)
    private LinearLayout openManager;
    @ViewInject(R.id.tv_downloaod_counts)
    private TextView tv_downloaod_counts;
    /**
     * Sets up the adapter, long-press delete and pull-to-refresh; getDownLoad needs downloads,
     * downloadInfos and adapter set here before it can run.
     */
    public void initialize() {
        downloads = new ArrayList<>();
        downloadManager = DownloadService.getDownloadManager(getActivity());
        downloadInfos = downloadManager.getAllTask();
        adapter = new DownloadAdpager(getActivity());
        download_listview.setAdapter(adapter);
        // The long press is attached to the ListView inside the pull-to-refresh wrapper and uses
        // the adapter's own delete listener.
        download_listview.getRefreshableView().setOnItemLongClickListener(adapter.getDeleteListener());
        download_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        download_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The spinner is closed after one second either way; the rebuild below runs
                // synchronously, so the rows are ready before then.
                download_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        download_listview.onRefreshComplete();
                    }
                }, 1000);
                getDownLoad();
            }
        });
        openManager.setOnClickListener(this);
    }
    @OnItemClick(R.id.download_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh header takes position 0, so list position 1 is downloads index 0.
        Download2 download = downloads.get(position - 1);
        Log.e("bookId",download.bookId+"");
        Intent intent = new Intent(getActivity(), DownloadDetailsActivity2.class);
        List<DownloadSection> ds=new ArrayList<>();
        // Collects only this book's FINISH tasks as DownloadSection objects; unfinished tasks for
        // the same book are skipped.
        for(int i=0;i<downloadInfos.size();i++){
            if (downloadInfos.get(i).getState()==DownloadManager.FINISH&&downloadInfos.get(i).getBookId()==download.bookId){
                DownloadSection downloadSection=new DownloadSection();
                downloadSection.setFilesize((int)downloadInfos.get(i).getTotalLength());
                downloadSection.setSectionTitle(downloadInfos.get(i).getSectionTitle());
                downloadSection.setSectionId(downloadInfos.get(i).getSectionId());
                downloadSection.setSectionNumber(downloadInfos.get(i).getNumber());
                downloadSection.setIsfree(downloadInfos.get(i).getIsfree());
                ds.add(downloadSection);
            }
        }
        // ds is an ArrayList, which is why the Serializable cast succeeds for the extra.
        intent.putExtra("ds", (Serializable) ds);
        intent.putExtra("bookId",download.bookId);
        intent.putExtra("booktitle",download.volumeTitle);
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        downloads.clear();
        getDownLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show: it refreshes the downloading-count label, then rebuilds the
        // rows.
        int downloadingCounts= DownloadInfoHelper.getDownloadingCounts(getActivity());
        tv_downloaod_counts.setText(downloadingCounts+"");
        downloads.clear();
        getDownLoad();
    }

    /**
     * Groups FINISH tasks by book id; for example, finished tasks for books 7, 7 and 9 give counts
     * {7:2, 9:1} and two rows, and book 7's downloadFileSize is the sum of its two download
     * lengths.
     */
    private void getDownLoad() {
        downloads.clear();
        Map<Integer,Integer> bookIdCounts=new HashMap<>();
        Map<Integer, Long> bookTotalFilesize=new HashMap<>();
        Map<Integer, String> boolTitle=new HashMap<>();
        Map<Integer, String> boolCover=new HashMap<>();
        Map<Integer, Integer> boolCountofsections=new HashMap<>();
        Map<Integer, Integer> downloadfilesizes=new HashMap<>();
        // First pass counts the finished tasks per book; a book with no map entry yet starts at 1.
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (downloadInfos.get(i).getState() == DownloadManager.FINISH) {
                Integer bookid=downloadInfos.get(i).getBookId();
                Integer integer = bookIdCounts.get(downloadInfos.get(i).getBookId());
                int currentCount=1;
                if (integer!=null){
                  currentCount=bookIdCounts.get(downloadInfos.get(i).getBookId())+1;
                }
                bookIdCounts.put(bookid,currentCount);

            }
        }
        for (Map.Entry<Integer,Integer> entry:bookIdCounts.entrySet()) {
            Log.e("============",entry.getValue()+"==="+entry.getKey());
        }
        // Second pass: title, cover, total file size and section count are taken from the last
        // finished task of the book in list order, each one overwriting the values before it.
        for (Map.Entry<Integer,Integer> entry:bookIdCounts.entrySet()) {
            int currentSize=0;
            for (int k = 0; k < downloadInfos.size(); k++) {
                if(entry.getKey()==downloadInfos.get(k).getBookId()){
                    if (downloadInfos.get(k).getState() == DownloadManager.FINISH){
                        currentSize+=downloadInfos.get(k).getDownloadLength();
                        bookTotalFilesize.put(entry.getKey(), (downloadInfos.get(k).getTotalfilesize()));
                        boolTitle.put(entry.getKey(),downloadInfos.get(k).getBookTitle());
                        boolCover.put(entry.getKey(),downloadInfos.get(k).getBookCover());
                        boolCountofsections.put(entry.getKey(),downloadInfos.get(k).getCountofsections());
                    }
                }
                // Written on every inner step, so once the loop ends it holds the full sum for the
                // book.
                downloadfilesizes.put(entry.getKey(),currentSize);
            }
        }
            // Rows follow the HashMap's iteration order of book ids, not the order of the tasks.
            for (Map.Entry<Integer, Integer> bookIdCount : bookIdCounts.entrySet()) {
                Download2 download = new Download2();
                download.bookId = bookIdCount.getKey();
                download.downloadCount = bookIdCount.getValue();
                download.totalFileSize=bookTotalFilesize.get(bookIdCount.getKey());
                download.volumeTitle = boolTitle.get(bookIdCount.getKey());
                download.coverImage = boolCover.get(bookIdCount.getKey());
                download.sectionCount = boolCountofsections.get(bookIdCount.getKey());
                download.downloadFileSize = downloadfilesizes.get(bookIdCount.getKey());
                download.version = 2;
                downloads.add(download);
            }
            // With no finished task, the empty view takes the list's place.
            if (downloads.size() == 0) {
                rl_empty.setVisibility(View.VISIBLE);
                download_listview.setVisibility(View.GONE);

            } else {
                rl_empty.setVisibility(View.GONE);
                download_listview.setVisibility(View.VISIBLE);
                adapter.setDatas(downloads);
            }
    }

    @Override
    public void onClick(View v) {
       // Every click routed here opens DownloadManagerActivity; only the open-manager layout
       // registers this listener.
       startActivity(new Intent(getActivity(),DownloadManagerActivity.class));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }
}
