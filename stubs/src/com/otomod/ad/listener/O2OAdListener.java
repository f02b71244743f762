/*
 * Stand-in for the Otomod ad SDK's listener (com.otomod.ad.listener.O2OAdListener). Not the real
 * SDK: only the callbacks the project's Otomod adapters implement.
 */
package com.otomod.ad.listener;

public interface O2OAdListener {
	void onAdSuccess();

	void onAdFailed();

	void onClick();

	void onClose();
}
