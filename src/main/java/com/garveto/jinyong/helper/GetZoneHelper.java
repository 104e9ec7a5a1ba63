/*
 * Removes every plus sign and then the surrounding spaces, so " +86 " becomes "86"; null gives "".
 */
package com.garveto.jinyong.helper;

/**
 * The zone code on the zone button ("+86") as the backend takes it ("86").
 */
public class GetZoneHelper {

    public static String getZone(String zone) {
        return zone == null ? "" : zone.replace("+", "").trim();
    }
}
