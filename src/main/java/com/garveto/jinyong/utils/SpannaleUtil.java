/*
 * Builds styled text for labels in two ways. One gives a single range its own size and colour. The
 * other turns the bracketed agreement and privacy titles into coloured links. Each link is found
 * by searching the text for its title. Tapping a link starts WebViewActivity with the backend's
 * domain plus the page path. getClickableSpan3 puts both links on one string, and the dialog
 * variant returns the same thing.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.WebViewActivity;
import com.garveto.jinyong.helper.HttpHelper;

/**
 * Styled texts: a part in another size and colour, and the links to the service agreement
 * 《服务协议》 and the privacy policy 《隐私政策》, which open in WebViewActivity.
 */
public class SpannaleUtil {

    private static final String AGREEMENT = "《服务协议》";
    private static final String PRIVACY = "《隐私政策》";

    /** The text with [start, end) in size sp and the colour. */
    public static SpannableString setTextSize(Context context, String text, int start, int end, int size, int color) {
        SpannableString span = new SpannableString(text);
        // Only end is clamped; start is used as given. For a 5-character text with end 8, styling
        // stops at 5.
        end = Math.min(end, text.length());
        // The true flag makes size a value in sp, so it scales with the user's font setting.
        span.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** The text with the service agreement as a link. */
    public static CharSequence getClickableSpan1(Context context, String text) {
        return link(context, new SpannableString(text), AGREEMENT, "/agreement");
    }

    /** The text with the privacy policy as a link. */
    public static CharSequence getClickableSpan2(Context context, String text) {
        return link(context, new SpannableString(text), PRIVACY, "/privacy");
    }

    /** The text with both the service agreement and the privacy policy as links. */
    public static CharSequence getClickableSpan3(Context context, String text) {
        // The cast holds because getClickableSpan1 always returns the SpannableString that link
        // returns. The second link is added to that same object.
        return link(context, (SpannableString) getClickableSpan1(context, text), PRIVACY, "/privacy");
    }

    public static CharSequence getDialogClickableSpan(Context context, String text) {
        return getClickableSpan3(context, text);
    }

    private static SpannableString link(final Context context, SpannableString span, String name, final String path) {
        // Only the first occurrence of the title becomes a link; if the title appears twice, the
        // second stays plain.
        int start = span.toString().indexOf(name);
        // Text without the title is returned unstyled rather than failing.
        if (start < 0) return span;
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The page address is the backend domain with the path appended, for example
                // DOMAIN + "/privacy".
                intent.putExtra("url", HttpHelper.DOMAIN + path);
                context.startActivity(intent);
            }
        }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The main colour marks the title as a link. Taps on a ClickableSpan only reach onClick
        // when the TextView showing it has a link-handling movement method.
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mainColor)),
                start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
