/*
 * Formats strings for display: Base64, byte sizes, minute:second times, money amounts and
 * uppercase MD5 hex digests.
 */
package com.garveto.jinyong.helper;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 与String相关的帮助类
 */
public class StringHelper {

    /**
     * Base64编码，不换行
     */
    public static String getBASE64(String value) {
        try {
            // getBytes uses the platform default charset; any exception, such as a null value,
            // yields an empty string.
            return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * byte(字节) 转换 KB
     */
    public static String format2KiB(long value) {
        // Divides by 1024: 1536 bytes gives 1.50KB, rounded to two decimals.
        return String.format("%.2fKB", value / 1024d);
    }

    /**
     * byte(字节) 转换 MB
     */
    public static String format2MiB(long value) {
        return String.format("%.2fMB", value / (1024d * 1024));
    }

    /**
     * byte(字节) 转换 GB
     */
    public static String format2GiB(long value) {
        return String.format("%.2fGB", value / (1024d * 1024 * 1024));
    }

    public static String formatTime(long value){
        // value is in seconds and minutes are not capped: 125 gives 02:05 and 3600 gives 60:00.
        return String.format("%02d:%02d",value/60,value%60);
    }
    public static String formatMoney(double value){
        return String.format("￥%,.2f",value);
    }
    public static String formatMoney2(double value){
        // Takes the amount in hundredths: 123456 gives 1,234.56, with separators from the default
        // locale.
        return String.format("%,.2f",value/100);
    }
    /**
     * 获取md5摘要（大写十六进制）
     */
    public static final String formatMD5(String sourceStr) {
        String result = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        result = "";
        try {
            byte[] source = sourceStr.getBytes();

            // create MD5 digest
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // input source bytes
            messageDigest.update(source);

            // get digest
            byte[] cipherByte = messageDigest.digest();// return byte array
            char[] cipherChar = new char[2 * cipherByte.length];

            for (int i = 0,k=0; i < cipherByte.length; i++) {
                byte cipherNum = cipherByte[i];
                // The byte is sign-extended to int, but masking with 0xf after the shift keeps the
                // high nibble: -93 (0xA3) yields 'A' then '3', so 16 digest bytes become 32
                // characters.
                cipherChar[k++] = hexDigits[cipherNum >>> 4 & 0xf];
                cipherChar[k++] = hexDigits[cipherNum & 0xf];
            }

            result = new String(cipherChar);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure yields null, not the empty string set earlier.
            result = null;
        }
        return result;
    }
}
