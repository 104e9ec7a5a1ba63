/*
 * Shows the contents of one topic as a list and opens a book or bundle screen when a row is
 * tapped. The topic id comes from the launching Intent, and each resume (when an id was passed)
 * requests the topic through HttpHelper. On success the JSON reply is parsed by hand into content
 * beans, and the resulting list is stored in the `list` field and handed to a TopicAdapter. The
 * click listener reads that same `list` field, so the rows that are tapped and the rows that are
 * drawn come from the last successful fetch.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.TopicTo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美编精选
 */

public class TopicActivity extends BaseActivity {

    @ViewInject(R.id.ptrelv_my_editors_picks)
    private PullToRefreshListView ptrelv_my_editors_picks;

    private TopicAdapter adapter;
    /**
     * -1 marks a launch without an "id" extra; onResume then makes no request.
     */
    private int id;
    /**
     * Stays null until the first successful fetch; the click listener indexes it with position -
     * 1.
     */
    private List<TopicTo.TopicContentsBean> list;
    private String title;

    @Override
    public void setTitleBar() {
        // getStringExtra returns null when the launcher passed no "title" extra, and that null is
        // what the title bar receives.
        title = getIntent().getStringExtra("title");
        setTitleBarBackground(R.color.bar);
        setTitleText(title, R.color.font_0).showBackButton(1);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_editors_picks;
    }

    @Override
    protected void initialize(Bundle save) {
        super.initialize(save);
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);


        adapter = new TopicAdapter(this);
        // Pull gestures are turned off, so this list only loads when the screen resumes.
        ptrelv_my_editors_picks.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrelv_my_editors_picks.setAdapter(adapter);
        ptrelv_my_editors_picks.setOnItemClickListener(getItemClick());
    }

    private AdapterView.OnItemClickListener getItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The wrapped ListView counts its header row, so the first data row arrives as
                // position 1 and maps to list.get(0).
                TopicTo.TopicContentsBean.ProductBean.BookOrBundle bookOrBundle = list.get(position - 1).getProduct().getBookOrBundle();
                if (bookOrBundle instanceof TopicTo.TopicContentsBean.ProductBean.BookBean) {
                    TopicTo.TopicContentsBean.ProductBean.BookBean bookBean = (TopicTo.TopicContentsBean.ProductBean.BookBean) bookOrBundle;
                    intent.putExtra("bookId", bookBean.getId());
                    intent.putExtra("title", bookBean.getTitle());
                    intent.setClass(TopicActivity.this, BookDetailsActivity.class);
                    startActivity(intent);
                } else {
                    TopicTo.TopicContentsBean.ProductBean.Bundle bundle = (TopicTo.TopicContentsBean.ProductBean.Bundle) bookOrBundle;
                    intent.putExtra("bundleId", bundle.getId());
                    intent.putExtra("title", bundle.getTitle());
                    intent.setClass(TopicActivity.this, BundleActivity.class);
                    startActivity(intent);
                }

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a detail screen reloads the topic.
        if (id != -1)
            HttpHelper.topic(id, getCallBack());

    }

    public HttpHelper.Callback getCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                // The adapter gets the same instance that the click listener reads, so row
                // positions line up between drawing and clicking.
                list = getTopics(responseString);
                adapter.setDatas(list);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // A body that is not JSON only prints a stack trace, with no toast; a JSON body
                // without "msg" shows an empty toast because optString yields "".
                org.json.JSONObject jsonObject2 = null;
                try {
                    jsonObject2 = new org.json.JSONObject(responseString);
                    String str[] = new String[1];
                    str[0] = jsonObject2.optString("msg");
                    Toast.makeText(TopicActivity.this, str[0], Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 解析json
     */
    private List<TopicTo.TopicContentsBean> getTopics(String json) {
        // getTopic_contents is only set inside the loop, so an empty "topic_contents" array, or a
        // failure before the first item, returns whatever TopicTo holds by default.
        TopicTo createTo = new TopicTo();
        try {
            JSONObject jsonObject = new JSONObject(json);

            List<TopicTo.TopicContentsBean> contentsList = new ArrayList<>();
            contentsList.clear();
            // The get* calls throw when a field is missing. The catch below then returns
            // whatever contents were stored before the failure.
            createTo.setId(jsonObject.getInt("id"));
            createTo.setTitle(jsonObject.getString("title"));
            createTo.setSubtitle(jsonObject.getString("subtitle"));
            JSONArray jsonArray = jsonObject.getJSONArray("topic_contents");
            for (int i = 0; i < jsonArray.length(); i++) {
                TopicTo.TopicContentsBean contentsBean = new TopicTo.TopicContentsBean();
                JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                contentsBean.setContent(jsonObject2.optString("content"));
                contentsBean.setId(jsonObject2.optInt("id"));
                // getJSONObject throws when an item has no "product" object, which ends parsing at
                // that item.
                JSONObject product = jsonObject2.getJSONObject("product");
                TopicTo.TopicContentsBean.ProductBean productBean = new TopicTo.TopicContentsBean.ProductBean();
                // An item whose "product" holds a "book" object becomes a BookBean; in every other
                // case the code expects a "bundle" object.
                if (product.optJSONObject("book") != null) {
                    TopicTo.TopicContentsBean.ProductBean.BookBean bookBean = new TopicTo.TopicContentsBean.ProductBean.BookBean();
                    bookBean.setId(product.optJSONObject("book").optInt("id"));
                    bookBean.setCover(product.optJSONObject("book").optString("cover"));
                    bookBean.setTitle(product.optJSONObject("book").optString("title"));
                    bookBean.setRecorder(product.optJSONObject("book").optString("recorder"));
                    productBean.setBookOrBundle(bookBean);
                    contentsBean.setProduct(productBean);
                    contentsList.add(contentsBean);
                } else {
                    TopicTo.TopicContentsBean.ProductBean.Bundle bundle = new TopicTo.TopicContentsBean.ProductBean.Bundle();
                    // getJSONObject throws if "bundle" is also missing, so an item with neither
                    // product kind stops the loop there.
                    bundle.setId(product.getJSONObject("bundle").optInt("id"));
                    bundle.setCover(product.optJSONObject("bundle").optString("cover"));
                    bundle.setTitle(product.optJSONObject("bundle").optString("title"));
                    productBean.setBookOrBundle(bundle);
                    contentsBean.setProduct(productBean);
                    contentsList.add(contentsBean);
                }
                // Called on every pass with the same growing list, so after three items the stored
                // contents are those three.
                createTo.setTopic_contents(contentsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createTo.getTopic_contents();
    }
}
