/*
 * A plain bean for one downloaded section. It is Serializable so it can travel in an Intent extra
 * or Bundle between screens. Each field has a getter and setter that read and write it unchanged.
 */
package com.garveto.jinyong.activity.download;

import java.io.Serializable;

/**
 * A downloaded section, as the Download tab hands it to the book's download page.
 */
public class DownloadSection implements Serializable {

    /**
     * The unit of filesize is whatever the code filling the bean uses; nothing here converts it.
     */
    private int filesize;
    private String sectionTitle;
    private int sectionId;
    private int sectionNumber;
    private boolean isfree;

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public boolean isfree() {
        return isfree;
    }

    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }
}
