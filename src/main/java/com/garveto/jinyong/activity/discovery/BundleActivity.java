/*
 * Shows the books of one bundle, identified by the "bundleId" intent extra, in a pull-to-refresh
 * list with pulling turned off. The title bar uses the "title" extra. Each time the screen
 * resumes, it fetches the bundle through HttpHelper.bundle, parses the JSON into a Bundle, keeps
 * its book list in the list field and hands that list to the adapter. Tapping a row opens the
 * details screen for that book, picking the DM or the standard details activity by build flavor.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsDMActivity;
import com.garveto.jinyong.adapter.BundleAdapter;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.List;

public class BundleActivity extends BaseActivity {
    private BundleAdapter adapter;

    @ViewInject(R.id.ptrelv_my_editors_picks)
    private PullToRefreshListView ptrelv_my_editors_picks;

    /**
     * Filled by the fetch callback; item clicks read titles and ids from it, so it has to match
     * the data given to the adapter.
     */
    List<BookSimpleEntity> list;
    private String title;
    /**
     * Bundle id from the intent; -1 means the extra was absent, and then no fetch is made.
     */
    private int id;
    @Override
    public void setTitleBar() {
        title = getIntent().getStringExtra("title");
        setTitleBarBackground(R.color.bar);
        setTitleText(title, R.color.font_0).showBackButton(1);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        id = getIntent().getIntExtra("bundleId", -1);
        adapter = new BundleAdapter(this);
        // Pulling is disabled, so the widget serves only as a plain list here.
        ptrelv_my_editors_picks.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrelv_my_editors_picks.setAdapter(adapter);
        ptrelv_my_editors_picks.setOnItemClickListener(getItemClick());

    }

    private AdapterView.OnItemClickListener getItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions are shifted by one to skip the header row the pull-to-refresh list
                // places ahead of the data; the first book arrives as position 1 and maps to list
                // index 0.
                intent.putExtra("title", list.get(position-1).getTitle());
                intent.putExtra("bookId", list.get(position-1).getId());
                if(FlavorUtil.isDM()){
                    intent.setClass(BundleActivity.this, BookDetailsDMActivity.class);
                }else{
                    intent.setClass(BundleActivity.this, BookDetailsActivity.class);
                }
                startActivity(intent);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPlayButton(R.drawable.ic_running_org);
        // Fetching on every resume reloads the bundle when the user returns from a details screen.
        if(id!=-1){
            HttpHelper.bundle(id, getCallBack());
        }
    }

    public HttpHelper.Callback getCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String json) {
                // The fully qualified name avoids a clash with android.os.Bundle, which is
                // imported for initialize.
                com.garveto.jinyong.dao.Bundle bundle = new GsonUtil().parseJson(json, com.garveto.jinyong.dao.Bundle.class);
                Log.e("bundle", json + "");
                // The adapter receives the same list object that item clicks index into.
                list = bundle.getBooks();
                adapter.setDatas(list);
            }

            @Override
            public void onFailure(int statusCode, String json) {

            }
        };
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_editors_picks;
    }
}
