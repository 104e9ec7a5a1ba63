package com.garveto.jinyong.helper;

import android.content.Context;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadInfoDao;
import com.lzy.okhttpserver.download.DownloadManager;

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
        // True when any task for the section is in state 4. Stops at the first match.
        boolean isDown = false;
        List<DownloadInfo> downloadList = DownloadManager.getInstance(context).getAllTask();
        for (DownloadInfo info : downloadList)
        {
            if(info.getSectionId() == sectionId && info.getState() == 4){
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
		// Returns "" when no record for the section has state 4. Reads the DAO's stored records,
		// not DownloadManager's task list.
		String FileName = "";
		DownloadInfoDao downloadInfoDao = new DownloadInfoDao(context);
		List<DownloadInfo> list = Collections.synchronizedList(new ArrayList<DownloadInfo>());
		list = downloadInfoDao.queryForAll();
        for (DownloadInfo info : list)
        {
            if(info.getSectionId() == sectionId && info.getState() == 4){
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
	

}
