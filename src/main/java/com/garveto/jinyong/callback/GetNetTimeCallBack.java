/*
 * Callback that receives a fetched current time as a long.
 */
package com.garveto.jinyong.callback;

public interface GetNetTimeCallBack {
  void setTime(long currentTime);
}
