/*
 * Chooses a label for a section: "download" when the section's download path names a file that
 * exists, otherwise "start".
 */
package com.garveto.jinyong.util;

import android.content.Context;

import com.garveto.jinyong.helper.DownloadInfoHelper;

import java.io.File;

public class Action {

    public static String getAction(Context context, int section) {

        String path = DownloadInfoHelper.getSectionDownloadPath(context, section);

        String action = "start";
        if (path != "") {

            File file = new File(path);
            if (file.exists()) {
                action = "download";
            }
        }
        return action;
    }
}
