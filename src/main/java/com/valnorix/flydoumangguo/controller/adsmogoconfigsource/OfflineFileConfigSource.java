/*
 * Loads ad configuration from a bundled asset file named after the app id, picks one JSON section
 * by ad type and country, and stores the parsed result in the shared static cache, the config
 * center's data list and persisted storage. refreshConfig turns the asset stream into text with
 * convertStreamToString, then checks the interface, activity and config center again before
 * parsing. A missing asset ends the refresh with only a log line, and JSON or null failures while
 * parsing are logged and swallowed. This method never calls nextSource, so no later source runs
 * from here.
 */
package com.valnorix.flydoumangguo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.valnorix.flydoumangguo.adp.AdConfigHelper;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineFileConfigSource extends ConfigSourceBase {
  
  public OfflineFileConfigSource(FlydoumangguoConfigInterface configInterface) {
    super(configInterface);
  }

    /**
     * Reads every line and appends "\n" after each, so the text always ends with a newline. The
     * reader uses the platform default charset. The stream is closed in finally whatever happens,
     * and a failure while reading or closing returns null, even after a successful read.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        }
        catch (IOException e) {
            L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()", e);
            return null;
        }
        finally {
            try {
                is.close();
            }
            catch (IOException e) {
                L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()", e);
                return null;
            }
        }
        return sb.toString();
    }
  @Override
  public void refreshConfig() {
    try {
      L.v("AdsMOGO SDK", "read Offline File");
      if(configInterface == null) {
        L.i("AdsMOGO SDK", "FlydoumangguoConfigSourceOfflineFile refreshConfig adsMogoConfigInterface is null");
        return;
      }
      WeakReference<Activity> weakReference = configInterface.getActivityReference();
      if(weakReference == null) {
        L.e("AdsMOGO SDK", "weakReference is null");
        return;
      }
      Activity activity = weakReference.get();
      if(activity == null) {
        L.e("AdsMOGO SDK", "activity is null");
        return;
      }
      FlydoumangguoConfigCenter c = configInterface.getFlydoumangguoConfigCenter();
      if(c == null) {
        L.e("AdsMOGO SDK", "configCenter is null");
        return;
      }
       final String appid = c.getAppid();
       final int adType = c.getAdType();
      // The asset name is the app id plus ".config", so app id "abc" opens "abc.config". If the
      // asset is absent, open throws an IOException, which the outer catch logs as "No Offline
      // File".
      InputStream in = activity.getAssets().open(appid + ".config");
      String offlinePayloadString = convertStreamToString(in);
        if(configInterface == null) {
            L.i("AdsMOGO SDK",
                    "FlydoumangguoConfigSourceOfflineFile parseOfflineConfigurationString adsMogoConfigInterface is null");
            return ;
        }
        // The interface, activity and center are read and checked again after the file read,
        // because the weakly held activity can be cleared in the meantime. activityAfterRead is
        // the one passed to saveConfig.
        WeakReference<Activity> refAfterRead = configInterface.getActivityReference();
        if(refAfterRead == null) {
            L.e("AdsMOGO SDK", "weakReference is null");
            return ;
        }
        Activity activityAfterRead = refAfterRead.get();
        if(activityAfterRead == null) {
            L.e("AdsMOGO SDK", "activity is null");
            return ;
        }
        FlydoumangguoConfigCenter centerAfterRead = configInterface.getFlydoumangguoConfigCenter();
        if(centerAfterRead == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return ;
        }
      try {
        JSONObject configJson       = null;
        
        JSONObject myjson = new JSONObject(offlinePayloadString);
        // A null country makes equalsIgnoreCase throw, and the NullPointerException catch below
        // absorbs it.
        String country = centerAfterRead.getCountryCode();
        // Ad type 6 uses the fullscreen sections and every other type uses banner. Only "cn", in
        // any case, picks the _cn variant: type 6 with "CN" gives "fullscreen_cn", and type 1 with
        // "us" gives "banner_en". A missing key makes getJSONObject throw a JSONException.
        if(adType == 6) {
          if(country.equalsIgnoreCase("cn"))
          configJson = myjson.getJSONObject("fullscreen_cn");
          else
            configJson = myjson.getJSONObject("fullscreen_en");
          }
          else
          {
            if(country.equalsIgnoreCase("cn"))
            configJson = myjson.getJSONObject("banner_cn");
            else
              configJson = myjson.getJSONObject("banner_en");
          }
        
        if(!TextUtils.isEmpty(configJson.toString())){
          FlydoumangguoConfigData sqlData = AdConfigHelper.parseConfigData(configJson.toString(),country);
                    if(sqlData != null)
                    {
                      // The key is app id, ad type and country concatenated, so "abc", 6 and "cn"
                      // give "abc6cn". The RAM, ROM and service sources use the same form.
                      FlydoumangguoConfigCenter.configCache.put(appid+adType+country, sqlData);
                      centerAfterRead.adsMogoConfigDataList.addConfigData(sqlData);
                    }
          // This runs even when parseConfigData returned null, so the raw section JSON is
          // persisted whether or not it parsed.
          AdConfigHelper.saveConfig(activityAfterRead, appid, "" + adType,country,configJson.toString());
        }
      }
      catch (JSONException e) {
        L.e("AdsMOGO SDK", "Unable to parse response from JSON. This may or may not be fatal.", e);
      }
      catch (NullPointerException e) {
        L.e("AdsMOGO SDK", "Unable to parse response from JSON. This may or may not be fatal.", e);
      }      
    }
    catch (IOException e) {
      L.v("AdsMOGO SDK", "No Offline File");
    }
  }
}
