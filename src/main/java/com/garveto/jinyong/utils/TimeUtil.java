/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a display string relative to now. The form ranges
 * from a full date for earlier years, through month and day, day-before-yesterday and yesterday,
 * down to a clock time or minutes ago.
 */
package com.garveto.jinyong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getTimeGap(String oTime) {

        long now = System.currentTimeMillis();

        // The same pattern formats now and parses oTime, so both strings split into matching year,
        // month, day, hour and minute fields below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nTime = simpleDateFormat.format(now);//yyyy-MM-dd HH:mm:ss
        try {
            Date date = simpleDateFormat.parse(oTime);
            long oldTime = date.getTime();
            // Times in the future come back unchanged. A parse failure is only logged, and the
            // splitting below still runs on oTime.
            if (now-oldTime<0){

                return oTime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String[] nArray = nTime.split(" ");
        String[] nData = nArray[0].split("-");
        String[] nHour = nArray[1].split(":");
        //当前时间
        int nY = Integer.parseInt(nData[0]);
        int nM = Integer.parseInt(nData[1]);
        int nD = Integer.parseInt(nData[2]);
        int nH = Integer.parseInt(nHour[0]);
        int nMin = Integer.parseInt(nHour[1]);
        //获取到需要转化的时间
        String[] oArray = oTime.split(" ");
        String[] oData = oArray[0].split("-");
        String[] oHour = oArray[1].split(":");
        int oY = Integer.parseInt(oData[0]);
        int oM = Integer.parseInt(oData[1]);
        int oD = Integer.parseInt(oData[2]);
        int oH = Integer.parseInt(oHour[0]);
        int oMin = Integer.parseInt(oHour[1]);
        //获取各项时间差
        int y2 = nY - oY;
        int m2 = nM - oM;
        int d2 = nD - oD;
        int h2 = nH - oH;
        int min2 = nMin - oMin;
        // The checks run in the order year, month, day, hour; substring(11, 16) is the HH:mm part.
        // On the same day with now at 14:40, a time of 14:05 gives h2 = 0 and "35分钟前", while 13:55
        // gives h2 = 1 and just "13:55".
        if (y2 >= 1) {
            oTime = oY + "年" + oM + "月" + oD + "日 " + oTime.substring(11, 16);
        } else if (m2 >= 1) {
            oTime = oM + "月" + oD + "日 " + oTime.substring(11, 16);
        } else if (d2 > 2) {
            oTime = oM + "月" + oD + "日 " + oTime.substring(11, 16);
        } else if (d2 > 1) {
            oTime = "前天" + " " + oTime.substring(11, 16);
        } else if (d2 == 1) {
            oTime = "昨天" + " " + oTime.substring(11, 16);
        } else if (h2 >= 1) {
            oTime = oTime.substring(11, 16);
        } else {
            oTime = min2 + "分钟前";
        }

        return oTime;
    }
}
