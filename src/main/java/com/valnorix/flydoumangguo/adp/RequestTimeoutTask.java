/*
 * Timer task that, when it fires, calls requestTimeOut on the adapter it was built with.
 */
package com.valnorix.flydoumangguo.adp;

import java.util.TimerTask;

final class RequestTimeoutTask
  extends TimerTask
{
  private FlydoumangguoAdapter adapter;
  
  RequestTimeoutTask(FlydoumangguoAdapter adapter) {
    this.adapter = adapter;
  }
  
  @Override
  public final void run() {
    this.adapter.requestTimeOut();
  }
}
