/*
 * Holds one book's summary row as built by DownLoadFragment.getDownLoad: the counts and sizes of
 * its finished downloads, plus title, cover and section count; toString leaves out version.
 */
package com.garveto.jinyong.activity.download;

import com.garveto.jinyong.dao.BaseDao;

public class Download2 extends BaseDao {
    public int bookId;
    public String volumeTitle;
    public String coverImage;
    public int sectionCount;
    /**
     * Number of finished tasks found for this book.
     */
    public int downloadCount;
    public long totalFileSize;
    public int downloadFileSize;
    public int version;

    @Override
    public String toString() {
        return "Download2{" +
                "bookId=" + bookId +
                ", volumeTitle='" + volumeTitle + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", sectionCount=" + sectionCount +
                ", downloadCount=" + downloadCount +
                ", totalFileSize=" + totalFileSize +
                ", downloadFileSize=" + downloadFileSize +
                '}';
    }
}
