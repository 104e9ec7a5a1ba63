/*
 * Holds the parameters of a WeChat pay order as strings, all private and read-only through
 * getters.
 */
package com.garveto.jinyong.dao;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat pay order from the backend.
 */
public class WxOrder {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    @SerializedName("package")
    private String packageX;
    private String sign;
    private String out_trade_no;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    /**
     * The timestamp stays a string, as received.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
