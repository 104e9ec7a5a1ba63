package com.garveto.jinyong.to;

/**
 * A section of the live program with its time slot: a schedule entry, under the name the live
 * player's classes use.
 */
public class LiveSchedulesTo extends SchedulesTo {
}
