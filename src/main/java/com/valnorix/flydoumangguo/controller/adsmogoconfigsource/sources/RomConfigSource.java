/*
 * Loads configuration persisted through AdConfigHelper for the current app id, ad type and
 * country. On a miss it sets hasRomConfig to false and calls the next source right away. On a hit
 * it sets the flag, adds the data to the center's list, caches it under the shared key, and
 * schedules RomRefreshRunnable so the next source is refreshed from the scheduler rather than
 * inside this call. For ad type 32 it also starts a one-second CancelTimerTask, which ends the
 * window during which ServiceConfigSource replaces config instead of adding it.
 */
package com.valnorix.flydoumangguo.controller.adsmogoconfigsource.sources;

import android.app.Activity;

import com.valnorix.flydoumangguo.adp.AdConfigHelper;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.ConfigSourceBase;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigData;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.util.AdScheduler;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtil;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class RomConfigSource extends ConfigSourceBase {
    /**
     * Package-private because CancelTimerTask cancels this timer from inside its run method.
     */
    Timer timer = new Timer();
    
    private TimerTask cancelTask = null;

    public RomConfigSource(FlydoumangguoConfigInterface configInterface) {
        super(configInterface);
    }

    @Override
    public void refreshConfig() {
        if (configInterface == null) {
            L.i("AdsMOGO SDK", "FlydoumangguoConfigRomSourceFast refreshConfig adsMogoConfigInterface is null");
            return;
        }
        FlydoumangguoConfigCenter c = configInterface.getFlydoumangguoConfigCenter();
        if (c == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }
        if (c.adsMogoConfigDataList == null) {
            L.i("AdsMOGO SDK", "FlydoumangguoConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
            return;
        }
        WeakReference<Activity> weakReference = configInterface.getActivityReference();
        if (weakReference == null) {
            L.e("AdsMOGO SDK", "weakReference is null");
            return;
        }
        Activity activity = weakReference.get();
        if (activity == null) {
            L.i("AdsMOGO SDK", "FlydoumangguoConfigRomSourceFast refreshConfig adsMogoLayout is null");
            return;
        }
        final String appid = c.getAppid();
        final int adType = c.getAdType();
        final String country = c.getCountryCode();
        // The ad type is passed as text, so 32 becomes "32".
        FlydoumangguoConfigData rom = AdConfigHelper.loadConfig(activity, appid, "" + adType,country);
        if (rom == null) {
            L.i("AdsMOGO SDK", "rom is null");
            FlydoumangguoUtil.hasRomConfig = false;
            if (nextSource != null) {
                nextSource.refreshConfig();
            }
        }
        else {
             FlydoumangguoUtil.hasRomConfig = true;  // config exists
             // Only ad type 32 starts the one-second window. Other types leave
             // splashWaitingForService untouched here.
             if(c.getAdType() == 32) {//开屏判断
               cancelTask = new CancelTimerTask(this);
                 // After 1000 ms the task sets splashWaitingForService to false and cancels this
                 // timer.
                 timer.schedule(cancelTask, 1000L);//1秒过期
              }
            L.i("AdsMOGO SDK", "rom not is null");
            // The stored data is in the list before the scheduled refresh runs, so the next source
            // can read its Extra timestamp.
            c.adsMogoConfigDataList.addConfigData(rom);
          FlydoumangguoConfigCenter.configCache.put(appid+adType+country, rom);
            AdScheduler scheduler = configInterface.getScheduler();
            if (scheduler != null) {
              // A delay of 0 seconds runs the next source as soon as the scheduler takes the task.
              // When no scheduler exists, the chain stops here.
              scheduler.schedule(new RomRefreshRunnable(this), 0L,
              TimeUnit.SECONDS);
            }
        }
    }
    
}
