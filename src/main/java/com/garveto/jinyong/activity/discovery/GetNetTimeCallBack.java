package com.garveto.jinyong.activity.discovery;

/**
 * Receives the current time in the millisecond scale used by TimeHelper.timeToMillis.
 */
public interface GetNetTimeCallBack {
  void setTime(long currentTime);
}
