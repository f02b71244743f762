package com.valnorix.flydoumangguo.adp.sdk;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;

/**
 * Test double at a splash adapter name of getPlatformInfo (type 108) with no class in the app: a
 * splash SDK that never answers. Like the real splash adapters it starts the splash timer and
 * reports ErrorPlayEnd when it runs out.
 */
public class AdsameSplashAdapter extends FlydoumangguoAdapter {
	public AdsameSplashAdapter(FlydoumangguoConfigInterface ci, Ration ration) {
		super(ci, ration);
	}

	@Override
	public void handle() {
		startSplashTimer();
	}

	@Override
	public void requestTimeOut() {
		// super runs first. The null check covers a timeout after finish(), which clears the
		// listener, so nothing is reported then.
		super.requestTimeOut();
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.ErrorPlayEnd();
		}
	}

	@Override
	public void finish() {
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return null;
	}
}
