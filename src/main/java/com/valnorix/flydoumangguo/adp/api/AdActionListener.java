/*
 * Turns ad action callbacks from SZEventListener into Android intents started from the adapter's
 * hostActivity. The actions cover downloads, app and Weibo launches, dialing, external and in-app
 * browsing, mail and SMS. Success paths call the inherited completeAction and
 * adapter.onActionDone, though the order and the failure handling differ per action. Most failures
 * are logged and swallowed. Downloads may first ask for confirmation, with labels chosen by the
 * country code.
 */
package com.valnorix.flydoumangguo.adp.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cc.admore.mobile.ads.lite.SZEventListener;

import com.valnorix.flydoumangguo.webview.FlydoumangguoWebView;
import com.valnorix.flydoumangguo.controller.AdapterRegistry;
import com.valnorix.flydoumangguo.controller.service.UpdateService;
import com.valnorix.flydoumangguo.util.L;

final class AdActionListener extends SZEventListener {
  final AnMobAPIAdapter adapter;
  
  public AdActionListener(AnMobAPIAdapter adapter, Context context, WebView webView) {
    super(context, webView);
    this.adapter = adapter;
  }
  
  @Override
  public final void downloadApp(String urlString, String fileName, String pkg) {
    L.d("AdsMOGO SDK", "downloadApp:>" + urlString);
    // An empty URL is only logged. Otherwise completeAction runs before anything starts. Then
    // either a confirmation dialog is shown, which hands the URL to DownloadConfirmListener, or
    // UpdateService is started directly, falling back to a VIEW intent if that throws.
    if (TextUtils.isEmpty(urlString)) {
      L.e("AdsMOGO SDK", "downloadApp url is null");
    } else {
      completeAction();
      if (this.adapter.host.getDownloadIsShowDialog()) {
        String zh_ConfirmMessage;
        String zh_ConfirmTitle;
        String zh_ConfirmOK;
        String zh_ConfirmCancel;
        // A country code of cn, in any case, picks Chinese labels; any other code gets English
        // ones.
        if (this.adapter.configInterface.getCountryCode().equalsIgnoreCase("cn")) {
          zh_ConfirmTitle = "提示";
          zh_ConfirmMessage = "确定要下载吗?";
          zh_ConfirmOK = "确认";
          zh_ConfirmCancel = "取消";
        } else {
          zh_ConfirmTitle = "Message";
          zh_ConfirmMessage = "Are you sure you want to download?";
          zh_ConfirmOK = "OK";
          zh_ConfirmCancel = "Cancel";
        } 
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.hostActivity);
        builder.setMessage(zh_ConfirmMessage)
          .setTitle(zh_ConfirmTitle)
          
          .setPositiveButton(zh_ConfirmOK, 
            new DownloadConfirmListener(this, urlString))
          
          .setNegativeButton(zh_ConfirmCancel, 
            new DownloadCancelListener(this));
        builder.create();
        builder.show();
      }
      else {
        try {
          // UpdateService receives the title APK, the link and a fixed action value of "3".
          Intent serviceIntent = new Intent(this.adapter.hostActivity, UpdateService.class);
          serviceIntent.putExtra("mogo_title", "APK");
          serviceIntent.putExtra("mogo_link", urlString);
          
          serviceIntent.putExtra("aduuValidaction", "3");
          
          this.adapter.hostActivity.startService(serviceIntent);
          this.adapter.onActionDone();
        }
        catch (Exception e) {
          L.e("AdsMOGO SDK", "adsmogo not UpdateService");
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          
          intent.setData(Uri.parse(urlString));
          
          this.adapter.hostActivity.startActivity(intent);
          this.adapter.onActionDone();
        } 
      } 
    } 
  }

  
  @Override
  public final void launchApp(String scheme, String failUrl) {
    L.d("AdsMOGO SDK", "launchApp:" + failUrl);
    // completeAction runs only if the scheme intent starts; otherwise failUrl is opened, with any
    // error swallowed. onActionDone is reached in every case.
    try {
      Uri uri = Uri.parse(scheme);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      this.adapter.hostActivity.startActivity(intent);
      
      completeAction();
    } catch (Exception e) {
      try {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        
        intent.setData(Uri.parse(failUrl));
        
        this.adapter.hostActivity.startActivity(intent);
      } catch (Exception exception) {}
    } 

    
    this.adapter.onActionDone();
  }

  
  @Override
  public final void launchWeiboApp(boolean ok, String sinaweibo) {
    L.d("AdsMOGO SDK", "launchWeiboApp");
    // When ok is true only completeAction runs; otherwise the sinaweibo value is opened as a URL.
    // onActionDone runs either way.
    if (ok) {
      completeAction();
    } else {
      try {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        
        intent.setData(Uri.parse(sinaweibo));
        
        this.adapter.hostActivity.startActivity(intent);
      }
      catch (Exception exception) {}
    } 
    
    this.adapter.onActionDone();
  }

  
  @Override
  public final void makeCall(String phone) {
    L.d("AdsMOGO SDK", "makeCall");
    try {
      // DIAL opens the dialer with the number filled in rather than placing the call. NEW_TASK
      // lets it start as its own task. On failure nothing is reported beyond the log.
      Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
      
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.adapter.hostActivity.startActivity(intent);
      this.adapter.onActionDone();
      
      completeAction();
    } catch (Exception e) {
      L.e("AdsMOGO SDK", "Can't call");
    } 
  }


  
  @Override
  public final void openExternalBrowser(String url) {
    L.d("AdsMOGO SDK", "openExternalBrowser:" + url);
    try {
      // onActionDone and completeAction run only if the VIEW intent starts.
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      
      intent.setData(Uri.parse(url));
      
      this.adapter.hostActivity.startActivity(intent);
      this.adapter.onActionDone();
      
      completeAction();
    } catch (Exception e) {
      L.e("AdsMOGO SDK", "Cannot  openExternalBrowser");
    } 
  }

  
  @Override
  public final void openInnerBrowser(String url) {
    L.d("AdsMOGO SDK", "openInnerBrowser");
    if (TextUtils.isEmpty(url)) {
      L.e("AdsMOGO SDK", "downloadApp url is null");
    } else {
      // Mirrors APIAdapter.openLink, with two differences. The registry key is this listener's
      // toString() while the stored value is the adapter. onActionDone is called only in the
      // system-browser fallback.
      completeAction();
      AdapterRegistry.prepare();
      String singleton = toString();
      try {
        Intent intent = new Intent(this.adapter.hostActivity, FlydoumangguoWebView.class);
        Bundle extras = new Bundle();
        extras.putString("link", url);
        AdapterRegistry.getAdapterMap().put(singleton, this.adapter);
        extras.putString("sendClickSingleton", singleton);
        intent.putExtras(extras);
        this.adapter.hostActivity.startActivity(intent);
      } catch (Exception e) {
        AdapterRegistry.getAdapterMap().remove(singleton);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        
        intent.setData(Uri.parse(url));
        
        this.adapter.hostActivity.startActivity(intent);
        this.adapter.onActionDone();
      } 
    } 
  }

  
  @Override
  public final void sendMail(String addr, String title, String text) {
    L.d("AdsMOGO SDK", "sendMail");
    
    try {
      // The message/rfc822 type targets mail apps. EXTRA_EMAIL takes an array, hence the
      // one-element tos.
      Intent intent = new Intent("android.intent.action.SEND");
      String[] tos = { addr };
      intent.putExtra("android.intent.extra.SUBJECT", title);
      intent.putExtra("android.intent.extra.TEXT", text);
      intent.putExtra("android.intent.extra.EMAIL", tos);
      intent.setType("message/rfc822");
      this.adapter.hostActivity.startActivity(intent);
      this.adapter.onActionDone();
      
      completeAction();
    } catch (Exception e) {
      L.e("AdsMOGO SDK", "Cannot  sendMail");
    } 
  }

  
  @Override
  public final void sendSMS(String content, String msg) {
    L.d("AdsMOGO SDK", "sendSMS");
    try {
      // SENDTO with an smsto: URI targets messaging apps. content becomes the recipient, and msg
      // goes in the sms_body extra.
      Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + content));
      
      intent.putExtra("sms_body", msg);
      this.adapter.hostActivity.startActivity(intent);
      this.adapter.onActionDone();
      completeAction();
    } catch (Exception e) {
      L.e("AdsMOGO SDK", "Cannot send a message");
    } 
  }
}
