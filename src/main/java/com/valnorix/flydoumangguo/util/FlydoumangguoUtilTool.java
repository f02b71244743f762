/*
 * Keeps a per-device, per-name hourly mark in SharedPreferences and mirrors it as an empty file on
 * external storage, then compares it with the current hour to report whether a new day or a new
 * hour has begun. resolveMarkStatus reads the preferences copy first and, when it is empty, falls
 * back to resolveSdcardMark, which rebuilds the preference from the single file kept under the
 * MOGO_AUDIANCE directory; both paths use writeMarkFile to keep that file in step. Both copies
 * hold a mark of the form prefName + "Delimiter" + an eight-digit yyMMddHH stamp from
 * getHourStamp, so the file name itself is the data. The rest of the class is standalone helpers:
 * a lookup from a numeric type to adapter class names, MD5 hex digests, WebView zoom hiding,
 * starting UpdateService for a download, asset and APK reading, and a JSON key check.
 */
package com.valnorix.flydoumangguo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.valnorix.flydoumangguo.controller.service.UpdateService;
import com.valnorix.flydoumangguo.model.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the mark state it manages lives entirely in
 * SharedPreferences and on external storage rather than in memory.
 */
public class FlydoumangguoUtilTool {
	static {
		new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/.Syztem/");
	}
	
	// Returns 2 for a new day, 3 for a new hour of the same day, 0 if already marked, 1 otherwise
	public synchronized static int resolveMarkStatus(Context context, String markName){
		// Stays 1 when the stored day is later than today, so a clock moved backwards rewrites the
		// mark without reporting a new period.
		int flag = 1;
		// Builds one preferences file per mark name and device, with colons stripped from the
		// identifier. The same string names the storage subdirectory, so both copies of a mark
		// share a key.
		String prefName = GetUserInfo.getPackageName(context) + markName + GetUserInfo.getIDByMAC(context).replaceAll(":", "");
		SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// An empty string here means this preferences file has never held a mark, which is the
		// only case that consults external storage.
		String mark = sp.getString("mark", "");
		
		if(TextUtils.isEmpty(mark)){
			flag = resolveSdcardMark(prefName, edit);
		}else{
			// The mark splits into the prefName part at index 0 and the yyMMddHH stamp at index 1.
			// Only these two parts are read.
			String[] strs = mark.split("Delimiter");
			
			// Splits the stored stamp into its yyMMdd day part and its two-digit hour; a six-digit
			// day fits easily in an int, so numeric comparison orders days correctly within one
			// century.
			int oldTime = Integer.parseInt(strs[1].substring(0, strs[1].length() - 2));
			int oldNumNo = Integer.parseInt(strs[1].substring(strs[1].length() - 2, strs[1].length()));
			
			// The current stamp is split the same way so day and hour compare field by field. For
			// example, a stored hour of 09 and a current hour of 14 on the same day takes the
			// branch that returns 3.
			String timestamp = getHourStamp();
			int todayTime = Integer.parseInt(timestamp.substring(0, timestamp.length() - 2));
			int todayNumNo = Integer.parseInt(timestamp.substring(timestamp.length() - 2, timestamp.length()));
			
			
			if(todayTime < oldTime){
				// Keeps the stored prefix and swaps in the current stamp. The preference is
				// committed before the file is written, so the preference leads if the file write
				// fails.
				timestamp = strs[0] + "Delimiter" + timestamp;
				edit.putString("mark", timestamp);
				edit.commit();
				
				writeMarkFile(prefName, timestamp);
			}else if(todayTime > oldTime){
				// A later day wins regardless of hour: a stored 23 followed by today's 00 still
				// counts as a new day and returns 2.
				timestamp = strs[0] + "Delimiter" + timestamp;
				edit.putString("mark", timestamp);
				edit.commit();
				
				writeMarkFile(prefName, timestamp);
				
				flag = 2;
			}else{
				// Reached only when the day is unchanged. A later hour refreshes both copies and
				// returns 3, while an equal or earlier hour returns 0 without touching the
				// preference.
				if(todayNumNo > oldNumNo){
					timestamp = strs[0] + "Delimiter" + timestamp;
					edit.putString("mark", timestamp);
					edit.commit();
					
					writeMarkFile(prefName, timestamp);
					
					flag = 3;
				}else{
					// An exact match of the full stamp re-writes the storage file from the
					// unchanged mark, which recreates it if it was removed. A stored hour later
					// than now on the same day leaves both copies as they are; both paths return
					// 0.
					if(Integer.parseInt(strs[1]) == Integer.parseInt(timestamp)){
						writeMarkFile(prefName, mark);
						flag = 0;
					}else{
						flag = 0;
					}
				}
			}
		}
		return flag;
	}
	
	
	
