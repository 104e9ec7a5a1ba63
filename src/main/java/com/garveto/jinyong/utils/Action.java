/*
 * Picks a status word for a section key: "download" when a download path is known for it and a
 * file exists at that path, otherwise "start".
 */
package com.garveto.jinyong.utils;

import android.content.Context;

import com.garveto.jinyong.helper.DownloadInfoHelper;

import java.io.File;

public class Action {
    public static String getAction(Context context, int key) {
        String actionUrl = DownloadInfoHelper.getSectionDownloadPath(context, key);
        if (actionUrl != "") {
            File file = new File(actionUrl);
            if (file.exists())
                return "download";
            else return "start";
        } else {
            return "start";
        }
    }
}
