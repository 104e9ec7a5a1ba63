/*
 * Shows or hides a comment input area together with the soft keyboard. Showing makes the container
 * visible, focuses the EditText and toggles the keyboard. Hiding removes the container from
 * layout, clears the text and closes the keyboard.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommentSoftUtils {

    /**
     * 显示评论输入框(打开键盘)
     *
     * @param viewGroup 要显示的视图
     * @param editText  输入框视图
     */
    public static void showCommentView(Context context, ViewGroup viewGroup, EditText editText) {
        viewGroup.setVisibility(View.VISIBLE);
        editText.setFocusable(true);    // 选中EditText
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open, so this
        // opens it only when the keyboard is hidden at call time.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏评论输入框(关闭键盘)
     *
     * @param viewGroup 要隐藏的视图
     * @param editText  输入框视图
     */
    public static void hideCommentView(Context context, ViewGroup viewGroup, EditText editText) {
        viewGroup.setVisibility(View.GONE);
        // Unlike in showCommentView, editText may be null here; only clearing the text is skipped
        // then.
        if (editText != null) {
            editText.setText("");
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewGroup.getWindowToken(), 0);
    }
}
