/*
 * Public fields set directly; isFree and hasPurchased are plain booleans and default to false.
 */
package com.garveto.jinyong.dao;

/**
 * DB row of Section, with the local path of its download as url.
 */
public class Section {
    public int bookId, sectionId, fileSize, price, length, sectionNumber;
    public String sectionTitle, descriptor, url;
    public boolean isFree, hasPurchased;
}
