/*
 * Serializable reply with its text and time, the account that wrote it, and reply_to_whom, the
 * account being answered; both accounts use the nested Account type.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;

/**
 * A reply to a comment.
 */
public class ReplyTo implements Serializable {

    private int id;
    private String content;
    private String created_at;
    private Account account;
    /**
     * Kept apart from account, so a reply names both its writer and the person it answers.
     */
    private Account reply_to_whom;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Account getAccount() {
        return account;
    }

    public Account getReply_to_whom() {
        return reply_to_whom;
    }

    /**
     * Same fields as CommentsTo.Account, but a separate type, so the two can't be swapped.
     */
    public static class Account implements Serializable {
        private int id;
        private String nickname;
        private String head;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHead() {
            return head;
        }
    }
}
