/*
 * Public fields only, filled and read directly by callers, with no getters or checks.
 */
package com.garveto.jinyong.dao;

/**
 * DB row of Account2: the logged-in account.
 */
public class Account {
    public int userId, levelId, balance;
    public String token, account_type, username, nickname, email, head, expired_at, phone, zone;
}
