package com.garveto.jinyong.helper;

import android.content.Context;
import android.util.Log;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadInfoDao;
import com.lzy.okhttpserver.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 工具类作用：获取章节的下载完成状态或正在下载状态，以及下载路径
 * 
 *
 */
public class DownloadInfoHelper {
    /**
     * 根据章节Id,获取对应章节的下载状态--完成
     * @param context
     * @param sectionId
     * @return true  已下载 ,false 未下载
     */
    public static boolean getSectionIsDownloaded(Context context,int sectionId){
        // True when any task for the section is FINISH. Stops at the first match.
        boolean isDown = false;
        List<DownloadInfo> downloadList = DownloadManager.getInstance(context).getAllTask();
        for (DownloadInfo info : downloadList)
        {
            if(info.getSectionId() == sectionId && info.getState() == DownloadManager.FINISH){
                isDown = true;
                break;
            }else{
                isDown = false;
            }
        }
        return isDown;
    }

    /**
     * 根据章节Id,获取对应章节的下载状态--下载中
     * @param context
     * @param sectionId
     * @return true 下载中 ，false 无下载信息
     */
	public static boolean getSectionIsDownloading(Context context,int sectionId) {
		// True for any task with this section in any state, finished tasks included.
		boolean isDown = false;
		List<DownloadInfo> downloadList = DownloadManager.getInstance(context).getAllTask();
        for (DownloadInfo info : downloadList)
        {
            if(info.getSectionId() == sectionId){
                isDown = true;
                break;
            }else{
                isDown = false;
            }
        }
		return isDown;
	}
	
	/**
	 * 根据章节ID 获取章节下载地址
	 * @param context
	 * @param sectionId 
	 * @return  FileName 下载文件路径
	 */
	public static String getSectionDownloadPath(Context context , int sectionId){
		// Returns "" when no record for the section is FINISH. Reads the DAO's stored records,
		// not DownloadManager's task list.
		String FileName = "";
		DownloadInfoDao downloadInfoDao = new DownloadInfoDao(context);
		List<DownloadInfo> list = Collections.synchronizedList(new ArrayList<DownloadInfo>());
		list = downloadInfoDao.queryForAll();
        for (DownloadInfo info : list)
        {
            if(info.getSectionId() == sectionId && info.getState() == DownloadManager.FINISH){
            	FileName = info.getTargetPath();
                break;
            }
        }
		return FileName;
	}

