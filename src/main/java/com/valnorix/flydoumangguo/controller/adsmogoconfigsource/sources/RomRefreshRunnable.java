/*
 * RomConfigSource schedules this after it finds stored config. When run, it refreshes the owner's
 * next source, if any, read at run time.
 */
package com.valnorix.flydoumangguo.controller.adsmogoconfigsource.sources;

import com.valnorix.flydoumangguo.util.L;

final class RomRefreshRunnable implements Runnable {
  private RomConfigSource owner;
  public RomRefreshRunnable(RomConfigSource owner) {
    this.owner = owner;
  }
  @Override
  public void run() {
    L.i("AdsMOGO SDK", "Runnable call service");
    if (owner.nextSource != null) {
        owner.nextSource.refreshConfig();
    }
  }
}
