/*
 * Fetches configuration from the remote service through ServiceConfigFetcher, passing a timestamp
 * taken from the config already in the center's list. The fetched data is cached under the shared
 * key and then either replaces the listed config or is added to it. A null fetch falls back to the
 * next source only while the list is still empty.
 */
package com.valnorix.flydoumangguo.controller.adsmogoconfigsource.sources;

import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.ConfigSourceBase;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigData;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.ServiceConfigFetcher;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Extra;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtil;
import com.valnorix.flydoumangguo.util.L;

public final class ServiceConfigSource extends ConfigSourceBase {
  
  public ServiceConfigSource(FlydoumangguoConfigInterface configInterface) {
    super(configInterface);
  }

  @Override
  public void refreshConfig() {
    if (configInterface == null) {
      L.i("AdsMOGO SDK", "FlydoumangguoConfigServiceSource refreshConfig adsMogoConfigInterface is null");
      return;
    }
    FlydoumangguoConfigCenter c = configInterface.getFlydoumangguoConfigCenter();
    if(c == null) {
      L.e("AdsMOGO SDK", "configCenter is null");
      return;
    }
    if(c.adsMogoConfigDataList == null) {
      L.i("AdsMOGO SDK", "FlydoumangguoConfigServiceSource refreshConfig configList is null");
      return;
    }
    // An empty list, or a config with no Extra, sends "" as the timestamp.
    String timestamp = "";
    if(c.adsMogoConfigDataList.size() > 0) {
                FlydoumangguoConfigData config = c.adsMogoConfigDataList.getConfigData(false);
                Extra extra = config.getExtra();
                if (extra != null)
                  timestamp = extra.timestamp;
    }
        // Ad type 32 always sends "0", whatever timestamp the stored config carries.
        if(c.getAdType() == 32)
            timestamp = "0";
            
    L.i("AdsMOGO SDK", "Config timeStamp is :"
        + timestamp);
    ServiceConfigFetcher fetcher = new ServiceConfigFetcher(configInterface, timestamp);
    FlydoumangguoConfigData configData = fetcher.fetchConfig();
    if(configData != null) {
      L.i("AdsMOGO SDK", "FlydoumangguoConfigCallService configData is not null");
       final String appid = c.getAppid();
        final int adType = c.getAdType();
        final String country = c.getCountryCode();
      FlydoumangguoConfigCenter.configCache.put(appid+adType+country, configData);
      // The replace path needs ad type 32, splashWaitingForService still set (CancelTimerTask
      // clears it after one second), and a non-empty list. Any other case appends the fetched
      // data.
      if(c.getAdType() == 32 && FlydoumangguoUtil.splashWaitingForService && c.adsMogoConfigDataList.size() !=0 )  {
        L.d("AdsMOGO SDK", "splash getinfo the service");
        c.adsMogoConfigDataList.updateConfigData(configData);
      }else
      {
        L.d("AdsMOGO SDK", "splash getinfo the rom");
      c.adsMogoConfigDataList.addConfigData(configData);
      }
    }
       else {
            L.i("AdsMOGO SDK", "FlydoumangguoConfigCallService configData is null");
          // Falls back only when no earlier source has put anything in the list.
          if(c.adsMogoConfigDataList.size() <= 0)
            nextSource.refreshConfig();
        }
  }
}
