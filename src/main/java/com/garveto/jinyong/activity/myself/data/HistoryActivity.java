/*
 * Shows the user's listening history, fetched from the server each time the activity resumes, and
 * switches to an empty view when the history is empty. Tapping an entry opens PlayerActivity4 at
 * that entry's section and saved offset. Long presses go to a listener supplied by HistoryAdapter.
 */
package com.garveto.jinyong.activity.myself.data;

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
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.to.MyHistoryListTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.widget.ScrollBackListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity{

    @ViewInject(R.id.hostory_listview)  private ScrollBackListView hostory_listview;
    @ViewInject(R.id.rl_empty)                      private RelativeLayout rl_empty;
    private HistoryAdapter adapter;
    private MyHistoryListTo history;


    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_hostory), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);

    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        adapter = new HistoryAdapter(this);
        hostory_listview.setAdapter(adapter);
        // Long-press handling lives in the adapter, which has the row data.
        hostory_listview.setOnItemLongClickListener(adapter.getLongClickListener());
    }

    @OnItemClick(R.id.hostory_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HistoryTo item = (HistoryTo)parent.getAdapter().getItem(position);
        // The total book size comes from the "BookMess"+bookId preferences, with 0 when it is
        // missing. BookMarkSectionActivity uses the same key and the same set of player extras.
        SharedPreferences sp = getSharedPreferences("BookMess" + item.getBook().getId(), HistoryActivity.MODE_PRIVATE);
            Intent intent = new Intent();
            intent.setClass(this, PlayerActivity4.class);
            intent.putExtra("action", Action.getAction(this, item.getSection().getId()))
                    .putExtra("offset",item.getOffset())
                    .putExtra("position", item.getSection().getNumber())
                    .putExtra("bookid", item.getBook().getId())
                    .putExtra("book_totle_size", sp.getLong("book_totle_size", 0))
                    .putExtra("book_icon",item.getBook().getCover())
                    .putExtra("book_title",item.getBook().getTitle());
        // If a PlayerActivity4 is already in the task, the activities above it are removed and
        // that instance receives the new Intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    //联网请求数据
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so history recorded while playing shows up after returning from
        // the player.
        HttpHelper.accountHistory(getHistoryCallBack());
    }

    //获取联网请求回调
    private HttpHelper.Callback getHistoryCallBack() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int i, String responseStr) {
                history = new GsonUtil().parseJson(responseStr, MyHistoryListTo.class);
                List<HistoryTo> histories = history.getHistories();
                // On an empty result the adapter is not updated. It keeps its earlier rows, hidden
                // behind the empty view.
                if (histories.size() == 0){
                    rl_empty.setVisibility(View.VISIBLE);
                    hostory_listview.setVisibility(View.GONE);
                }else{
                    hostory_listview.setVisibility(View.VISIBLE);
                    rl_empty.setVisibility(View.GONE);
                    adapter.setDatas(histories);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                try {
                    // The failure body is read as JSON and its "msg" field is appended to the
                    // toast. A body that is not JSON only prints a stack trace and shows no toast.
                    JSONObject jsonobj = new JSONObject(s);
                    String msg = jsonobj.optString("msg");
                    Toast.makeText(HistoryActivity.this, getString(R.string.toast_history_failure) + msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_history;
    }

}
