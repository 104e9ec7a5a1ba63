/*
 * Public fields only; price, fullPrice, discount and duration are plain ints.
 */
package com.garveto.jinyong.dao;

/**
 * DB row of Level: a VIP level.
 */
public class Level {
    public int levelId, levelOrder, price, fullPrice, discount, duration;
    public String title, descriptor;
}