	/**
	 * 获取下载已完成的数量
	 * @param context
	 * @return
	 */
	public static int getDownloadPedCounts(Context context){
		// Counts tasks in the FINISH state.
		int count = 0;
		List<DownloadInfo> downList = DownloadManager.getInstance(context).getAllTask();
		for (DownloadInfo info : downList) {
			if(info.getState() == DownloadManager.FINISH){
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * 获取下载队列的数量
	 * @param context
	 * @return
	 */
	public static int getDownloadingCounts(Context context){
		// Counts every task not in FINISH, exactly the same test as getDownloadOtherCounts.
		int count = 0;
		List<DownloadInfo> downList = DownloadManager.getInstance(context).getAllTask();
		for (DownloadInfo info : downList) {
			if(info.getState() != DownloadManager.FINISH){
				count ++;
			}
		}
		return count;
	}

	/**
	 * 获取正在下载的数量
	 * @param context
	 * @return
	 */
	public static int getDownloadCounts(Context context){
		// Counts only tasks in the DOWNLOADING state. Waiting or paused tasks are left out.
		int count = 0;
		List<DownloadInfo> downList = DownloadManager.getInstance(context).getAllTask();
		for (DownloadInfo info : downList) {
			if(info.getState() == DownloadManager.DOWNLOADING){
				count ++;
			}
		}
		return count;
	}

	/**
	 * 获取下载队列的数量(未完成的状态)
	 * @param context
	 * @return
	 */
	public static int getDownloadOtherCounts(Context context){
		int count = 0;
		List<DownloadInfo> downList = DownloadManager.getInstance(context).getAllTask();
		for (DownloadInfo info : downList) {
			if(info.getState() != DownloadManager.FINISH){
				count ++;
			}
		}
		return count;
	}

	/**
	 * 根据章节Id 获取完成状态的下载信息
	 * @param context
	 * @param sectionId
	 * @return
	 */
	public static DownloadInfo getSectionFinshInfo(Context context, int sectionId){
		// First finished task for the section, or null if there is none.
		List<DownloadInfo> downloadList = DownloadManager.getInstance(context).getAllTask();
		for (DownloadInfo info : downloadList) {
			if(info.getSectionId() == sectionId && info.getState() == DownloadManager.FINISH){
				return info;
			}
		}
		return null;
	}

	/**
	 * 根据章节Id 获取非完成状态的下载信息
	 * @param context
	 * @param sectionId
	 * @return
	 */
	public static DownloadInfo getSectionUnFinshInfo(Context context, int sectionId){
		// First task for the section in any state but FINISH, or null.
		List<DownloadInfo> downloadList = DownloadManager.getInstance(context).getAllTask();
		for (DownloadInfo info : downloadList) {
			if(info.getSectionId() == sectionId && info.getState() != DownloadManager.FINISH){
				return info;
			}
		}
		return null;
	}
	
	/**
	 * 获取第一个未完成的下载信息
	 * @param context
	 * @param downloadInfo
	 * @return
	 */
	public static List<DownloadInfo> getUnfinishedTask(Context context, List<DownloadInfo> downloadInfo){
		// Clears the caller's list, which must not be null, and returns it holding just the first
		// unfinished task. When none exists it returns null and leaves the list empty.
		List<DownloadInfo> downloadList = DownloadManager.getInstance(context).getAllTask();
		downloadInfo.clear();
		for (DownloadInfo info : downloadList) {
			if(info.getState() != DownloadManager.FINISH){
				downloadInfo.add(info);
				return downloadInfo;
			}
		}
		return null;
	}

	/**
	 * A finished download is encrypted into the audios folder and recorded there; the plain file
	 * goes. Every listener of a book page's section row does this, whichever is attached when the
	 * download finishes, and the download manager screen. True when the file was moved and its new
	 * path recorded.
	 */
	public static boolean moveToAudios(DownloadManager downloadManager, DownloadInfo downloadInfo) {
		// A path without "audios" has not been moved yet. It is encrypted into the project's
		// audios folder, so a task whose path was already rewritten is not processed twice.
		if (downloadInfo.getTargetPath().indexOf("audios") == -1) {
			File sourceFile = new File(downloadInfo.getTargetPath());
			File targetFile = new File(FileHelper.getProjectPath("audios"), sourceFile.getName());
			Log.e("TAGadapter", "2222targetFile == " + targetFile);
			Log.e("TAGadapter", "2222sourceFile == " + sourceFile);
			Log.e("下载管理adapter", "源文件 == " + sourceFile.length());
			Log.e("下载管理adapter", "下载信息汇总 == " + downloadInfo.getSectionTitle());
			boolean b = FileHelper.encryption(sourceFile, targetFile);
			// The source file is deleted even when encryption fails. The stored path is only
			// rewritten on success.
			if (sourceFile.exists()) {
				sourceFile.delete();
			}
			if (b) {
				Log.e("targetFile", targetFile.getAbsolutePath() + "");
				downloadInfo.setTargetPath(targetFile.getAbsolutePath());
				// Saves the new path so later reads of this DownloadInfo point at the
				// encrypted copy.
				downloadManager.getmDownloadDao().update(downloadInfo);
				Log.e("downloadInfo", "getFileName--" + downloadInfo.getFileName() + "getTargetPath--" + downloadInfo.getTargetPath() + "sectionid" + downloadInfo.getSectionId());
			}
			return b;
		}
		return false;
	}
}
