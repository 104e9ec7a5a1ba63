/*
 * Lists the user's listening history and resumes playback from a chosen entry. onResume requests
 * HttpHelper.accountHistory, and the callback parses the reply with GsonUtil into History2. It
 * then either shows the empty placeholder or fills the adapter. A click builds a PlayerActivity4
 * intent from the entry's book, section and offset, plus a total size read from per-book
 * SharedPreferences.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.adapter.HistoryAdapter;
import com.garveto.jinyong.dao.History2;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.util.Action;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.widget.ScrollBackListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {
    @ViewInject(R.id.hostory_listview)
    private ScrollBackListView hostory_listview;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
    private History2 history;
    private HistoryAdapter adapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_hostory), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        adapter = new HistoryAdapter(this);
        hostory_listview.setAdapter(adapter);
        // Long clicks use a listener supplied by HistoryAdapter, so long-press handling lives with
        // the adapter's data.
        hostory_listview.setOnItemLongClickListener(adapter.getLongClickListener());
    }

    @OnItemClick(R.id.hostory_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row is a History2.HistoriesBean carrying the book, the section and the saved
        // playback offset.
        History2.HistoriesBean bookProgresses = (History2.HistoriesBean) parent.getAdapter().getItem(position);
        // Preferences are stored per book: book id 42 reads the file "BookMess42", and
        // book_totle_size falls back to 0 when it is not stored.
        String spName = "BookMess" + bookProgresses.getBook().getId();
        SharedPreferences sp = getSharedPreferences(spName, Context.MODE_PRIVATE);
        Intent intent = new Intent();
        intent.setClass(HistoryActivity.this, PlayerActivity4.class);
        // Action.getAction derives the player action from the section id; "position" carries the
        // section number, not the row index.
        String action = Action.getAction(this, bookProgresses.getSection().getId());
        intent.putExtra("action", action).
                putExtra("offset", bookProgresses.getOffset()).
                putExtra("position", bookProgresses.getSection().getNumber()).
                putExtra("bookid", bookProgresses.getBook().getId()).
                putExtra("book_totle_size", sp.getInt("book_totle_size", 0)).
                putExtra("book_icon", bookProgresses.getBook().getCover()).
                putExtra("book_title", bookProgresses.getBook().getTitle());
        // With CLEAR_TOP, a PlayerActivity4 already in the task is brought forward and the
        // activities above it are closed, instead of a second player being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpHelper.accountHistory(getHistoryCallBack());// 数据同步回调会导致刷新
    }


    private HttpHelper.Callback getHistoryCallBack(){
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                history = new GsonUtil().parseJson(result, History2.class);
                List<History2.HistoriesBean> histories = history.getHistories();
                // With no histories, only rl_empty shows and the adapter's data is left as it was.
                // A non-empty reply replaces the adapter's data.
                if (histories.size()==0){
                    rl_empty.setVisibility(View.VISIBLE);
                    hostory_listview.setVisibility(View.GONE);
                }else {
                    hostory_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                    adapter.setDatas(histories);
                }

            }

            @Override
            public void onFailure(int statusCode, String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    // The server's msg field is appended to the failure text; a reply that is not
                    // JSON is only printed as a stack trace.
                    Toast.makeText(HistoryActivity.this, getString(R.string.toast_history_failure)+msg,Toast.LENGTH_SHORT).show();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
    }
}
