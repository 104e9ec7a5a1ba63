/*
 * Builds the two pages of a book detail screen from the first entry of mData: page 0 is a
 * pull-to-refresh expandable list whose headers hold the book card, its descriptor, the package
 * offers and a comment entry, with the comments as groups and their replies as children. Page 1 is
 * a pull-to-refresh list of the book's sections. Clicks on these pages open PlayerActivity4 or
 * BookCommentActivity2, show the comment input through CommentSoftUtils, or run purchases through
 * HttpHelper.buy2, whose callbacks toast, refresh page 1 and broadcast REFRESH_DATA1. Pull
 * gestures are passed to an OnDetailsRefreshListener, which must be set before any pull. The
 * static ISREFRESH flag, set by those pulls, decides whether the ViewPager rebuilds both pages on
 * the next data change.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.to.PackageTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.RequestActivity;
import com.garveto.jinyong.widget.DescriptorView;

import java.util.List;

public class BookDetailsPagerAdapter extends PagerAdapter {

    /**
     * Broadcast action sent after a section purchase is confirmed or attempted, and after a
     * package purchase when the player's current book is this book.
     */
    public static String REFRESH_DATA1 = "com.garveto.jinyong.REFRESH_DATA1";
    private List<BookDetialTo> mData;
    private DescriptorView descriptorView;
    private Context context;
    /**
     * Section list adapter for page 1; it is created in instantiateItem and is null until that
     * page has been built.
     */
    public SectionAdapter4 mSectionAdapter;

    private LinearLayout book_details_ll_comment;
    private EditText book_details_et_comment;

    private BookCommentAdapter2 bookCommentAdapter2;
    private List<CommentsTo> comments;
    private LinearLayout ll_header;
    private MyApplication application;
    /**
     * Holds only the last package header inflated by the loop in instantiateItem, so any later
     * lookup through this field reaches that last header.
     */
    private View headerView2;
    private int mChildCount = 0;
    private int mListViewHeight;

    private PullToRefreshExpandableListView book_detials_pager_pull_listview;
    private PullToRefreshListView book_detials_pager_listview;
    private OnDetailsRefreshListener onDetailsRefreshListener;
    /**
     * Static, so it is shared by every instance; pull-down sets it true and pull-up sets it false,
     * and getItemPosition reads it.
     */
    public static boolean ISREFRESH = false;

    public BookDetailsPagerAdapter() {
    }

    /**
     * Every later read goes through mData.get(0), so the list must hold the book detail at index 0
     * before the pager asks for pages.
     */
    public BookDetailsPagerAdapter(Context context, List<BookDetialTo> mData, LinearLayout book_details_ll_comment, EditText book_details_et_comment, MyApplication application) {
        this.context = context;
        this.mData = mData;
        this.book_details_ll_comment = book_details_ll_comment;
        this.book_details_et_comment = book_details_et_comment;
        this.application = application;
    }

    @Override
    public int getCount() {
        // Shows two pages once data exists and none while mData is empty, so instantiateItem never
        // runs with an empty list.
        if (mData.size() == 0) {
            return 0;
        }
        return 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page View itself (see isViewFromObject), so it can be removed from
        // the container directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call rebuilds its page from scratch, so every header, adapter and listener is made
        // again whenever the ViewPager re-instantiates a page.
        switch (position) {
            case 0:
                View view1 = View.inflate(context, R.layout.book_detials_pager1, null);
                book_detials_pager_pull_listview = (PullToRefreshExpandableListView) view1.findViewById(R.id.book_detials_pager_pull_listview);
                //初始化第一个listview的头放置的view
                View headerView1 = View.inflate(context, R.layout.book_detials_pager_header, null);
                initHeaderView1(headerView1);
                //第一个header中包含的第一个view，用来显示书的简介信息
                ll_header = (LinearLayout) headerView1.findViewById(R.id.ll_header);

                // The descriptor view is added as the second header, directly under the book card.
                descriptorView = new DescriptorView(context, R.string.label_book_descriptors);
                descriptorView.setPadding(0, 0, 0, 0);
                descriptorView.setDetail(mData.get(0).getDescriptor());
                book_detials_pager_pull_listview.getRefreshableView().addHeaderView(headerView1);
                book_detials_pager_pull_listview.getRefreshableView().addHeaderView(descriptorView);

                //通过创建layout为要显示的套餐view
                Log.e("TAG", "mData.get(0).getPackages().size() == " + mData.get(0).getPackages().size());
                // Runs packages.size() + 1 times; for example, two packages give i = 0, 1, 2,
                // where i = 1 and 2 show packages 0 and 1 and i = 2 also shows the comment entry,
                // while with no packages only i = 0 runs and shows just the comment entry.
                for (int i = 0; i <= mData.get(0).getPackages().size(); i++) {
                    //初始化第一个listviewheader中的view
                    headerView2 = View.inflate(context, R.layout.book_details_pager_header2, null);
                    initHeaderView2(headerView2, i);
                    book_detials_pager_pull_listview.getRefreshableView().addHeaderView(headerView2);
                }
                //去掉父布局自带的箭头
                book_detials_pager_pull_listview.getRefreshableView().setGroupIndicator(null);
                //设置第一个listview的评论listview的adapter
                comments = mData.get(0).getComments();
                // The comment adapter gets the comment input bar and field so its rows can open
                // the same input as the rest of this page.
                bookCommentAdapter2 = new BookCommentAdapter2(context, comments, book_details_ll_comment, book_details_et_comment);
                book_detials_pager_pull_listview.getRefreshableView().setAdapter(bookCommentAdapter2);
                //设置默认展示所有的第一个listview中父控件
                for (int i = 0; i < mData.get(0).getComments().size(); i++) {
                    // Expands every comment group so replies are visible without a tap; group
                    // clicks are consumed by MyOnGroupClickListener, so groups stay expanded.
                    book_detials_pager_pull_listview.getRefreshableView().expandGroup(i);
                }
                //父listivew的点击监听器
                book_detials_pager_pull_listview.getRefreshableView().setOnGroupClickListener(new MyOnGroupClickListener());
                //子listview的点击监听器
                book_detials_pager_pull_listview.getRefreshableView().setOnChildClickListener(new MyOnChildClickListener());
                //设置第一个listview的监听器
                book_detials_pager_pull_listview.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Any change of scroll state, including the start of a drag, hides the comment
                    // input bar.
                    @Override
                    public void onScrollStateChanged(AbsListView view, int i) {
                        //隐藏评论
                        CommentSoftUtils.hideCommentView(context, book_details_ll_comment, null);
                    }

                    @Override
                    public void onScroll(AbsListView view, int i, int i1, int i2) {

                    }
                });
                //第一个listview的头被点击的后的点击监听器
                ll_header.setOnClickListener(new MyOnclickListener());
                //上下拉加载的设置
                if (mData.get(0).getComments().size() > 0){
                    // Pull-up loading of more comments is offered only when there is at least one
                    // comment; with none, only pull-down refresh is allowed.
                    book_detials_pager_pull_listview.setMode(PullToRefreshBase.Mode.BOTH);
                }else {
                    book_detials_pager_pull_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                book_detials_pager_pull_listview.setOnRefreshListener(new MyDetailsRefreshListener());
                // Marks the first page's root view with the tag 1.
                view1.setTag(1);
                container.addView(view1);
                return view1;
            case 1:
                View view2 = View.inflate(context, R.layout.book_detials_pager2, null);
                book_detials_pager_listview = (PullToRefreshListView) view2.findViewById(R.id.book_detials_pager_listview);
                // Adds the view_bg header; MyOnItemClickListener ignores position 1 and maps
                // position p to section p - 2, so section rows are taken to start at list position
                // 2.
                View headerView = View.inflate(context, R.layout.view_bg, null);
                book_detials_pager_listview.getRefreshableView().addHeaderView(headerView);
                //设置适配器
                int currentPosition = PlayerService.currentPosition;
                // The adapter gets the player's current position so it can mark the section that
                // is playing.
                BookDetialTo bookDetial = mData.get(0);
                mSectionAdapter = new SectionAdapter4(context, bookDetial.getSections(), bookDetial.getId(), currentPosition, bookDetial.getCover(), bookDetial.getTitle(), bookDetial.getTotal_file_size(),application);
                book_detials_pager_listview.getRefreshableView().setAdapter(mSectionAdapter);
                //设置监听器
                book_detials_pager_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                book_detials_pager_listview.setOnRefreshListener(new MyDetailsRefreshListener());
                book_detials_pager_listview.setOnItemClickListener(new MyOnItemClickListener());
                // A PlayerActivity4 instance is made only to hand it the listener, so that
                // sectionPositionChanged can update the highlighted section on this page.
                PlayerActivity4 playerActivity = new PlayerActivity4();
                playerActivity.setOnSectionPositionChanged(new MyOnsectionPositionChanged());
                container.addView(view2);
                return view2;
        }
        // Reached only for positions other than 0 and 1, which getCount never requests.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View as its key, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // POSITION_NONE after a pull-down makes the ViewPager destroy and rebuild both pages on
        // notifyDataSetChanged; after a pull-up the pages are kept, so loading more comments does
        // not reset the list.
        if (ISREFRESH == true){
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    /**
     * 初始化view2的数据
     */
    private void initHeaderView2(View headerView2, int position) {
        //套餐布局
        LinearLayout book_details_packages = (LinearLayout) headerView2.findViewById(R.id.book_details_packages);
        //封面
        ImageView book_cover_image = (ImageView) headerView2.findViewById(R.id.book_cover_image);
        //标题
        TextView book_packages_title = (TextView) headerView2.findViewById(R.id.book_packages_title);
        //价格
        TextView book_packages_price = (TextView) headerView2.findViewById(R.id.book_packages_price);
        //原价
        TextView book_packages_pre_size = (TextView) headerView2.findViewById(R.id.book_packages_pre_size);
        //购买按钮
        TextView book_packages_details_buy_now = (TextView) headerView2.findViewById(R.id.book_packages_details_buy_now);
        LinearLayout layout_bg = (LinearLayout) headerView2.findViewById(R.id.layout_bg);
        LinearLayout my_comment = (LinearLayout) headerView2.findViewById(R.id.my_comment);
        ImageView iv_my_icon = (ImageView) headerView2.findViewById(R.id.iv_my_icon);
        TextView tv_directory_send_comment = (TextView) headerView2.findViewById(R.id.tv_directory_send_comment);
        // The package block is filled only when packages exist and position is at least 1, because
        // header position p shows package p - 1; header 0 keeps the block's layout default.
        if (mData.get(0).getPackages().size() > 0 && position > 0) {
            List<PackageTo> packageTos = mData.get(0).getPackages();
            // Cover comes from the first book of the package, so each package needs at least one
            // book.
            PackageTo packageTo = packageTos.get(position - 1);
            book_details_packages.setVisibility(View.VISIBLE);
            //设置数据
            ImageLoaderUtils.display(context, book_cover_image, packageTo.getBooks().get(0).getCover());
            book_packages_title.setText(packageTo.getTitle());
            book_packages_price.setText(packageTo.getPrice() + "");
            //原价
            book_packages_pre_size.setText(packageTo.getFull_price() + "朗币");
            // setFlags replaces every paint flag with strike-through, which also clears
            // anti-aliasing, so the next line sets anti-aliasing again.
            book_packages_pre_size.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            book_packages_pre_size.getPaint().setAntiAlias(true);
            //购买按钮
            if (packageTo.isHas_purchased()) {
                book_packages_details_buy_now.setText(R.string.label_purchased);
                book_packages_details_buy_now.setEnabled(false);
            } else {
                //设置标签
                book_packages_details_buy_now.setTag((position - 1));
                book_packages_details_buy_now.setOnClickListener(new MyOnclickListener());
            }
            book_details_packages.setTag((position - 1));
        }
        // Shows the comment entry only on the last header: position - 1 equals packages.size() - 1
        // at the final loop pass, and with no packages the single header at position 0 qualifies
        // through the second check.
        if ((position - 1) == mData.get(0).getPackages().size() - 1||mData.get(0).getPackages().size() == 0) {
            layout_bg.setVisibility(View.VISIBLE);
            my_comment.setVisibility(View.VISIBLE);
            // A signed-in account gets its avatar shown next to the comment entry; otherwise the
            // avatar view keeps its default.
            Account account = application.getAccount();
            if (account != null){
                ImageLoaderUtils.touIcon(context, iv_my_icon, account.head);
            }
            tv_directory_send_comment.setOnClickListener(new MyOnclickListener());
        }
    }

    /**
     * 初始化view1
     */
    private void initHeaderView1(View headerView) {
        //封面
        ImageView book_cover_image = (ImageView) headerView.findViewById(R.id.book_cover_image);
        //播放图标
        ImageView iv_play = (ImageView) headerView.findViewById(R.id.iv_play);
        //标题
        TextView book_title = (TextView) headerView.findViewById(R.id.book_title);
        //讲述
        TextView book_language = (TextView) headerView.findViewById(R.id.book_language);
        //播讲
        TextView book_broadcast = (TextView) headerView.findViewById(R.id.book_broadcast);
        //作者
        TextView book_author = (TextView) headerView.findViewById(R.id.book_author);
        //章节数
        TextView book_order = (TextView) headerView.findViewById(R.id.book_order);
        //大小
        TextView book_size = (TextView) headerView.findViewById(R.id.book_size);
        //价格
        TextView book_price = (TextView) headerView.findViewById(R.id.book_price);
        //原价
        TextView book_pre_size = (TextView) headerView.findViewById(R.id.book_pre_size);
        // Fills the book card from the first book detail; count, price and size are turned into
        // text by appending an empty string.
        ImageLoaderUtils.display(context, book_cover_image, mData.get(0).getCover());
        book_title.setText(mData.get(0).getTitle());
        book_language.setText(mData.get(0).getDialect().getName());
        book_broadcast.setText(mData.get(0).getRecorder());
        book_author.setText(mData.get(0).getAuthor());
        book_order.setText(mData.get(0).getCount_of_sections() + "");
        book_size.setText(StringHelper.format2MiB(mData.get(0).getTotal_file_size()) + "");
        book_price.setText(mData.get(0).getPrice() + "");
        book_pre_size.setText(String.format(context.getString(R.string.label_price), mData.get(0).getFull_price()));
        // Same pattern as the package price: strike-through replaces all paint flags, then
        // anti-aliasing is turned back on.
        book_pre_size.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        book_pre_size.getPaint().setAntiAlias(true);
        iv_play.setOnClickListener(new MyOnclickListener());
    }

    /**
     * One listener class serves the book card, play icon, buy buttons and comment entry, and tells
     * them apart by view id.
     */
    private class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_header:
                    CommentSoftUtils.hideCommentView(context, book_details_ll_comment, null);
                    break;
                case R.id.book_packages_details_buy_now:
                    // Reads back the package index set in initHeaderView2, so only buttons of
                    // unpurchased packages reach this case.
                    int tag = (int) v.getTag();
                    PackageTo packagesBean = mData.get(0).getPackages().get(tag);
                    String message = context.getString(R.string.dialog_buy_packages,packagesBean.getTitle(),packagesBean.getPrice());
                    // The purchase request runs only after the user confirms; the callback marks
                    // the button as purchased and refreshes page 1.
                    AlertDialogUtil.showDialog(context,"购买",message,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HttpHelper.buy2("package",packagesBean.getId(), getBuyPackageCallback());
                        }
                    },null);
                    break;
                case R.id.iv_play:
                    List<SectionEntity> sections = mData.get(0).getSections();
                    // Without sections there is nothing to play, so a toast is shown and no player
                    // is opened.
                    if (sections.size()==0){
                        Toast.makeText(context,"当前书籍暂无章节，敬请期待",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int bookid = mData.get(0).getId();
                    // When the service is already playing this book in play mode 1, the player is
                    // reopened with action second instead of restarting playback.
                    if (PlayerService.mPlayModle == 1 && PlayerService.isPlay == true && PlayerService.mBookId == bookid) {
                        Intent intent = new Intent(context, PlayerActivity4.class);
                        intent.putExtra("action", "second");
                        intent.putExtra("bookid", PlayerService.mBookId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        // Defaults to section 0 at offset 0; these extras are overwritten by
                        // getHistoryCallBack when a history record comes back.
                        final Intent intent = new Intent(context, PlayerActivity4.class);
                        intent.putExtra("action", "start");
                        intent.putExtra("position", 0);
                        intent.putExtra("offset", 0);
                        intent.putExtra("bookid", bookid);
                        intent.putExtra("book_icon", mData.get(0).getCover());
                        intent.putExtra("book_title", mData.get(0).getTitle());
                        intent.putExtra("book_totle_size", mData.get(0).getTotal_file_size());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        //判断历史记录
                        if (application.getToken() != null) {
                            // With a token, the player is opened only from the history callback;
                            // if that request fails, the failure callback shows a toast and the
                            // player is not opened.
                            HttpHelper.getHistory(bookid, getHistoryCallBack(intent));
                        } else {
                            //从头播放
                            Log.e("TAG", "从头播放");
                            context.startActivity(intent);
                        }
                    }
                    break;
                case R.id.tv_directory_send_comment:
                    CommentSoftUtils.showCommentView(context, book_details_ll_comment, book_details_et_comment);
                    break;
            }
        }
    }

    //接口回调
    public interface OnDetailsRefreshListener {
        /**
         * Called on pull-down of page 0; afterwards getItemPosition returns POSITION_NONE, so new
         * data should be followed by notifyDataSetChanged to rebuild the pages.
         */
        void RefreshList1();

        void RefreshList2();

        /**
         * Called on pull-up of page 0 with the comment adapter's holder and the list, so the
         * implementer can append comments.
         */
        void LoadMore1(BookCommentAdapter2.ViewHolder holder, PullToRefreshExpandableListView book_detials_pager_pull_listview);
    }

    /**
     * Must be called before any pull or purchase success, because the refresh listener and
     * purchase callbacks call this listener without a null check.
     */
    public void setOnDetailsRefreshListener(OnDetailsRefreshListener onDetailsRefreshListener) {
        this.onDetailsRefreshListener = onDetailsRefreshListener;
    }

    /**
     * Shared by both pages; the view id of the pulled list decides which callback runs.
     */
    private class MyDetailsRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
            // Set before dispatch so the data reload this pull triggers rebuilds the pages through
            // getItemPosition.
            ISREFRESH = true;
            switch (refreshView.getId()) {
                case R.id.book_detials_pager_pull_listview:
                    onDetailsRefreshListener.RefreshList1();
                    break;
                case R.id.book_detials_pager_listview:
                    onDetailsRefreshListener.RefreshList2();
            }
            // Ends the refresh animation after a fixed 1000 ms, whether or not the new data has
            // arrived.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 1000);

        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
            // Cleared so that appending comments does not make the ViewPager rebuild the pages.
            ISREFRESH = false;
            if (refreshView.getId() == R.id.book_detials_pager_pull_listview) {
                // Only page 0 can reach pull-up, since page 1 is set to PULL_FROM_START.
                onDetailsRefreshListener.LoadMore1(bookCommentAdapter2.holder, book_detials_pager_pull_listview);
            }
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * Opens the comment thread; replayId -1 means the group, not a reply, was tapped.
     */
    private void startActivity(int commentId, int replayId, String nickName) {
        Intent intent = new Intent(context, BookCommentActivity2.class);
        intent.putExtra("commentId", commentId);
        intent.putExtra("replayId", replayId);
        intent.putExtra("nickName", nickName);
        context.startActivity(intent);
    }

    /**
     * Tapping a comment opens its thread with the author's nickname.
     */
    private class MyOnGroupClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            int commentId = mData.get(0).getComments().get(groupPosition).getId();
            String nickname = mData.get(0).getComments().get(groupPosition).getAccount().getNickname();
            int replayId = -1;
            startActivity(commentId, replayId, nickname);
            // Returning true consumes the click, so the group is not collapsed and all groups stay
            // expanded.
            return true;
        }
    }

    private class MyOnChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Group and child positions index straight into the comment list and that comment's
            // replies, so the adapter's order must match mData.
            int commentId = mData.get(0).getComments().get(groupPosition).getId();
            int replayId = mData.get(0).getComments().get(groupPosition).getReplies().get(childPosition).getId();
            String nickname = mData.get(0).getComments().get(groupPosition).getReplies().get(childPosition).getAccount().getNickname();
            startActivity(commentId, replayId, nickname);
            return true;
        }
    }

    /**
     * Plays a section the user may play, or offers to buy it.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id1) {
            // Position 1 is the view_bg header; p - 2 then maps a tap at position 2 to section 0.
            if (position == 1) {
                return;
            }
            List<SectionEntity> sections = mData.get(0).getSections();
            SectionEntity sectionEntity = sections.get(position - 2);
            // A section can be played when it is free or already purchased; otherwise the buy
            // dialog opens.
            if (sectionEntity.isIs_free() == true || sectionEntity.isHas_purchased() == true) {
                int id = mData.get(0).getId();
                Intent intent = new Intent(context, PlayerActivity4.class);
                intent.putExtra("action", Action.getAction(context, sectionEntity.getId()));
                intent.putExtra("position", position - 2);
                intent.putExtra("offset", 0);
                intent.putExtra("bookid", id);
                intent.putExtra("book_icon", mData.get(0).getCover());
                intent.putExtra("book_title", mData.get(0).getTitle());
                intent.putExtra("book_totle_size", mData.get(0).getTotal_file_size());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                // The static highlight index is set right away so the list marks the chosen
                // section before the player reports back.
                SectionAdapter4.mSectionPosition = position - 2;
                mSectionAdapter.notifyDataSetChanged();
            } else {
                showBuyDialog(sectionEntity);
            }

        }
    }

    /**
     * 购买单品
     * @param sectionEntity
     */
    public void showBuyDialog(final SectionEntity sectionEntity) {
        // Two flavors: the regular one confirms the section price and buys it here, while the isDM
        // flavor shows a fixed message and sends the user to the product screen.
        if (!FlavorUtil.isDM()) {
            String message = String.format(context.getString(R.string.dialog_buy_section), sectionEntity.getPrice());
            AlertDialogUtil.showDialog(context, context.getString(R.string.prompt), message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The broadcast goes out as soon as the dialog is confirmed, before the login
                    // check or the purchase request.
                    context.sendBroadcast(new Intent().setAction(REFRESH_DATA1));
                    // Without a token the user is asked to log in; this requires the context to be
                    // a BaseActivity.
                    if (MyApplication.getToken() == null) {
                        ((BaseActivity) context).showLoginAlert();
                    } else {
                        // On success the callback reloads page 1 through RefreshList2 and
                        // broadcasts REFRESH_DATA1.
                        HttpHelper.buy2("section", sectionEntity.getId(), getBuyRequestCallBack());
                    }
                }
            },null);
        } else {
            String message = context.getString(R.string.dialog_buy_section_dm);
            AlertDialogUtil.showDialog(context, context.getString(R.string.prompt), message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RequestActivity.goDMProduct(context);
                }
            },null);

        }
    }


    /**
     * Fills the given player intent from the saved history and then starts it.
     */
    private HttpHelper.Callback getHistoryCallBack(final Intent intent) {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                //得到播放历史，并获取action
                HistoryTo playHistoryTo = new GsonUtil().parseJson(content, HistoryTo.class);
                // When no history can be parsed, the intent keeps the defaults set in onClick:
                // section 0 at offset 0.
                if (playHistoryTo != null) {
                    Log.e("TAG", "播放历史");
                    String action = Action.getAction(context, playHistoryTo.getSection().getId());
                    intent.putExtra("action", action);
                    // The section number from the history is used as the player's position index.
                    intent.putExtra("position", playHistoryTo.getSection().getNumber());
                    intent.putExtra("offset", playHistoryTo.getOffset());
                }
                // Starts the player whether or not history was found.
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // The error body is parsed as FailureRequest and its message is shown; the player
                // is not started.
                FailureRequest failureRequest = new GsonUtil().parseJson(content, FailureRequest.class);
                Toast.makeText(context, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Handles the package purchase started from a buy button.
     */
    private HttpHelper.Callback getBuyPackageCallback() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Toast.makeText(context, R.string.label_buy_success, Toast.LENGTH_SHORT).show();
                // Looks the button up through headerView2, so the button updated is the one on the
                // last package header built.
                final TextView book_packages_details_buy_now = (TextView) headerView2.findViewById(R.id.book_packages_details_buy_now);
                book_packages_details_buy_now.setText(R.string.label_purchased);
                book_packages_details_buy_now.setEnabled(false);
                onDetailsRefreshListener.RefreshList2();
                // REFRESH_DATA1 is sent only when the player's current book is this book.
                if (PlayerService.mBookId == mData.get(0).getId()) {
                    context.sendBroadcast(new Intent().setAction(REFRESH_DATA1));
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                FailureRequest failureRequest = new GsonUtil().parseJson(content, FailureRequest.class);
                Toast.makeText(context, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Used for single-section purchases started from showBuyDialog.
     */
    public HttpHelper.Callback getBuyRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Toast.makeText(context, context.getString(R.string.label_buy_success), Toast.LENGTH_SHORT).show();
                onDetailsRefreshListener.RefreshList2();
                context.sendBroadcast(new Intent().setAction(REFRESH_DATA1));
            }

            @Override
            public void onFailure(int statusCode, String content) {
                FailureRequest failureRequest = new GsonUtil().parseJson(content, FailureRequest.class);
                Toast.makeText(context, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
                // Failure also broadcasts REFRESH_DATA1, so listeners refresh whether or not the
                // purchase succeeded.
                context.sendBroadcast(new Intent().setAction(REFRESH_DATA1));
            }
        };
    }
    /**
     * 当前章节信息改变后，第一个listView的第二个listview的显示更新
     */
    public class MyOnsectionPositionChanged implements PlayerActivity4.OnSectionPositionChanged {

        /**
         * Reports from the player about other books are ignored; for this book the static
         * highlight index is updated and the section list redrawn.
         */
        @Override
        public void sectionPositionChanged(int sectionPosition, int bookId) {
            Log.e("TAG","bookId === "+bookId);
            Log.e("TAG","mData.get(0).getId() === "+mData.get(0).getId());
            if (bookId == mData.get(0).getId()){
                Log.e("TAG11111","位置改变============================");
                SectionAdapter4.mSectionPosition = sectionPosition;
                mSectionAdapter.notifyDataSetChanged();
            }
        }
    }
}
