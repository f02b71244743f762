/*
 * Serves configuration from the static in-memory cache when an entry matches the current app id,
 * ad type and country. Otherwise it hands the refresh on to the next source.
 */
package com.valnorix.flydoumangguo.controller.adsmogoconfigsource.sources;

import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.ConfigSourceBase;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigData;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.util.L;

public final class RamConfigSource extends ConfigSourceBase {
  public RamConfigSource(FlydoumangguoConfigInterface configInterface) {
    super(configInterface);
  }

  @Override
  public void refreshConfig() {
    if (configInterface == null) {
      L.i("AdsMOGO SDK",
          "FlydoumangguoConfigRamSourceFast refreshConfig adsMogoLayout is null");
      return;
    }
    FlydoumangguoConfigCenter c = configInterface.getFlydoumangguoConfigCenter();
    if (c == null) {
      L.e("AdsMOGO SDK", "configCenter is null");
      return;
    }
    FlydoumangguoConfigData ram = null;
    // The lookup is skipped entirely when the cache is empty, so ram stays null and the chain
    // continues.
    if (FlydoumangguoConfigCenter.configCache.size() > 0) {
      L.i("AdsMOGO SDK", "ramConfig size > 0");
      final String appid = c.getAppid();
      final int adType = c.getAdType();
      final String country = c.getCountryCode();
      // The key has the same form that other sources write, e.g. "abc" + 32 + "cn" gives
      // "abc32cn".
      ram = FlydoumangguoConfigCenter.configCache.get(appid + adType+ country);
    }
    if(ram == null) {
      L.i("AdsMOGO SDK", "ram is null");
      if (nextSource != null) {
        nextSource.refreshConfig();
      }
    }
    else {
      L.i("AdsMOGO SDK", "ram is not null");
      if(c.adsMogoConfigDataList != null) {
        c.adsMogoConfigDataList.addConfigData(ram);
        // Once a hit has been added, clearing nextSource means later refreshes on this instance
        // never go further down the chain. If the data list is null, nothing is added and
        // nextSource is kept.
        nextSource = null;
      }
    }
  }
}
