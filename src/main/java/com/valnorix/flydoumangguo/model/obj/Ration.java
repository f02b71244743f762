package com.valnorix.flydoumangguo.model.obj;

/**
 * One platform entry of a config: platform type id, name, key (often a JSON string of the
 * platform's ids), priority (1 first) and the platform's test mode.
 */
public class Ration {
	public int type;
	public String name;
	public String key;
	/**
	 * 1 goes first; FlydoumangguoSplash tries rations in the order the list already has.
	 */
	public int priority;
	public boolean testmodel;
}
