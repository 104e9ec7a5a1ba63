/*
 * Shows the listening library catalogue in one of two layouts picked by FlavorUtil.isDM(): a flat
 * list of bundles, or an expandable list of collections with a side letter index. initialize()
 * binds the views for the active flavor and calls getData(), whose HTTP callback fills the
 * adapter's backing list. In the expandable layout, mCatrgory holds a single header-to-labels map
 * that getSearchData() reads as a filter and clears when it is done, so each rebuild must first
 * put a map into it, as getlables() and the search listener do. The first letters of the shown
 * titles go to the static word listener, and touching a letter in the index selects the first
 * matching group.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.adapter.BookDirectoryAdapter;
import com.garveto.jinyong.adapter.BookDirectoryDMAdapter;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.BookDirectoryTo;
import com.garveto.jinyong.to.BundleListTo;
import com.garveto.jinyong.to.BundlesTo;
import com.garveto.jinyong.to.CategoriesTo;
import com.garveto.jinyong.to.CollectionsTo;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.view.IndexView;
import com.garveto.jinyong.view.PopWindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class BookDirectoryFragment extends BaseFragment {
    @ViewInject(R.id.book_navigation)
    private IndexView book_navigation;
    @ViewInject(R.id.navigation_text)
    private TextView navigation_text;
    @ViewInject(R.id.rl_index_view)
    private RelativeLayout rl_index_view;

    private PullToRefreshExpandableListView book_list;// 听书仓库页面
    /**
     * Holds at most one map, from a category header to its selected labels; getSearchData() reads
     * element 0 and empties the list at its end.
     */
    private List<HashMap<String, List<LabelEntity>>> mCatrgory;
    /**
     * Backing list shared with BookDirectoryAdapter; it is cleared and refilled in place, so the
     * adapter picks up each rebuild after notifyDataSetChanged().
     */
    private List<CollectionsTo> mCollectionsBeen;
    /**
     * First characters of the shown collection titles, in group order, passed to
     * onWordsChangedListener.
     */
    private List<String> mIndexs;
    private ListView book_list_dm;
    private String tag = BookDirectoryFragment.class.getSimpleName();
    private BookDirectoryAdapter adapter = null;
    /**
     * Static, so one listener is shared by every instance of this fragment; the instance setter
     * writes this same field.
     */
    public static OnWordsChangedListener onWordsChangedListener;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed hiding
     * of the letter hint.
     */
    private Handler handler = new Handler();
    private BookDirectoryDMAdapter mDMAdapter;
    /**
     * Starts empty so the DM adapter has an object to show before the first response;
     * BookBundlesCallback replaces it.
     */
    private BundleListTo mBundles = new BundleListTo();

    @Override
    public int getResource() {
        // The layout chosen here must contain the view ids that initialize() looks up for the same
        // flavor.
        if (FlavorUtil.isDM()) {
            return R.layout.fragment_listenlibrary_dm;
        } else {
            return R.layout.fragment_listenlibrary;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    public void initialize() {
        // Only this branch creates mDMAdapter, and only the other branch creates adapter,
        // mCatrgory and mIndexs, so each flavor must stay on its own code paths.
        if (FlavorUtil.isDM()) {
            book_list_dm = (ListView) getActivity().findViewById(R.id.book_list_dm);
            rl_index_view.setVisibility(View.GONE);

            mDMAdapter = new BookDirectoryDMAdapter(getActivity(), mBundles);
            book_list_dm.setAdapter(mDMAdapter);
        } else {
            mCollectionsBeen = new ArrayList<CollectionsTo>();
            book_list = (PullToRefreshExpandableListView) getActivity().findViewById(R.id.book_list);
            book_list.getRefreshableView().setGroupIndicator(null);
            rl_index_view.setVisibility(View.VISIBLE);
            book_navigation.setOnIndexChangedListener(new MyOnIndexChangedListener());
            mCatrgory = new ArrayList<HashMap<String, List<LabelEntity>>>();
            mIndexs = new ArrayList<String>();
            adapter = new BookDirectoryAdapter(getActivity(), mCollectionsBeen);
            book_list.getRefreshableView().setAdapter(adapter);
            book_list.getRefreshableView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // 当前项展开的时候，之前展开的项合并
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if (groupPosition != i) {
                            book_list.getRefreshableView().collapseGroup(i);
                        }

                    }
                }
            });
            // Pull-to-refresh reuses getData(), so a refresh reloads the whole store and
            // getlables() resets the filter to every label.
            book_list.setOnRefreshListener(new MyOnRefreshListener());
        }

        getData();
    }

    private void getData() {
        if (!FlavorUtil.isDM()) {
            // The store response is parsed as BookDirectoryTo with categories and collections, the
            // DM response as BundleListTo.
            HttpHelper.getbBookStore(new BookStoreCallback());
        } else {//DM 版
            HttpHelper.getBookBundles(new BookBundlesCallback());
        }
    }

    /**
     * Builds the default filter from every category header with all of its labels, so the first
     * listing keeps each bundle whose labels appear in the store's own categories. A header that
     * occurs twice keeps only its last label list, since HashMap.put replaces it.
     */
    private void getlables(final BookDirectoryTo bookDirectory) {
        HashMap<String, List<LabelEntity>> map = new HashMap<String, List<LabelEntity>>();
        for (int i = 0; i < bookDirectory.getCategories().size(); i++) {
            CategoriesTo mCategoriesTo = bookDirectory.getCategories().get(i);
            map.put(mCategoriesTo.getHeader(), mCategoriesTo.getLabels());
        }
        // 将标签集合添加到集合
        mCatrgory.add(map);
        // 显示默认书目列表
        getSearchData(bookDirectory);
        // 搜索筛选
        PopWindow popWindow = new PopWindow(getActivity());
        // The listener keeps this response, so later searches filter the same directory without a
        // new request.
        popWindow.setOnSearchListener(new MyOnSearchListener(bookDirectory));
    }

    /**
     * Rebuilds mCollectionsBeen from the filter in mCatrgory.get(0), with a branch chosen by how
     * many headers it holds. With one header, a bundle is kept when its language label (index 0)
     * or form label (index 1) matches a chosen label; with two, both must match; with none, every
     * collection is shown unfiltered; with three or more, no branch runs and nothing is kept.
     * Collections keep their id, cover and title but only the matching bundles, and those with no
     * match are dropped.
     */
    private void getSearchData(final BookDirectoryTo bookDirectory) {
        mCollectionsBeen.clear();
        mIndexs.clear();
        for (int i = 0; i < bookDirectory.getCollections().size(); i++) {
            List<BundlesTo> bundles2 = new ArrayList<BundlesTo>();
            List<BundlesTo> bundles = bookDirectory.getCollections().get(i).getBundles();
            // Only one key is tested per call: the simplified spelling of the language header,
            // then the traditional one, then the form header.
            if (mCatrgory.get(0).size() == 1) {
                if (mCatrgory.get(0).get("语言") != null) {
                    for (int j = 0; j < mCatrgory.get(0).get("语言").size(); j++) {
                        for (int k = 0; k < bundles.size(); k++) {
                            // Selected language labels [A, B] against bundles whose first labels
                            // are A, C, B give bundles2 = [bundle 0, bundle 2], ordered by
                            // selected label rather than by bundle position.
                            if (mCatrgory.get(0).get("语言").get(j).getName().equals(bundles.get(k).getLabels().get(0).getName())) {
                                bundles2.add(bundles.get(k));
                            }
                        }
                    }
                } else if (mCatrgory.get(0).get("語言") != null) {
                    for (int j = 0; j < mCatrgory.get(0).get("語言").size(); j++) {
                        for (int k = 0; k < bundles.size(); k++) {
                            if (mCatrgory.get(0).get("語言").get(j).getName().equals(bundles.get(k).getLabels().get(0).getName())) {
                                bundles2.add(bundles.get(k));
                            }
                        }
                    }
                } else if (mCatrgory.get(0).get("形式") != null) {
                    for (int j = 0; j < mCatrgory.get(0).get("形式").size(); j++) {
                        for (int k = 0; k < bundles.size(); k++) {
                            if (mCatrgory.get(0).get("形式").get(j).getName().equals(bundles.get(k).getLabels().get(1).getName())) {
                                bundles2.add(bundles.get(k));
                            }
                        }
                    }
                }
            } else if (mCatrgory.get(0).size() == 2) {
                // fontSize stays 0 when neither language key exists, so the outer loop runs no
                // iterations and the collection is dropped.
                int fontSize = 0;
                if (mCatrgory.get(0).get("语言") != null) {
                    fontSize = mCatrgory.get(0).get("语言").size();
                } else if (mCatrgory.get(0).get("語言") != null) {
                    fontSize = mCatrgory.get(0).get("語言").size();
                }
                int fontSize2 = mCatrgory.get(0).get("形式").size();
                for (int j = 0; j < fontSize; j++) {
                    for (int m = 0; m < fontSize2; m++) {
                        // A bundle is added for each matching pair of language and form labels, so
                        // both its label 0 and its label 1 must match.
                        for (int k = 0; k < bundles.size(); k++) {
                            if (mCatrgory.get(0).get("语言") != null) {
                                if (mCatrgory.get(0).get("语言").get(j).getName()
                                        .equals(bundles.get(k).getLabels().get(0).getName())) {
                                    if (mCatrgory.get(0).get("形式").get(m).getName()
                                            .equals(bundles.get(k).getLabels().get(1).getName())) {
                                        bundles2.add(bundles.get(k));
                                    }
                                }
                            } else if (mCatrgory.get(0).get("語言") != null) {
                                if (mCatrgory.get(0).get("語言").get(j).getName()
                                        .equals(bundles.get(k).getLabels().get(0).getName())) {
                                    if (mCatrgory.get(0).get("形式").get(m).getName()
                                            .equals(bundles.get(k).getLabels().get(1).getName())) {
                                        bundles2.add(bundles.get(k));
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (mCatrgory.get(0).size() == 0) {
                // With an empty filter the raw collections are copied whole, but bundles2 stays
                // empty, so no letter is added here; the block after the loop fills mIndexs from
                // the titles instead.
                mCollectionsBeen.clear();
                mCollectionsBeen.addAll(bookDirectory.getCollections());
            }

            if (bundles2.size() != 0) {
                CollectionsTo mCollectionsTo2 = new CollectionsTo();
                mCollectionsTo2.setId(bookDirectory.getCollections().get(i).getId());
                mCollectionsTo2.setCover(bookDirectory.getCollections().get(i).getCover());
                mCollectionsTo2.setTitle(bookDirectory.getCollections().get(i).getTitle());
                mCollectionsTo2.setBundles(bundles2);
                mCollectionsBeen.add(mCollectionsTo2);
                mIndexs.add(mCollectionsTo2.getTitle().substring(0, 1));
            }
        }
        if (BookDirectoryFragment.onWordsChangedListener != null) {
            // The listener is told only when one is registered; mIndexs itself is still refilled
            // by the loop above.
            if (mIndexs.size() == 0 && mCollectionsBeen.size() != 0) {// 没有标签被选择但是书目有内容
                for (int i = 0; i < bookDirectory.getCollections().size(); i++) {
                    String substring = bookDirectory.getCollections().get(i).getTitle();
                    mIndexs.add(substring.substring(0, 1));
                }
            }
            BookDirectoryFragment.onWordsChangedListener.onWordsChanged(mIndexs);
        }
        // Hiding and then showing book_navigation leaves it visible whatever state it had before.
        book_navigation.setVisibility(View.GONE);
        book_navigation.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        // The filter is consumed here, so each caller must add a fresh map to mCatrgory before
        // calling again.
        mCatrgory.clear();
    }

    /**
     * Writes the static field, so the latest call from any instance replaces the listener for all
     * instances.
     */
    public void setOnWordsChangedListener(OnWordsChangedListener onWordsChangedListener) {
        this.onWordsChangedListener = onWordsChangedListener;
    }

    /**
     * 显示索引指示
     */
    private void showNavigationView(String key) {
        System.out.println("key = " + key);
        navigation_text.setVisibility(View.VISIBLE);
        navigation_text.setText(key);
    }

    /**
     * 隐藏索引指示
     */
    private void hideNavigationView() {
        // Fades the hint from full to zero opacity over 400 ms after a 500 ms start delay.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(400);
        animation.setStartOffset(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE keeps the hint hidden, because an AlphaAnimation does not hold its
                // final alpha by default and the text would reappear at full opacity.
                navigation_text.setVisibility(View.GONE);
            }
        });
        navigation_text.startAnimation(animation);
    }

    @Override
    public void update(Observable observable, Object data) {
        // An observed change only redraws the letter index; the lists are not reloaded.
        refreshView();
    }

    public void refreshView() {
        // Only the non-DM layout shows book_navigation, so only that flavor redraws it.
        if (!FlavorUtil.isDM())
            book_navigation.notifyDataSetChanged();
    }

    private class BookStoreCallback implements HttpHelper.Callback {
        @Override
        public void onSuccess(int statusCode, String content) {
            BookDirectoryTo bookStore = new GsonUtil().parseJson(content, BookDirectoryTo.class);
            LogUtil.e("tag", "bookDirectory == " + bookStore.getCollections().size());
            // PopWindow.category is a shared static list; clearing it first stops categories from
            // an earlier load from piling up.
            PopWindow.category.clear();
            PopWindow.category.addAll(bookStore.getCategories());//这个集合里面有数据了
            // The category list is refilled before getlables() creates the PopWindow.
            getlables(bookStore);
        }

        @Override
        public void onFailure(int statusCode, String content) {
            // Shows the server message, or the generic network text when the body carries none or
            // there is no body.
            FailureRequest failureRequest = new GsonUtil().parseJson(content, FailureRequest.class);
            if (failureRequest == null || failureRequest.getMsg() == null) {
                Toast.makeText(getActivity(), getString(R.string.test_net), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class BookBundlesCallback implements HttpHelper.Callback {

        @Override
        public void onSuccess(int statusCode, String content) {
            // The parsed list replaces the field and reaches the adapter through setData(),
            // because the adapter was built around the initial empty list.
            mBundles = new GsonUtil().parseJson(content, BundleListTo.class);
            mDMAdapter.setData(mBundles);

        }

        @Override
        public void onFailure(int statusCode, String content) {
            // Same message rule as the store callback: the server's msg if present, otherwise the
            // generic network text.
            FailureRequest failureRequest = new GsonUtil().parseJson(content, FailureRequest.class);
            if (failureRequest == null || failureRequest.getMsg() == null) {
                Toast.makeText(getActivity(), getString(R.string.test_net), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class MyOnSearchListener implements PopWindow.OnSearchListener {
        private BookDirectoryTo bookDirectory;

        public MyOnSearchListener(BookDirectoryTo bookDirectory) {
            this.bookDirectory = bookDirectory;
        }

        @Override
        public void onSearch(HashMap<String, List<LabelEntity>> group) {
            Log.e("TAG", "标签集合传递");
            // Replaces any earlier filter with the chosen header-to-labels map, leaving exactly
            // one element for getSearchData() to read.
            mCatrgory.clear();
            mCatrgory.add(group);
            getSearchData(bookDirectory);
        }
    }

    private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ExpandableListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            // The spinner closes after a fixed 1000 ms, not when the response arrives.
            getData();
            book_list.postDelayed(new Runnable() {

                @Override
                public void run() {
                    book_list.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * 按首字母查找书籍
     */
    private class MyOnIndexChangedListener implements IndexView.OnIndexChangedListener {
        @Override
        public void onIndexChanged(String key) {
            showNavigationView(key);
            // Cancelling pending runnables restarts the 2000 ms timer, so the hint stays until
            // letters stop changing; the fade then adds its 500 ms delay and 400 ms run, about 2.9
            // s in all.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideNavigationView();
                }
            }, 2000);
            String str1 = key;
            // Scans groups in order and selects the first collection whose title begins with key;
            // with no match the selection is left as it was.
            for (int i = 0; i < mCollectionsBeen.size(); i++) {
                try {
                    if(mCollectionsBeen.size()!=0){
                        String str2 = mCollectionsBeen.get(i).getTitle().substring(0, 1);
                        // Both strings pass through the same default-charset encoding and UTF-8
                        // decoding before the comparison, so they are compared in the same form.
                        str2 = new String(str2.getBytes(), "utf-8");
                        str1 = new String(str1.getBytes(), "utf-8");
                        if (str2.equals(str1)) {
                            book_list.getRefreshableView().setSelectedGroup(i);
                            return;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the index letters after each rebuild; the list passed is the fragment's own
     * mIndexs, which later rebuilds clear and refill.
     */
    public interface OnWordsChangedListener {
        public void onWordsChanged(List<String> mWords);
    }
}
