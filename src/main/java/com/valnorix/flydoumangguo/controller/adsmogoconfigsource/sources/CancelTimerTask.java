/*
 * Timer task that clears the shared splashWaitingForService flag and then cancels its owner's
 * whole timer.
 */
package com.valnorix.flydoumangguo.controller.adsmogoconfigsource.sources;

import com.valnorix.flydoumangguo.util.FlydoumangguoUtil;

import java.util.TimerTask;

final class CancelTimerTask extends TimerTask {
  private RomConfigSource owner;
  CancelTimerTask(RomConfigSource owner) {
    this.owner = owner;
  }
  @Override
  public void run() {
     FlydoumangguoUtil.splashWaitingForService = false;
     owner.timer.cancel();
  }
}
