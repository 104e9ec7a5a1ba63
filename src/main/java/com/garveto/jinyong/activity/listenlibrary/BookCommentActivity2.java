/*
 * Shows one comment with its replies and lets the user answer either the comment or a single
 * reply. initialize wires the views, reads the comment id, reply target and nickname from the
 * Intent, adds the comment header to the list and calls getData. getData's callback stores the
 * comment in mCommentsBean, refills mComments and fills the header through setHeaderView.
 * Pull-down repeats getData, and pull-up appends pages keyed on the last reply's created_at. The
 * field replayId is shared between the tap handlers and reportBookComment, and it decides what a
 * commit answers: -1 means the comment itself.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.CommentAdapter;
import com.garveto.jinyong.callback.GoodRequestCallBack2;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.TimeUtil;
import com.garveto.jinyong.utils.ZanChooseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the BaseActivity hooks setTitleBar, getContentLayoutId and initialize; BaseActivity
 * decides when each is called.
 */
public class BookCommentActivity2 extends BaseActivity {

    private PullToRefreshListView lv_book_comment = null;
    private CommentAdapter adapter;
    /**
     * Format string that is filled with a nickname to build the input hint.
     */
    private String model;
    /**
     * The adapter holds this same list instance, so it is only changed in place (clear/addAll) and
     * then followed by notifyDataSetChanged.
     */
    private List<ReplyTo> mComments;
    private int commentId;
    /**
     * Target of the next commit: -1 answers the comment itself, any other value answers that
     * reply.
     */
    private int replayId;
    private TextView btn_commit;
    private EditText et_comment;
    private String nickName;

    private LinearLayout ll_comment;
    private LinearLayout comment_header;
    private ImageView comment_iv_icon;
    private TextView comment_tv_user_id;
    private TextView comment_tv_content;
    private TextView comment_tv_time;
    private TextView comment_tv_zan;
    private TextView comment_tv_content_of_replay;

    @Override
    public void setTitleBar() {
        setTitleText("评论详情", R.color.font_0).
                showBackButton(1)
                .setTitleBarBackground(R.color.bar);
    }

