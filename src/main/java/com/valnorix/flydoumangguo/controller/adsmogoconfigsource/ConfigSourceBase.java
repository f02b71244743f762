package com.valnorix.flydoumangguo.controller.adsmogoconfigsource;

import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;

/**
 * One link of the config chain (RAM -> ROM -> service -> offline file). refreshConfig() fills the
 * config center's list or passes on to nextSource.
 */
public abstract class ConfigSourceBase {
	/**
	 * The config center all links write to.
	 */
	protected FlydoumangguoConfigInterface configInterface;
	/**
	 * Set by FlydoumangguoConfigCenter.loadConfig; the offline file source is the last link it
	 * sets.
	 */
	public ConfigSourceBase nextSource;

	protected ConfigSourceBase(FlydoumangguoConfigInterface configInterface) {
		this.configInterface = configInterface;
	}

	/**
	 * Runs on the caller's thread; loadConfig calls only the first link, the rest run through
	 * nextSource.
	 */
	public abstract void refreshConfig();
}