	/**
	 * Seeds the preference when it is empty. With no storage path or no usable directory it stores
	 * a fresh mark for the current hour and returns 1; only an existing single mark file can yield
	 * 2, 3 or 0.
	 */
	private static int resolveSdcardMark(String prefName, Editor edit) {		
		int flag = 1;
		String sDcardPath = GetUserInfo.getSDcardPath();
		if (!TextUtils.isEmpty(sDcardPath)) {
			// All marks share this root directory on external storage, with one subdirectory per
			// prefName below it.
			String mogoAudiance = sDcardPath + "/" + "MOGO_AUDIANCE";
			File file = new File(mogoAudiance);
			// A missing root means no mark has ever been mirrored, so the root, the subdirectory
			// and an empty file named after the new mark are all created before the preference is
			// stored.
			if (!file.exists()) {
				file.mkdir();
				String todayMarkDir = mogoAudiance + "/" + prefName;
				File todayMarkDirFile = new File(todayMarkDir);
				todayMarkDirFile.mkdir();
				
				// The mark file has no content; its name carries prefName and the stamp, and is
				// what the single-file branch below parses back.
				String todayMarkFilePath = todayMarkDir + "/" + prefName + "Delimiter" + getHourStamp();
				File todayMarkFileFile = new File(todayMarkFilePath);
				try {
					todayMarkFileFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The preference is written even if the file creation above failed and was only
				// logged.
				edit.putString("mark", prefName + "Delimiter" + getHourStamp());
				edit.commit();
			} else {
				// The root exists but this prefName may not have a subdirectory yet, handled the
				// same way as a missing root.
				String mogoTodayMarkDir = mogoAudiance + "/" + prefName;
				File mogoTodayMarkDirFile = new File(mogoTodayMarkDir);
				if (!mogoTodayMarkDirFile.exists()) {
					mogoTodayMarkDirFile.mkdir();
					
					String todayMarkFilePath = mogoTodayMarkDir + "/" + prefName + "Delimiter" + getHourStamp();
					File todayMarkFileFile = new File(todayMarkFilePath);
					try {
						todayMarkFileFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					edit.putString("mark", prefName + "Delimiter" + getHourStamp());
					edit.commit();
				} else {
					// An existing subdirectory is expected to hold exactly one mark file, since
					// writeMarkFile clears it before each write.
					File[] files = mogoTodayMarkDirFile.listFiles();
					// An empty subdirectory has nothing to compare against, so a fresh mark is
					// stored in both places and 1 is returned.
					if (files.length == 0) {
						String newMarkName = prefName + "Delimiter" + getHourStamp();
						edit.putString("mark", newMarkName);
						edit.commit();
						writeMarkFile(prefName ,newMarkName);
					} else {
						// More than one file makes the state ambiguous, so no file is trusted;
						// writeMarkFile clears the directory and leaves a single fresh mark.
						if (files.length > 1) {
							String newMarkName = prefName + "Delimiter" + getHourStamp();

							edit.putString("mark", newMarkName);
							edit.commit();
							writeMarkFile(prefName ,newMarkName);
						} else {
							// The single file's name is parsed exactly as resolveMarkStatus parses
							// the preference, and the comparison follows the same day-then-hour
							// order.
							String fileName = files[0].getName();
							
							String[] strs = fileName.split("Delimiter");
							
							int oldTime = Integer.parseInt(strs[1].substring(0, strs[1].length() - 2));
							int oldNumNo = Integer.parseInt(strs[1].substring(strs[1].length() - 2, strs[1].length()));
							
							String timestamp = getHourStamp();
							int todayTime = Integer.parseInt(timestamp.substring(0, timestamp.length() - 2));
							int todayNumNo = Integer.parseInt(timestamp.substring(timestamp.length() - 2, timestamp.length()));
							
							if (todayTime < oldTime) {
								// Prefix comes from the file name, so the restored preference
								// keeps the prefName stored on external storage.
								timestamp = strs[0] + "Delimiter" + timestamp;
								edit.putString("mark", timestamp);
								edit.commit();
								
								writeMarkFile(prefName ,timestamp);
							} else if(todayTime > oldTime){
								timestamp = strs[0] + "Delimiter" + timestamp;
								edit.putString("mark", timestamp);
								edit.commit();
								
								writeMarkFile(prefName ,timestamp);
								
								flag = 2;
							}else{
								if(todayNumNo > oldNumNo){
									timestamp = strs[0] + "Delimiter" + timestamp;
									edit.putString("mark", timestamp);
									edit.commit();
									
									writeMarkFile(prefName ,timestamp);
									
									flag = 3;
								}else{
									// With the same stamp, the file name is copied back into the
									// preference unchanged, so a preference cleared within the
									// same hour is restored and 0 is returned.
									if(Integer.parseInt(strs[1]) == Integer.parseInt(timestamp)){
										edit.putString("mark", fileName);
										edit.commit();
										
										flag = 0;
									}else{
										flag = 0;
									}
								}
							}
						}
					}
				}

			}
		} else {
			// Without external storage only the preference holds the mark, and this first call
			// still returns 1.
			edit.putString("mark", prefName + "Delimiter" + getHourStamp());
			edit.commit();
		}
		return flag;
	}
	
	
	
	/**
	 * Maps a numeric platform type to adapter class names for banner, interstitial, video and
	 * splash slots, returned as strings in a new PlatformInfo. Fields a case leaves unset keep
	 * whatever a freshly constructed PlatformInfo holds, and an unknown type returns such an
	 * object with nothing set.
	 */
	public static PlatformInfo getPlatformInfo(int type) {
		L.i("AdsMOGO SDK", "getPlatformInfo type:" + type);
		PlatformInfo pi = new PlatformInfo();
		// In most cases a type value of 0 comes with only an SDK class name, 1 with only an API
		// class name, and 2 with both, while the Flag fields are set separately per case.
		switch (type) {
		case 1:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GoogleServiceAdMobAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GoogleServiceInterstitialAdMobAdapter";
			pi.interstitialFlag = 1;
			break;
		case 7:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GreystripeAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GreystripeInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		// These five types share one mapping that covers banner, interstitial, video and splash;
		// the video API slot reuses the interstitial API class.
		case 9:
		case 45:
		case 27:
		case 48:
		case 54:
			pi.bannerType = 1;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.PublicCustomAdapter";
			pi.bannerSdkAdapter = "";
			pi.interstitialType = 1;
			pi.interstitialApiAdapter = "com.valnorix.flydoumangguo.adp.a2.PublicCustomInterstitialAdapter";
			pi.interstitialSdkAdapter = "";
			pi.videoType = 1;
			pi.videoApiAdapter = "com.valnorix.flydoumangguo.adp.a2.PublicCustomInterstitialAdapter";
			pi.videoSdkAdapter = "";
			pi.interstitialFlag = 1;
			pi.videoFlag=1;
			pi.splashType=1;
			pi.splashApiAdapter="com.valnorix.flydoumangguo.adp.a2.PublicCustomAdapter";
			pi.splashSdkAdapter="";
			break;
		case 18:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.InmobiSdkAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.InmobiInterstitialSdkAdapter";
			pi.interstitialFlag = 1;
			break;
		case 24:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.YoumiAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.YoumiInterstitialAdapter";
			pi.interstitialFlag = 0;
			break;
		case 33:
			pi.bannerType = 2;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.AXdXwXoApiAdapter";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdwoAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdwoInterstitialAdapter";
			pi.interstitialFlag = 1;
			pi.splashType=0;
			pi.splashApiAdapter="";
			pi.splashSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.AdwoSplashAdapter";
			break;
		case 36:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AppMediaAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 21:
			pi.bannerType = 2;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.AXdXCXhXiXnXaApiAdapter";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdChinaAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdChinaInterstitalAdapter";
			pi.interstitialFlag = 1;
			pi.videoType=0;
			pi.videoApiAdapter="";
			pi.videoSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.AdChinaInterstitalAdapter";
			pi.videoFlag=1;
			pi.splashType=0;
			pi.splashApiAdapter="";
			pi.splashSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.AdChinaSplashAdapter";
			
			break;
		case 12:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MdotMAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 62:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.UmengWWWAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 39:
			pi.bannerType = 1;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.api.AnMobAPIAdapter";
			pi.bannerSdkAdapter = "";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			pi.interstitialFlag = 0;
			break;
		case 47:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.ZhidianAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;

		case 59:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AllYesAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 22:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.WiyunAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;

		case 67:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.JuDianAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;

		case 26:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.SmartMADAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.SmartMADInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;

		case 29:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.DomobAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.DomobInterstitialAdapter";
			pi.interstitialFlag = 1;
			pi.splashType=0;
			pi.splashApiAdapter="";
			pi.splashSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.DomobSplashAdapter";
			break;

		case 44:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.BaiduJsonAdapter";
			pi.interstitialType = 2;
			pi.interstitialApiAdapter = "com.valnorix.flydoumangguo.adp.a2.BaiDuInterstitialApiAdapter";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.BaiduInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		case 35:
			pi.bannerType = 1;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.SXmXaXaXtXoAdapter";
			pi.bannerSdkAdapter = "";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;

		case 63:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MidiAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;

		case 80:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.PingCooAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.PingCooInterstitialAdapter";
			pi.interstitialFlag = 0;
			break;
		case 50:
			pi.bannerType=2;
			pi.bannerApiAdapter="com.valnorix.flydoumangguo.adp.a2.FXrXaXcXtXaXlAdapter";
			pi.bannerSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.FractalSDKAdapter";
			pi.interstitialType=0;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.FractalInterstitialSDKAdapter";
			pi.interstitialFlag=0;
			break;
		case 81:
			// Types 81 to 83 set type 3 with empty class names in both slots, so this method gives
			// no adapter class for them.
			pi.bannerType=3;
			pi.bannerApiAdapter="";
			pi.bannerSdkAdapter="";
			pi.interstitialType=3;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="";
			pi.interstitialFlag=1;
			break;
		case 82:
			pi.bannerType=3;
			pi.bannerApiAdapter="";
			pi.bannerSdkAdapter="";
			pi.interstitialType=3;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="";
			pi.interstitialFlag=1;
			break;
		case 83:
			pi.bannerType=3;
			pi.bannerApiAdapter="";
			pi.bannerSdkAdapter="";
			pi.interstitialType=3;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="";
			pi.interstitialFlag=1;
			break;
		case 90:
			pi.bannerType = 2;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.MobFoxBannerApiAdapter";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MobFoxBannerAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MobFoxInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
			
		case 89:
			pi.bannerType=2;
			pi.bannerApiAdapter="com.valnorix.flydoumangguo.adp.a2.LeadboltAdapter";
			pi.bannerSdkAdapter="";
			pi.interstitialType=0;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="";
			break;
			
		case 91:
			pi.bannerType=2;
			pi.bannerApiAdapter="com.valnorix.flydoumangguo.adp.a2.MojivaAdapter";
			pi.bannerSdkAdapter="";
			pi.interstitialType=0;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="";
			break;
		case 114:
			pi.bannerType=0;
			pi.bannerApiAdapter="";
			pi.bannerSdkAdapter="";
			pi.interstitialType=0;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.AdWalkerInterstitialAdapter";
			pi.interstitialFlag=1;
			break;
		case 2000:
			pi.bannerType = 1;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.FlydoumangguoS2sAdapter";
			pi.bannerSdkAdapter = "";
			pi.interstitialType = 1;
			pi.interstitialApiAdapter = "com.valnorix.flydoumangguo.adp.a2.FlydoumangguoItlAdapter";
			pi.interstitialSdkAdapter = "";
			pi.interstitialFlag=1;
			break;
		case 74:
			pi.bannerType=0;
			pi.bannerApiAdapter="";
			pi.bannerSdkAdapter="";
			pi.interstitialType=0;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.ChartboostInterstitialAdapter";
			pi.interstitialFlag=1;
			break;
		case 75:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GuoMengAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GuoMengInterstitialAdapter";
			pi.interstitialFlag = 0;
			break;
		case 70:
			pi.bannerType = 1;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.AXdXfXoXnXiXcAdapter";
			pi.bannerSdkAdapter = "";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 40:
			pi.bannerType = 2;
			// Here the banner type is 2 but only the SDK name is filled, and the interstitial type
			// is 1 with both names empty.
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.IZPAdAdapter";
			pi.interstitialType = 1;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			pi.interstitialFlag = 1;
			break;
		case 60:
			pi.bannerType = 2;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.AXdXuXuAdapter";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdAduuAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdAduuInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		case 32:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AirAdAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 6:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MillennialAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MillennialInterstitialAdapter";
			pi.interstitialFlag = 0;
			break;
		case 104:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.OtomodAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.OtomodInterstitialAdapter";
			pi.interstitialFlag = 0;
			
			pi.splashType = 0;
			pi.splashApiAdapter = "";
			pi.splashSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.OtomodSplashAdapter";
			break;
		case 88:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MixInterstitialAdapter";
			pi.interstitialFlag = 0;
			break;
		case 69:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MomarkAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 85:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.LomarkAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.LomarkInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		case 79:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.PunchBoxAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.PunchBoxInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		case 107:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GuangDianTongAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GuangDianTongInterstitialAdapter";
			pi.interstitialFlag = 1;
			
			pi.splashType = 0;
			pi.splashApiAdapter="";
			pi.splashSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.GuangDianTongSplashAdapter";
			break;
		case 23:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.WoobooAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.WoobooInterstitialAdapter";
			pi.interstitialFlag = 0;
			break;
		case 30:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.VponCNAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.VponCNInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		case 34:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.LSenseAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.LSenseInterstitialAdapter";
			pi.interstitialFlag = 0;
			break;
		case 56:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.WeiQianAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.WeiQianInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		case 28:
			pi.bannerType=0;
			pi.bannerApiAdapter="";
			pi.bannerSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.AdTouchAdapter";
			pi.interstitialType=0;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="";
			break;
		case 20:
			pi.bannerType=0;
			pi.bannerApiAdapter="";
			pi.bannerSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.ZestAdzAdapter";
			pi.interstitialType=0;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="";
			break;
		case 46:
			pi.bannerType=1;
			pi.bannerApiAdapter="com.valnorix.flydoumangguo.adp.a2.LXmXMXoXbAPIAdapter";
			pi.bannerSdkAdapter="";
			pi.interstitialType=1;
			pi.interstitialApiAdapter="com.valnorix.flydoumangguo.adp.a2.LXmXMXoXbInterstitialAPIAdapter";
			pi.interstitialSdkAdapter="";
			pi.interstitialFlag=1;
			break;
		case 92:
			// Only the video fields are set for this type; banner and interstitial fields stay at
			// their constructed values.
			pi.videoType=0;
			pi.videoApiAdapter="";
			pi.videoSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.VungleVideoAdapter";
			pi.videoFlag=0;
			break;
		case 95:
			pi.bannerType=0;
			pi.bannerApiAdapter="";
			pi.bannerSdkAdapter="com.valnorix.flydoumangguo.adp.sdk.HaoBaiAdapter";
			pi.interstitialType=0;
			pi.interstitialApiAdapter="";
			pi.interstitialSdkAdapter="";
			pi.interstitialFlag=0;
			break;
		case 77:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.YJFAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.YJFInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		case 115:
			pi.bannerType = 2;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.a2.BeiJingMobileApiAdapter";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.BeiJingMoblieAdAdapter";
			pi.interstitialType = 1;
			pi.interstitialApiAdapter = "com.valnorix.flydoumangguo.adp.a2.BeiJingMobileInterstitialApiAdapter";
			pi.interstitialSdkAdapter = "";
			pi.interstitialFlag = 1;
			break;
		case 99:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdarriveAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdarriveInterstitialAdapter";
			pi.interstitialFlag = 1;
			
			pi.splashType = 0;
			pi.splashApiAdapter = "";
			pi.splashSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdarriveSplashAdapter";
			break;
		case 108:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdsameAdapter";
			
			// This type sets banner and splash fields only, leaving interstitial fields unset.
			pi.splashType = 0;
			pi.splashApiAdapter = "";
			pi.splashSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdsameSplashAdapter";
			break;
		case 53:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MobWINAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 31:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MobiSageAdapter";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MobiSageInterstitialAdapter";
			pi.interstitialFlag = 1;
			
			pi.splashType = 0;
			pi.splashApiAdapter = "";
			pi.splashSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.MobiSageSplashAdapter";
			break;
		case 57:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			pi.bannerSdkAdapter = "";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.AdAderInterstitialAdapter";
			pi.interstitialFlag = 1;
			break;
		case 66:
			pi.bannerType = 1;
			pi.bannerApiAdapter = "com.valnorix.flydoumangguo.adp.api.APIAdapter";
			pi.bannerSdkAdapter = "";
			pi.interstitialType = 0;
			pi.interstitialApiAdapter = "";
			pi.interstitialSdkAdapter = "";
			break;
		case 106:
			pi.bannerType = 0;
			pi.bannerApiAdapter = "";
			// Only the banner fields are set for this type.
			pi.bannerSdkAdapter = "com.valnorix.flydoumangguo.adp.sdk.IiSenseAdapter";
			break;
		default:
			break;
		}
		return pi;
	}

	/**
	 * Produces eight digits, two each for year, month, day and hour, in the default time zone;
	 * callers split off the last two as the hour.
	 */
	private static String getHourStamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHH");
		Date nowTime=new Date();
		return sdf.format(nowTime);
		
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if MD5 or UTF-8
	 * is unavailable. A null input throws from getBytes.
	 */
	public static String getMd5Hash(String input) { 
		String red = null;
		try { 
			MessageDigest md; 
			md = MessageDigest.getInstance("MD5"); 
			md.reset(); 
			md.update(input.getBytes("UTF-8")); 
			byte[] result = md.digest(); 
			StringBuffer sb = new StringBuffer(); 
			for (int i=0; i<result.length; i++) { 
				// Masking with 0xFF turns a signed byte into 0..255 before conversion; a result of
				// one digit is padded, so byte 0x0A becomes "0a" and byte -1 becomes "ff".
				if(Integer.toHexString(0xFF & result[i]).length() == 1){
					sb.append("0").append(Integer.toHexString(0xFF & result[i]));
				}else{
					sb.append(Integer.toHexString(0xFF & result[i]));
				}
			} 
			red = sb.toString(); 
		} catch (NoSuchAlgorithmException e) { 
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace(); 
		}          
		return red; 
	} 
	
	@SuppressLint("NewApi")
	public static void hideZoomControls(WebSettings setting, WebView view){
		// Only one of the two approaches runs: the public setting on newer releases, or the
		// reflective swap below on older ones.
		boolean hiddenBySys = false;
		// Honeycomb is the level from which WebSettings offers setDisplayZoomControls.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			hiddenBySys = true;
			setting.setDisplayZoomControls(false);
		}
		if(!hiddenBySys){
			// Older WebViews expose no setting, so swap in a controller with hidden zoom controls
			try{
				// Replaces the WebView's private controller with one whose zoom controls are GONE.
				// Any reflection failure is printed and the view keeps its default controls.
				Field f = WebView.class.getDeclaredField("mZoomButtonsController");
				f.setAccessible(true);
				ZoomButtonsController zb = new ZoomButtonsController(view);
				zb.getZoomControls().setVisibility(View.GONE);
				try {
					f.set(view, zb);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}catch(SecurityException se){
				se.printStackTrace();
			} catch (NoSuchFieldException nsfe) {
				nsfe.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts UpdateService to download a link, announcing it with a short toast that includes the
	 * title. A null context does nothing, and a null or empty link only shows a different toast.
	 */
	public static void startDownloadService(String link, String title, Context context,
			String pkg, String iurl, String rurl, String durl) {
		if (context != null) {
			if (link != null && !link.equals("")) {
				Toast.makeText(context, "\"" + title + "\"\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("mogo_title", title);
				intent.putExtra("mogo_link", link);
				// The four optional extras are added together when any one of them is non-empty,
				// so some may be put as null or empty; when all four are empty none are added.
				if (!TextUtils.isEmpty(durl)
						|| !TextUtils.isEmpty(iurl)
						|| !TextUtils.isEmpty(rurl)
						|| !TextUtils.isEmpty(pkg)) {
					intent.putExtra("durl", durl);
					intent.putExtra("iurl", iurl);
					intent.putExtra("rurl", rurl);
					intent.putExtra("pkg", pkg);
				}
				context.startService(intent);
			} else {
				Toast.makeText(context, "\"" + title + "\"\u4e0b\u8f7d\u5730\u5740\u5b58\u5728\u5f02\u5e38", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The type and key arguments are not used; all optional extras are passed as null, so the
	 * service intent carries only the title and link.
	 */
	public static void downloadAPK(int type, String key, String link, String title, Context context) {
		startDownloadService(link, title, context, null, null, null, null);
	}

	/**
	 * Opens a file from the app's assets and returns null if it cannot be opened; the caller owns
	 * the returned stream and must close it.
	 */
	public static InputStream openAssetStream(Context context, String assetsSrc) {
		InputStream is = null;
		AssetManager am = context.getResources().getAssets();
		try {
			is = am.open(assetsSrc);
		} catch (IOException e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK","Read assets images error" +  e.getMessage());
		}
		return is;
	}
	
	
	/**
	 * True only when the text parses as a JSON object that has an "rts" key, whatever its value.
	 */
	public static boolean isRtsResponse(String response) {
		
		// Any exception, from malformed or non-object text, is swallowed and reported as false.
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("rts")) {
				return true;
			}

		} catch (Exception e) {

		}
		return false;
	}
	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters, or an
	 * empty string for null, empty input or a missing MD5 algorithm.
	 */
	public static String convertToHex(String str){
		MessageDigest md5;
		try {
			if (!TextUtils.isEmpty(str)) {
				if(str.equals("000000000000000")){
					return str+str+"00";
				}
				
				 // Uses the platform default charset, unlike getMd5Hash which asks for UTF-8; for
				 // ASCII input both give the same digest.
				 byte[] strbyte = str.getBytes();  
				 md5 = MessageDigest.getInstance("MD5");  
		         StringBuffer buf = new StringBuffer();  
		         byte[] b = md5.digest(strbyte);  
		         for (int i = 0; i < b.length; i++) { 
		             // Adding 256 moves a negative byte into 0..255, and values below 16 get a
		             // leading zero: -16 becomes 240 and prints "f0", while 5 prints "05".
		             int t = b[i];  
		             if (t<0)  
		                 t += 256;  
		             if (t<16)  
		                 buf.append("0");  
		             buf.append(Integer.toHexString(t));  
		         }
		         return buf.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Hashes the input with MD5 and writes each of the 16 digest bytes as two characters looked up
	 * in HEX_DIGITS, high nibble first. Because the table is not in 0-9a-f order, the 32-character
	 * result differs from the plain hex digest of getMd5Hash.
	 */
	public static String encrypt(String SourceData) {
		char HEX_DIGITS[] =  { '9', '0', '6', 'e', 'd', 'c', '1', 'b','3', '8', '7', '2', 'a', '5', 'f', '4' };
	 	String encName="MD5";
		String strDes = null;
		// Uses the default charset, and a null input throws here before any hashing.
		byte[] bt = SourceData.getBytes();
		try {
			MessageDigest md = MessageDigest.getInstance(encName);
			md.update(bt);
			byte[] encByte = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = encByte[i];  
				// The byte is sign-extended to int, but masking after the shift still yields its
				// high nibble: byte -16 (0xF0) gives index 15 for the first character and index 0
				// for the second.
				str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];  
				str[k++] = HEX_DIGITS[byte0 & 0xf];
			}
			strDes = new String(str);
		} catch (NoSuchAlgorithmException e) {
			
		}
		// Stays null if MD5 is unavailable, since the exception is ignored.
		return strDes;
	}
	
	/**
	 * Reads the package name from an APK file at the given path without installing it, returning
	 * null when the archive cannot be parsed.
	 */
	public static String getApkPackageName(final Context context,String zipPath) {
		String packageName = null;
		final PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(zipPath, PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			packageName = pi.applicationInfo.packageName;
		}
		return packageName;
	}
	
	
	
	/**
	 * Deletes everything inside a directory, depth first so each child directory is emptied before
	 * its own delete. The directory passed in is not deleted itself, while a plain file passed in
	 * is.
	 */
	private static void deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				deleteRecursively(child);
				// Each child is deleted after its recursion, so a child directory is already empty
				// when this runs.
				child.delete();
			}
		} else {
			dir.delete();
		}
	}

	/**
	 * Leaves the subdirectory for dirName holding exactly one empty file named markName. This is
	 * the single-file state resolveSdcardMark relies on.
	 */
	private static void writeMarkFile(String dirName, String markName){
		String sDcardPath = GetUserInfo.getSDcardPath();
		String mogoAudiance = sDcardPath + "/" + "MOGO_AUDIANCE";
		File file = new File(mogoAudiance);
		// Creates the shared root on first use so the subdirectory can be made below it.
		if(!file.exists()){
			file.mkdir();
		}
		String mogoTodayMarkDir = mogoAudiance + "/" + dirName;
		File mogoTodayMarkDirFile = new File(mogoTodayMarkDir);
		// A new subdirectory can receive the file directly because it has no older marks to clear.
		if(!mogoTodayMarkDirFile.exists()){
			mogoTodayMarkDirFile.mkdir();
			
			String todayMarkFilePath = mogoTodayMarkDir + "/" + markName;
			File todayMarkFileFile = new File(todayMarkFilePath);
			try {
				todayMarkFileFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// Removes the previous mark file and anything else in the directory, so a stale stamp
			// never sits beside the new one.
			deleteRecursively(mogoTodayMarkDirFile);
			
			// The directory itself survives deleteRecursively, so this call does nothing unless
			// the directory has meanwhile disappeared.
			mogoTodayMarkDirFile.mkdir();
			
			String todayMarkFilePath = mogoTodayMarkDir + "/" + markName;
			File todayMarkFileFile = new File(todayMarkFilePath);
			try {
				todayMarkFileFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
