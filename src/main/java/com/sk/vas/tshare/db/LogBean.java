/*
 * Mutable holder for one log row; tag and text start empty, not null.
 */
package com.sk.vas.tshare.db;

public class LogBean {
	
	public int maker;
	
	public int level;
	
	public long time;
	
	public String tag;
	
	public String text;
	
	public LogBean() {
		super();
		
		tag = "";
		text = "";
	}
}
