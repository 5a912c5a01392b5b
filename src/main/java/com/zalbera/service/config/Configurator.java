/*
 * Merges the key/value pairs of the properties files a subclass supplies into one in-memory map,
 * then reconciles a subclass-chosen set of keys with a private SharedPreferences store, where the
 * stored preference wins. getValue reads from the map and re-runs init when a key is missing or
 * blank. setValue writes a value to preferences, to the map and to a properties file, going
 * through a temporary file. Because the constructor calls init, the subclass hooks run before the
 * subclass's own field initializers. init and setValue are synchronized, and init can call
 * setValue.
 */
package com.zalbera.service.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.zalbera.service.exception.ServiceException;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import com.zalbera.service.utils.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class Configurator {
	public static final String TAG = "Configurator";
	/**
	 * Later files, and later calls to init, overwrite earlier values for the same key; entries are
	 * never removed.
	 */
	private final Map<String, String> configs = new HashMap<String, String>();

	/**
	 * A failing load throws ServiceException out of the constructor.
	 */
	public Configurator() {
		this.init();
	}

	protected abstract List<File> getConfigFiles();

	protected abstract Context getContext();

	protected abstract List<String> getKeyNeedsSaveSharedPreferences();

	protected String getSDcardConfigFileName() {
		return "system.properties";
	}

	public static final String SYSTEM_PROPERTIES_XML = "system_properties";

	/*
	 * 从各配置文件加载属性到configs中，并与SharedPreferences中需要保存的key进行同步。
	 */
	public synchronized void init() {
		// With a null list, nothing is loaded and no preference sync happens.
		List<File> configFiles = getConfigFiles();
		/**
		 * 读取各配置文件，合并到configs中，可能为空
		 */
		if (configFiles != null) {
			try {
				for (File configFile : configFiles) {
					Logger.i(TAG, "getValue-->init()-->file info=" + configFile.getName(), false);
					loadConfig(configFile);// 加载配置文件系统属性
				}

				Context context = getContext();
				if (context != null) {
					/**
					 * 判断哪一些系统属性Key应该与SharedPreferences中保存的配置信息同步
					 */
					SharedPreferences settings = context.getSharedPreferences(SYSTEM_PROPERTIES_XML, Context.MODE_PRIVATE);

					List<String> keys = getKeyNeedsSaveSharedPreferences();
					if (keys != null) {
						for (String key : keys) {
							/**
							 * preferenceValue:SharedPreferences中存储的信息。 configValue:configs中存储的信息
							 */
							String preferenceValue = settings.getString(key, "");
							String configValue = configs.get(key);
							// The write-back target is always this file on external storage, not
							// the files that were loaded.
							String file = Environment.getExternalStorageDirectory() + File.separator
									+ getSDcardConfigFileName();

							// Example: preference "8080" with config "80" rewrites the file with
							// 8080. If that file is missing or empty, setValue fails and the map
							// keeps "80", while the preference is left unchanged.
							if (hasValue(preferenceValue) && !hasValue(configValue)) {
								/* 只有SharedPreferences中有值：写回配置文件 */
								setValue(file, key, preferenceValue);

							} else if (hasValue(preferenceValue) && hasValue(configValue) && !preferenceValue.equals(configValue)) {
								/* 两处的值不同：以SharedPreferences中的值为准写回配置文件 */
								setValue(file, key, preferenceValue);

							} else if (!hasValue(preferenceValue) && hasValue(configValue)) {
								/* 只有configs中有值：保存到SharedPreferences */
								saveSharedPreferences(key, configValue);
							} else {
								// Reached when neither side has a value or both values are equal.
								Logger.i(TAG, "preferenceValue=" + preferenceValue + " configValue=" + configValue + " ,nothing", true);
							}
						}// for
					}
				}
			} catch (ServiceException se) {
				// Files loaded before the failure stay merged in the map.
				Logger.i(TAG, "init error,serviceException message=" + se.getMessage(), true);
				throw new ServiceException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(),
						"init load configfile error", se);
			} catch (Exception e) {
				throw new ServiceException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(),
						"init load configfile error", e);
			}
			Logger.i(TAG, configs.toString(), true);
		}
	}

	private boolean hasValue(String value) {
		return !TextUtils.isEmpty(value);
	}

	/**
	 * Loads a <code>Properties</code> object from file.
	 * 
	 * @param file
	 *            the file to load.
	 */
	public void loadConfig(File file) {
		File tempfile = new File(getTempFile(file.getAbsolutePath()));
		checkTempFile(file, tempfile);
		Properties propertie = new Properties();
		InputStream is = null;
		try {
			is = FileUtils.openInputStream(file);// 文件流方式读取文件属性信息
			propertie.load(is);
			// A key repeated in a later file replaces the earlier value in the map.
			for (Object key : propertie.keySet()) {
				if (key instanceof Object) {
					configs.put((String) key, propertie.getProperty((String) key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(),
					"read config file " + file + " failed.", e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * 获取key对应的属性值；configs为空或没有该key的值时重新加载配置，仍没有时返回默认值。
	 */
	public String getValue(String key, String def) {
		if (configs == null) {
			throw new ServiceException(ServiceExceptionCode.objectNullCode.getCodeValue(), "configs is null.");
		}
		if (key == null) {
			throw new ServiceException(ServiceExceptionCode.objectNullCode.getCodeValue(), "key is null.");
		}
		// A key found in no file makes every lookup re-read all the files before falling back to
		// def. A failed reload returns def at once.
		if (configs.isEmpty() || TextUtils.isEmpty(configs.get(key))) {
			try {
				// 重新加载配置并保存到configs里
				init();
			} catch (Exception e) {
				e.printStackTrace();
				return def;
			}
		}
		String configValue = configs.get(key);
		if (StringUtil.isNull(configValue)) {
			configValue = def;
		}
		return configValue;
	}

	private void saveSharedPreferences(String key, String value) {
		Context context = getContext();
		List<String> keys = getKeyNeedsSaveSharedPreferences();
		// Keys outside the list, blank values, or a null context are dropped silently.
		if (keys != null && keys.contains(key) && value != null && value.trim().length() != 0 && context != null) {
			SharedPreferences sp = context.getSharedPreferences(SYSTEM_PROPERTIES_XML, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Stores a specific value of a key with a value in a
	 * <code>Properties</code> object.
	 * 
	 * @param filePath
	 *            to store value.
	 * @param key
	 *            The key of property.
	 * @param value
	 *            The value of key.
	 */
	public synchronized boolean setValue(String filePath, String key, String value) {
		/*
		 * 先把value保存到SharedPreferences中
		 */
		Logger.e(TAG, "marlo Configurator.setValue() in position.");
		// The preference is written first and is kept even when the file update below fails.
		saveSharedPreferences(key, value);
		boolean result = true;
		/* 文件路径和名称 */
		File propertyFile = new File(filePath);
		/* 临时文件 xxx.tmp */
		File tmpfile = new File(getTempFile(filePath));
		checkTempFile(propertyFile, tmpfile);
		Properties prop = new Properties();
		/*
		 * 先加载文件中已有的属性，再与新设置的属性一起保存，防止原有属性丢失。
		 */
		if (result) {
			InputStream is = null;
			try {
				is = new FileInputStream(filePath);
				prop.load(is);
			} catch (FileNotFoundException e) {
				result = false;
				Logger.e(TAG, "marlo Configurator.setValue() read inputStream failed.", e);
			} catch (IOException e) {
				result = false;
				Logger.e(TAG, "marlo Configurator.setValue() load [" + filePath + "] failed.", e);
			} finally {
				IOUtils.closeQuietly(is);
			}
			// A missing or empty target counts as failure, so this method only updates an existing
			// file that holds at least one property. It never creates the file.
			if (prop.size() == 0) {
				result = false;
				Logger.e(TAG, "marlo Configurator.setValue() prop.size() = " + prop.size() + ".");
			}
		}

		if (result) {
			/* 更新属性，并保持configs同步 */
			prop.setProperty(key, value);
			// The map changes only after the file has loaded, so a failed load leaves the map
			// alone.
			configs.put(key, value);
		}
		if (result) {
			/* 删除临时备份文件 */
			tmpfile.delete();
			OutputStream os = null;
			try {
				/* output --> FileOutputStream --> tmpfile */
				os = new FileOutputStream(tmpfile);
				/*
				 * 将prop的所有属性保存到tmpfile中
				 */
				prop.store(os, "Update '" + key + "' value");
			} catch (IOException e) {
				result = false;
				tmpfile.delete();
				Logger.e(TAG, "marlo Configurator.setValue() write OutputStream failed.", e);
			} finally {
				IOUtils.closeQuietly(os);
			}
		}

		if (result) {
			/*
			 * 用临时文件代替存储文件
			 */
			if (tmpfile.length() > 0) {
				// A zero-length temporary file is treated as a failed write, and the original file
				// is kept.
				propertyFile.delete();
				tmpfile.renameTo(propertyFile);
			} else {
				result = false;
				Logger.e(TAG, "marlo Configurator.setValue() tmpfile.length() = " + tmpfile.length() + ".");
			}
		}
		return result;
	}

	private String getTempFile(String filePath) {
		// Example: "/sdcard/system.properties" gives "/sdcard/system.properties.tmp".
		return filePath + ".tmp";
	}

	private void checkTempFile(File file, File tempfile) {
		// 空实现
	}
}