    /**
     * 初始化页头
     */
    private void initHeaderView(View view) {
        comment_header = (LinearLayout) view.findViewById(R.id.comment_header);
        comment_iv_icon = (ImageView) view.findViewById(R.id.comment_iv_icon);
        comment_tv_user_id = (TextView) view.findViewById(R.id.comment_tv_user_id);
        comment_tv_content = (TextView) view.findViewById(R.id.comment_tv_content);
        comment_tv_time = (TextView) view.findViewById(R.id.comment_tv_time);
        comment_tv_zan = (TextView) view.findViewById(R.id.comment_tv_zan);
        comment_tv_content_of_replay = (TextView) view.findViewById(R.id.comment_tv_content_of_replay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPlayButton(R.drawable.ic_running_org);
    }

    @Override
    public void initialize(Bundle state) {
        //findViewById
        lv_book_comment = (PullToRefreshListView) findViewById(R.id.lv_book_comment);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        btn_commit = (TextView) findViewById(R.id.btn_commit);
        et_comment = (EditText) findViewById(R.id.et_comment);
        //sets
        ll_comment.setVisibility(View.VISIBLE);
        btn_commit.setOnClickListener(new MyOnClickListener());
        model = getString(R.string.label_edit_talk_to);
        Intent i = getIntent();
        // A missing commentId falls back to 0, and a missing replayId falls back to -1, so the
        // reply goes to the comment.
        commentId = i.getIntExtra("commentId", 0);
        replayId = i.getIntExtra("replayId", -1);
        nickName = i.getStringExtra("nickName");
        //mData and adapter
        mComments = new ArrayList<>();
        // The adapter receives the same list object that getData and getMoreData later fill.
        adapter = new CommentAdapter(this, mComments, et_comment);
        //header
        View view = View.inflate(this, R.layout.view_underword_details_talk2, null);
        initHeaderView(view);
        //add header
        ListView lv = lv_book_comment.getRefreshableView();
        // Added before setAdapter; on older Android versions ListView rejects headers added after
        // an adapter is set.
        lv.addHeaderView(view);
        //adapter
        lv_book_comment.setAdapter(adapter);
        //listener
        lv_book_comment.setOnItemClickListener(new MyOnItemClickListener());
        // BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
        // page.
        lv_book_comment.setMode(PullToRefreshBase.Mode.BOTH);
        lv_book_comment.setOnRefreshListener(new MyOnRefreshListener());
        comment_header.setOnClickListener(new MyOnClickListener());
        // Without a nickname extra, the hint stays as the layout defines it until a header or row
        // is tapped.
        if (nickName != null)
            et_comment.setHint(String.format(model, nickName));
        getData();
    }


    /**
     * Reloads from scratch; any pages appended by pull-up are dropped when the result arrives.
     */
    private void getData() {
        Log.e("TAG", "commentId == " + commentId);
        HttpHelper.getComment(commentId, getCommentCallBack());

    }

    private HttpHelper.Callback getCommentCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // mCommentsBean stays null until this first succeeds, so the header stays empty
                // until then.
                mCommentsBean = new GsonUtil().parseJson(result, CommentsTo.class);
                // Clearing first makes a reload replace the list instead of appending duplicates.
                mComments.clear();
                mComments.addAll(mCommentsBean.getReplies());
                setHeaderView();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // On failure only a log is written; the list and header keep what they showed
                // before.
                Log.e("TAG", "BookCommentActivity2 == onFailure == " + statusCode + result);
            }
        };
    }

    private void setHeaderView() {
        ImageLoaderUtils.touIcon(this, comment_iv_icon,
                mCommentsBean.getAccount().getHead());
        comment_tv_user_id.setText(mCommentsBean.getAccount().getNickname());
        comment_tv_content.setText(mCommentsBean.getContent());
        comment_tv_time.setText(TimeUtil.getTimeGap(mCommentsBean.getCreated_at()));
        // The like handler reads the comment id back from the content description and the liked
        // state from the tag, so both must be set before its listener is attached below.
        comment_tv_zan.setContentDescription(String.valueOf(mCommentsBean.getId()));
        comment_tv_zan.setTag(mCommentsBean.isHas_liked());
        if (mCommentsBean.isHas_liked()) {
            ZanChooseUtils.hasZan(this, comment_tv_zan);
        } else {
            ZanChooseUtils.noZan(this, comment_tv_zan);
        }
        // Concatenating with "" passes a String; setText(int) would treat the count as a resource
        // id.
        comment_tv_zan.setText("" + mCommentsBean.getCount_of_likes());
        comment_tv_content_of_replay.setText("" + mCommentsBean.getCount_of_replies());
        comment_tv_content_of_replay.setTag(mCommentsBean);
        // These two listeners are attached only here, so the like and reply-count views react only
        // after a successful load.
        comment_tv_zan.setOnClickListener(new MyOnClickListener());
        comment_tv_content_of_replay.setOnClickListener(new MyOnClickListener());

    }

    private void getMoreData() {
        // If no replies have been loaded, no request is made and the user is told there are no
        // more.
        if (mComments.size() > 0) {
            Log.e("TAG", "mComments.size() == " + mComments.size());
            // Paging is keyed on the created_at of the last loaded reply.
            String created_at = mComments.get(mComments.size() - 1).getCreated_at();
            HttpHelper.getMoreRepliesByT(commentId, created_at, new HttpHelper.Callback() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    CommentsTo commentsTo = new GsonUtil().parseJson(result, CommentsTo.class);
                    // An empty page means the end; for example, if the last loaded reply is the
                    // oldest, the server returns none and only the toast is shown.
                    if (commentsTo.getReplies().size() > 0) {
                        mComments.addAll(commentsTo.getReplies());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(BookCommentActivity2.this, R.string.finish_comment, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String result) {
                    Log.e("TAG", "statusCode + " + statusCode + " result == " + result);
                    GsonUtil gsonUtil = new GsonUtil();
                    // The error body is parsed for a message; if parsing yields null, the generic
                    // network-error string is shown instead.
                    FailureRequest failureRequest = gsonUtil.parseJson(result, FailureRequest.class);
                    Toast.makeText(BookCommentActivity2.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.label_network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(BookCommentActivity2.this, R.string.finish_comment, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the exact empty string is rejected here; any other text is sent as typed, without
     * trimming.
     */
    private void reportBookComment(String content) {
        if (("").equals(content)) {
            Toast.makeText(BookCommentActivity2.this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
        } else {
            // When checkLogin returns false, nothing is sent and the typed text stays in the
            // field.
            if (MyApplication.checkLogin(this)) {
                try {
                    // The field is cleared once the reply is sent, and keeps the text if it fails.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ll_comment.getWindowToken(), 0); // 强制隐藏键盘
                    Log.e("TAG", "评论 == commentId == " + commentId);
                    Log.e("TAG", "评论 == replayId == " + replayId);
                    // replayId chooses the target: -1 answers the comment, and a reply id answers
                    // that reply.
                    HttpHelper.addReplay(commentId, replayId, content, getReportRequestCallBack());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private HttpHelper.Callback getReportRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Log.e("TAG", "report === comment === onSuccess == " + result);
                Toast.makeText(BookCommentActivity2.this, R.string.label_comment_success, Toast.LENGTH_SHORT).show();
                if (et_comment != null)
                    et_comment.setText("");
                // A successful reply reloads the first page so that the new reply and the updated
                // counts appear.
                getData();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                Log.e("TAG", "statusCode == " + statusCode);
                Log.e("TAG", "report === comment === onFailure == " + result);
                FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
                Toast.makeText(BookCommentActivity2.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.label_network_error), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private CommentsTo mCommentsBean;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_book_comment;
    }


    /**
     * A single listener type serves the commit button, the header, the like count and the reply
     * count, and it dispatches on view id.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_commit:
                    String content = et_comment.getText().toString();
                    reportBookComment(content);
                    break;
                case R.id.comment_header:
                    // Tapping the header or the reply count answers the comment itself: replayId
                    // goes back to -1. The hint waits for the comment to have loaded.
                    replayId = -1;
                    CommentSoftUtils.showCommentView(BookCommentActivity2.this, ll_comment, et_comment);
                    // The null check covers a tap on the header before the first load has
                    // finished.
                    if (mCommentsBean != null && mCommentsBean.getAccount().getNickname() != null) {
                        et_comment.setHint(String.format(model, mCommentsBean.getAccount().getNickname()));
                    }
                    break;
                // This view gets its listener only in setHeaderView, after mCommentsBean is set,
                // so the bean is non-null here.
                case R.id.comment_tv_content_of_replay:
                    replayId = -1;
                    CommentSoftUtils.showCommentView(BookCommentActivity2.this, ll_comment, et_comment);
                    et_comment.setHint(String.format(model, mCommentsBean.getAccount().getNickname()));
                    break;
                case R.id.comment_tv_zan:
                    // Reads the tag written by setHeaderView: true sends an unlike request, false
                    // sends a like request; the view itself is handed to GoodRequestCallBack2.
                    boolean hasZan = (boolean) v.getTag();
                    // This local variable shadows the int field; it holds the header comment's id
                    // as text, taken from the content description.
                    String commentId = v.getContentDescription().toString();
                    if (MyApplication.checkLogin(BookCommentActivity2.this)) {
                        if (hasZan) {
                            Log.e("TAG", "删除赞");
                            HttpHelper.delCommentlike(commentId, new GoodRequestCallBack2(BookCommentActivity2.this, v));
                        } else {
                            Log.e("TAG", "增加赞");
                            HttpHelper.addCommentlike(commentId, new GoodRequestCallBack2(BookCommentActivity2.this, v));
                        }
                    }
                    break;
            }
        }
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("TAG", "position == " + position);
            if (mComments.size() !=0) {
                // The list positions count two rows ahead of the first reply, one of them the
                // comment header added in initialize, so position 2 maps to mComments index 0 and
                // position 5 maps to index 3.
                String hint = mComments.get(position - 2).getAccount().getNickname();
                // This stays set after the reply is sent, so every later commit goes to this reply
                // until another row, the header or the reply count is tapped.
                replayId = mComments.get(position - 2).getId();
                CommentSoftUtils.showCommentView(BookCommentActivity2.this, ll_comment, et_comment);
                et_comment.setHint(String.format(model, hint));
            }
        }
    }

    private class MyOnRefreshListener implements
            PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
            getData();
            // 刷新完成
            refreshView.postDelayed(new Runnable() {      // 1秒后,关闭刷新显示
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 1000);

        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
            getMoreData();
            // 刷新完成
            refreshView.postDelayed(new Runnable() {      // 1秒后,关闭刷新显示
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 1000);

        }
    }
}
