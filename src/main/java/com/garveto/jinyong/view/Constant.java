/*
 * Values shared across screens. A preference written under one of these keys is found only by code
 * that reads it with the same constant.
 */
package com.garveto.jinyong.view;

import android.Manifest;

/**
 * Names shared by screens: preference keys, SMS code types and permissions.
 */
public class Constant {

    /** Preferences file of the DM subscription and its key: the expiry date. */
    public static final String DM_SUBSCRIPTION_STATUS = "dm_subscription_status";
    public static final String SUBSCRIPTION_STATUS = "subscription_status";

    /** sms_type of POST /account/request_code. */
    public static final String SMS_TYPE_SIGN_UP = "sign_up";
    public static final String SMS_TYPE_RESET_PASSWORD = "reset_password";
    public static final String SMS_TYPE_UPDATE_PHONE = "update_phone";

    /**
     * Both storage permissions, for checking or requesting them together.
     */
    public static final String[] STORAGES_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
}
