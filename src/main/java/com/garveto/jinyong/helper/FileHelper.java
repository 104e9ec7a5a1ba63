/*
 * Provides file utilities rooted in a Jinyong folder on external storage. Project subfolders are
 * created on demand, and files are copied through channels. Files are AES-encrypted, or decrypted
 * in the background, with a key cut from the device UUID. getBitmapFile builds cached image names
 * inside the image project folder, so getProjectPath creates that folder on first use.
 */
package com.garveto.jinyong.helper;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileHelper {
    public static final File PATH = new File(Environment.getExternalStorageDirectory().getPath(), "Jinyong");
    /**
     * Takes the UUID characters from index 26 onward; the UUID must be at least 26 characters long
     * or class initialization throws.
     */
    public static final String key = HttpHelper.deviceUUID.substring(26);

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Returns PATH/project, creating it and any missing parents with mkdirs when absent; the
     * mkdirs result is ignored.
     */
    public static File getProjectPath(String project) {
        File file = new File(PATH, project);
        Log.e("TAG", "path == " + file);
        if (!file.exists())
            file.mkdirs();
        return file;
    }


    public static boolean encryption(File srcFile, File desFile) {
        return AESHelper.enCrypt(srcFile, desFile, key);
    }

    public static void fileChannelCopy(File sourceFile, File targetFile, boolean auto) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(sourceFile);
            fo = new FileOutputStream(targetFile);
            in = fi.getChannel();//得到对应的文件通道
            out = fo.getChannel();//得到对应的文件通道
            // Copies the whole source in one transferTo call from position 0; the source is
            // deleted only when auto is true and no IOException was thrown before this point.
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
            if (auto)
                sourceFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (fi != null)
                    fi.close();
                if (in != null)
                    in.close();
                if (fo != null)
                    fo.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface DecryptionListener {
        void onDecryption(File dst);
    }

    /**
     * Decrypts on an AsyncTask background thread, then hands targetFile to the listener on the
     * main thread; nothing runs when the source is missing. The returned value is false in every
     * case, so callers learn of completion only through the listener.
     */
    public static boolean decryption(final File sourceFile, final File targetFile, final DecryptionListener listener) {
        if (sourceFile.exists()) {
            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void... params) {
                    AESHelper.decrypt(sourceFile, targetFile, key);
                    return targetFile;
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    listener.onDecryption(file);
                }
            }.execute();
        }
        return false;
    }

    /**
     * Prefixes the file name with two flag characters, 'f' for true and '0' for false: path
     * /a/pic.png with left true and reverse false gives image/f0pic.png under PATH.
     */
    public static File getBitmapFile(String path, boolean left, boolean reverse) {
        String flag = left ? "f" : "0";
        String flag1 = reverse ? "f" : "0";
        File temp = new File(path);
        return new File(getProjectPath("image"), flag + flag1 + temp.getName());
    }

    public interface OverListener {
        void onOver();
    }
}
