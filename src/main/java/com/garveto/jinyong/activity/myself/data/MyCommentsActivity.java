/*
 * Lists the user's own comments in an expandable list, one group per comment, and lets a group be
 * deleted. Each `onResume` and each successful delete re-fetches the list. The loader sorts every
 * JSON item into one of three comment types by what its `reply_to` object contains. Tapping a
 * group opens a full-width delete dialog. The delete button picks the endpoint from the type
 * stored at that group's index in `comments`. `comments` is shared by the loader and the delete
 * handler, so group positions must match its order.
 */
package com.garveto.jinyong.activity.myself.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.MycomentsAdapter;
import com.garveto.jinyong.to.MyBookCommentsTo;
import com.garveto.jinyong.to.MyEventCommentsTo;
import com.garveto.jinyong.to.MyReplyCommentsTo;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentsActivity extends BaseActivity {
    @ViewInject(R.id.ptrelv_my_comments)
    private PullToRefreshExpandableListView ptrelv_my_comments;
    /**
     * Holds a mix of `MyBookCommentsTo`, `MyReplyCommentsTo` and `MyEventCommentsTo` in server
     * order; a group position is an index into it.
     */
    private List<Object> comments;
    private MycomentsAdapter mycomentsAdapter;
    private Dialog setHeadDialog;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout rl_empty;
    /**
     * Reassigned by each `showDialog1` call; `bindDialogEvent` looks up its buttons in it, so it
     * must be inflated first.
     */
    private View mDialogView;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_my_comments;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_my_coments), R.color.font_0);
        setTitleBarBackground(R.color.bar);
        showBackButton(1);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        comments = new ArrayList<Object>();
        ptrelv_my_comments.getRefreshableView().setGroupIndicator(null);//去掉默认图标
        ptrelv_my_comments.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                showDialog1(groupPosition);
                // Returning `true` consumes the click, so tapping a group opens the dialog instead
                // of collapsing the group.
                return true;
            }
        });
        // Pull-to-refresh is off; the list reloads only in `onResume` and after a delete succeeds.
        ptrelv_my_comments.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 显示删除评论的dialog
     */
    public void showDialog1(int groupPosition) {
        setHeadDialog = new AlertDialog.Builder(this).create();
        // `show()` runs first so the `AlertDialog` installs its own content, which
        // `setContentView` below then replaces with the custom view.
        setHeadDialog.show();

        mDialogView = View.inflate(this, R.layout.delete_layout_dialog, null);

        setHeadDialog.getWindow().setContentView(mDialogView);


        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();
        // Stretches the dialog window to the full display width.
        lp.width = display.getWidth(); //设置宽度
        setHeadDialog.getWindow().setAttributes(lp);

        bindDialogEvent(groupPosition);
    }

    /**
     * 设置dialog点击事件
     */
    private void bindDialogEvent(int groupPosition) {
        Button delete = (Button) mDialogView.findViewById(R.id.bt_delete);
        Button cancelButton = (Button) mDialogView.findViewById(R.id.bt_cancel2);

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.e("comments.size()", comments.size() + "");
                // The stored object's type picks the endpoint: book and event comments use
                // `deleteComment`, replies use `deleteReply`. Any other type sends no request.
                if (comments.get(groupPosition) instanceof MyBookCommentsTo) {
                    int id = ((MyBookCommentsTo) comments.get(groupPosition)).getId();
                    HttpHelper.deleteComment(id, getDeleteCommentCallBack());
                } else if (comments.get(groupPosition) instanceof MyEventCommentsTo) {
                    int id = ((MyEventCommentsTo) comments.get(groupPosition)).getId();
                    HttpHelper.deleteComment(id, getDeleteCommentCallBack());
                }else if (comments.get(groupPosition) instanceof MyReplyCommentsTo) {
                    int id = ((MyReplyCommentsTo) comments.get(groupPosition)).getId();
                    HttpHelper.deleteReply(id, getDeleteCommentCallBack());
                }

                // The dialog closes right after the request is sent; the outcome arrives later in
                // the callback.
                setHeadDialog.dismiss();
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                setHeadDialog.dismiss();
            }
        });

    }


    /**
     * 删除评论回调函数
     */
    private HttpHelper.Callback getDeleteCommentCallBack() {

        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Toast.makeText(MyCommentsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                // On success the list is re-fetched, and the new adapter reflects the deletion.
                HttpHelper.Accountcomments(getAccountCommentsCallback());
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    // The error text is read from the body's `msg` field. A body that is not JSON
                    // is caught, and no toast is shown.
                    String msg = new JSONObject(result).optString("msg");
                    Toast.makeText(MyCommentsActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched on every resume, including the first one after `initialize`.
        HttpHelper.Accountcomments(getAccountCommentsCallback());
    }

    /**
     * 获取我的评论回调函数
     */
    private HttpHelper.Callback getAccountCommentsCallback() {

        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Log.e("请求网络成功", result + "");
                try {
                    // Clearing first makes each load replace the list rather than append to it.
                    comments.clear();
                    JSONObject jsonComments = new JSONObject(result);
                    JSONArray arrcomments = jsonComments.optJSONArray("comments");
                    // An empty `comments` array hides the list and shows the empty view instead.
                    if (arrcomments.length() == 0) {//如果没有评论，显示空视图
                        ptrelv_my_comments.setVisibility(View.INVISIBLE);
                        rl_empty.setVisibility(View.VISIBLE);
                    } else {//有则解析
                        ptrelv_my_comments.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        JSONObject objectComment = new JSONObject();
                        JSONObject objectReply_to = new JSONObject();
                        MyBookCommentsTo myBookComment = new MyBookCommentsTo();
                        MyEventCommentsTo myEventComment = new MyEventCommentsTo();
                        MyReplyCommentsTo myReplyComment = new MyReplyCommentsTo();
                        for (int i = 0; i < arrcomments.length(); i++) {
                            objectComment = (JSONObject) arrcomments.get(i);
                            objectReply_to = objectComment.optJSONObject("reply_to");

                            // 按reply_to的内容区分小说评论、回复评论和活动评论
                            if (objectReply_to.optJSONObject("book") != null) {
                                //判断若是回复小说评论
                                myBookComment = new GsonUtil().parseJson(objectComment.toString(), MyBookCommentsTo.class);
                                comments.add(myBookComment);
                            } else if (objectReply_to.optJSONObject("root_comment") != null) {
                                myReplyComment = new GsonUtil().parseJson(objectComment.toString(), MyReplyCommentsTo.class);
                                comments.add(myReplyComment);
                            } else {//否则为活动评论
                                myEventComment = new GsonUtil().parseJson(objectComment.toString(), MyEventCommentsTo.class);
                                comments.add(myEventComment);
                            }
                        }

                        // A fresh adapter is built on every successful load, bound to the same
                        // `comments` list.
                        mycomentsAdapter = new MycomentsAdapter(MyCommentsActivity.this, comments);
                        ptrelv_my_comments.getRefreshableView().setAdapter(mycomentsAdapter);
                        mycomentsAdapter.setData(comments);
                        // Every group is expanded so each comment's children show without a tap.
                        for (int i = 0; i < comments.size(); i++) {
                            ptrelv_my_comments.getRefreshableView().expandGroup(i);
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    String msg = new JSONObject(result).optString("msg");
                    // The localized failure prefix is joined with the server's `msg`.
                    Toast.makeText(MyCommentsActivity.this, getString(R.string.toast_comment_failture) + msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


}
