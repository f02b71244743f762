package com.valnorix.flydoumangguo.adp;

/**
 * The custom-event slots: one for each ration type that getPlatformInfo gives the public custom
 * adapters (9, 27, 45, 48, 54). The app names the adapter class of a slot through
 * FlydoumangguoInterstitialListener.getCustomEvemtPlatformAdapterClass.
 */
public enum FlydoumangguoCustomEventPlatformEnum {
	/**
	 * The number is the ration type; declaration order gives slots 1 to 5.
	 */
	FlydoumangguoCustomEventPlatform_1(9),
	FlydoumangguoCustomEventPlatform_2(27),
	FlydoumangguoCustomEventPlatform_3(45),
	FlydoumangguoCustomEventPlatform_4(48),
	FlydoumangguoCustomEventPlatform_5(54);

	private final int rationType;

	FlydoumangguoCustomEventPlatformEnum(int rationType) {
		this.rationType = rationType;
	}

	/** The slot of a ration type, or null when the type is no custom event. */
	public static FlydoumangguoCustomEventPlatformEnum forRationType(int type) {
		// Types 9, 27, 45, 48 and 54 map to slots 1 to 5; any other type, e.g. 104, gives null.
		for (FlydoumangguoCustomEventPlatformEnum slot : values()) {
			if (slot.rationType == type) {
				return slot;
			}
		}
		return null;
	}
}
