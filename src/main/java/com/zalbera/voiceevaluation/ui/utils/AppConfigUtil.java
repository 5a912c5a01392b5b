/*
 * Holds configuration strings in memory, keyed by the key strings of PropertieConfigInfo. getValue
 * falls back to the constant's default when no value, or an empty one, is stored. setValue stores
 * under a raw key, and both methods log the pair.
 */
package com.zalbera.voiceevaluation.ui.utils;

import android.text.TextUtils;

import com.zalbera.service.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AppConfigUtil {
	private static final String TAG = AppConfigUtil.class.getSimpleName();
	
	private Map<String, String> configs = new HashMap<String, String>();
	
	/**
	 * A null argument returns null. A stored empty string counts as missing, so storing "" for
	 * logFileMaxSize still yields "10485760".
	 */
	public String getValue(PropertieConfigInfo propertieConfigInfo){
		String value = null;
		
		if(propertieConfigInfo != null && configs != null){
			value = configs.get(propertieConfigInfo.getKey());
			if(TextUtils.isEmpty(value)){
				value = propertieConfigInfo.getDefaultValue();
			}
		}
		
		Logger.i(TAG , "【获取配置项】 " + (propertieConfigInfo != null ? propertieConfigInfo.getKey() : null) + ": " + value, false);
		return value;
	}

	/**
	 * Stores under the raw string, so a lookup through getValue finds it only if the string
	 * matches a constant's key exactly.
	 */
	public void setValue(String key, String value) {
		if(configs != null){
			configs.put(key,value);
		}
		Logger.i(TAG , "【设置配置项】 " + key + ": " + value, false);
	}
}
