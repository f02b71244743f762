/*
 * Stand-in for the Domob ad SDK's splash listener (cn.domob.android.ads.DomobSplashAdListener).
 * Not the real SDK: only the callbacks the project's DomobSplashAdapter implements.
 */
package cn.domob.android.ads;

public interface DomobSplashAdListener {
	void onSplashPresent();

	void onSplashLoadFailed();

	void onSplashDismiss();
}
