/*
 * Timer task that, when it fires, calls onStaleDatedTimeOut on the adapter it was built with.
 */
package com.valnorix.flydoumangguo.adp;

import java.util.TimerTask;

final class StaleDatedTimeoutTask
  extends TimerTask
{
  private FlydoumangguoAdapter adapter;
  
  StaleDatedTimeoutTask(FlydoumangguoAdapter adapter) {
    this.adapter = adapter;
  }
  
  @Override
  public final void run() {
    this.adapter.onStaleDatedTimeOut();
  }
}
