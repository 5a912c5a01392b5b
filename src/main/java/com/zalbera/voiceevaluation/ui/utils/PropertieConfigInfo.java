/*
 * Lists the configuration keys, each paired with a default string that AppConfigUtil returns when
 * no value is stored. The serviceDatabasePath default joins the database directory value with
 * "service.db".
 */
package com.zalbera.voiceevaluation.ui.utils;

import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;

public enum PropertieConfigInfo {
	
	serviceDatabasePath("serviceDatabasePath",InternalStorageFileDirectory.database.getValue() + "service.db"),
	/**
	 * The default is 10 * 1048576 = 10485760, stored as a string.
	 */
	logFileMaxSize("logFileMaxSize",String.valueOf(10*1048576)),
    dls("dls",""),
    dls_redirect_url("dls_redirect_url",""),
	liveplatform_goim_basepath("liveplatform_goim_basepath",""),
	liveplatform_goim_address("liveplatform_goim_address",""),
	liveplatform_goim_tcp_port("liveplatform_goim_tcp_port","");
	
	private String key;
	private String defaultValue;
	
	private PropertieConfigInfo(String key, String defaultValue){
		this.key = key;
		this.defaultValue = defaultValue;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setValue(String value) {
	}
	
	/**
	 * Enum constants are single instances, so this setter and setDefaultValue change the key or
	 * default for every user of that constant in the process.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	
}
