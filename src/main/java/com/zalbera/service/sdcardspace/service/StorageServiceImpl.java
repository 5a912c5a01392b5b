/*
 * Finds storage volumes from the process environment variables and answers path, capacity and type
 * questions about them. Paths from variables whose names contain either marker are cached in
 * sdcardPathList. getStoragePathList keeps only the paths where a probe directory exists or can be
 * created, each ending in "/". The internal path comes from one variable, and the external path is
 * the first kept volume that differs from it. Path conversion, root and type checks compare string
 * prefixes against these two paths, and sizes come from StatFs block counts.
 */
package com.zalbera.service.sdcardspace.service;

import android.os.StatFs;

import com.zalbera.service.log.Logger;
import com.zalbera.service.sdcardspace.interfaces.IStorageService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorageServiceImpl implements IStorageService {

	private static final String TAG = StorageServiceImpl.class.getSimpleName();
	
	//内部存储路径
	private static final String INTERNAL_STORAGE_KEY = "EXTERNAL_STORAGE";
	
	//外部存储路径
	private static final String EXTERNAL_STORAGE_KEY = "SECONDARY_STORAGE";
	
	/**
	 * A probe directory under each candidate volume; if it exists or mkdirs succeeds, the volume
	 * is counted as present.
	 */
	private static final String CHECK_STORAGE_PATH = "/aischool/check_storage";
	
	private final Map<String, String> envMap;
	
	private final List<String> sdcardPathList;
	
	public StorageServiceImpl() {
		envMap = System.getenv();
		// getVolumePaths fills this list lazily under its own lock and then reuses it as a cache.
		sdcardPathList = Collections.synchronizedList(new ArrayList<String>());
		Logger.i(TAG, " envMap = " + envMap, true);
	}
	
	public boolean checkExternalStorageExisted() {
		List<String> storagePathList = getStoragePathList();
		String internalStoragePath = getInternalStoragePath();
		for (String storagePath : storagePathList) {
			if (!storagePath.equals(internalStoragePath)) {
				return true;
			}
		}
		return false;
	}
	
	public String getExternalStoragePath() {
	
		return getExternalStorageMountPath();
	}
		
	public List<String> getStoragePathList() {
		
		List<String> resultList = new ArrayList<String>();
				
		List<String> storagePathList = getVolumePaths();
		
		for (String storagePath : storagePathList) {
			
			// The trailing "/" matches the form returned by getInternalStoragePath, so the equals
			// checks against it line up.
			if (!storagePath.endsWith("/")) {
				storagePath = new StringBuilder(storagePath).append("/").toString();
			}
			
			// Checking has a side effect: a missing probe directory gets created.
			boolean mounted = checkMountPath(new File(storagePath, CHECK_STORAGE_PATH).getPath());
			if (mounted) {
				
				resultList.add(storagePath);
			}
		}
		
		return resultList;
	}
	
	/**
	 * Description：从环境变量中读取存储卷路径(结果会缓存)<br/>
	 * 
	 *
	 */ 
	private List<String> getVolumePaths() {
		
		synchronized (sdcardPathList) {
			
			if (!sdcardPathList.isEmpty()) {
				
				return sdcardPathList;
			}
		}
		
		Set<String> keys = envMap.keySet();
		
		synchronized (sdcardPathList) {
			
			// Another thread may have filled the list since the check above.
			if (!sdcardPathList.isEmpty()) {
				
				return sdcardPathList;
			}
			
			// Keys are matched by substring, so any variable containing either marker contributes.
			// Values are colon-separated, so "/a:/b" adds "/a" and "/b", and duplicates are kept.
			for (String key : keys) {
				
				if (key.contains(INTERNAL_STORAGE_KEY) || key.contains(EXTERNAL_STORAGE_KEY)) {
					
					String value = envMap.get(key);
					
					if ( null == value ) {
						continue;
					}
					
					String [] valueArray = value.split(":");
					
					if (null != valueArray && valueArray.length > 0) {
					
						sdcardPathList.addAll(Arrays.asList(valueArray));
					}
				}
			}
		}
		
		Logger.i(TAG, "sdcardPathList = " + sdcardPathList, true);

		return sdcardPathList;
	}
	
	private boolean checkMountPath(String path) {
		File file = new File(path);

	    if (file.exists()) {

	        return true;

	    } else {

	    	return file.mkdirs();
	    }
	}
	
    
	public String getInternalStoragePath() {
		String internalStoragePath = envMap.get(INTERNAL_STORAGE_KEY);
		// String.valueOf keeps this from throwing when the variable is absent, so the result is
		// never null and always ends with "/".
		internalStoragePath = new StringBuilder(String.valueOf(internalStoragePath)).append("/").toString();
		return internalStoragePath;
	}
	
	public String changeExternalPathToInternalPath(String externalPath) {
		String result = null;
		if (null == externalPath ) {
			Logger.w(TAG, " path is null,not allow to change.");
			return result;
		}
		String externalStoragePath = getExternalStoragePath();
		String internalStoragePath = getInternalStoragePath();
		if (null == externalStoragePath || null == internalStoragePath) {
			return result;
		}
		
		// A path already under the internal root comes back unchanged. An external prefix is
		// swapped: with external "/ext/" and internal "/int/", "/ext/a.txt" becomes "/int/a.txt".
		// Anything else gives null.
		int index = externalPath.indexOf(internalStoragePath);
		if ( index == 0) {
			
			return externalPath;
		}
		
		index = externalPath.indexOf(externalStoragePath);
		if ( index == 0 ) {
			result = new StringBuilder(internalStoragePath).append(externalPath.substring(externalStoragePath.length())).toString();
		}else {
			Logger.w(TAG, " path is not external path.");
		}
		return result;
	}
	
	public String changeInternalPathToExternalPath(String internalPath) {
		String result = null;
		if (null == internalPath ) {
			Logger.w(TAG, " path is null,not allow to change.");
			return result;
		}
		String externalStoragePath = getExternalStoragePath();
		String internalStoragePath = getInternalStoragePath();
		if (null == externalStoragePath || null == internalStoragePath) {
			return result;
		}
		
		// The mirror of changeExternalPathToInternalPath: a path under the external root comes
		// back unchanged, and an internal prefix is replaced by the external root.
		int index = internalPath.indexOf(externalStoragePath);
		if ( index == 0) {
			
			return internalPath;
		}
		
		index = internalPath.indexOf(internalStoragePath);
		if ( index == 0 ) {
			result = new StringBuilder(externalStoragePath).append(internalPath.substring(internalStoragePath.length())).toString();
		}else {
			Logger.w(TAG, " path is not external path.");
		}
		return result;
	}
	
	public String getRootPath(String path) {
		String result = null;
		if (null == path ) {
			Logger.w(TAG, " path is null.");
			return result;
		}
		// The external root is tried first, so when both roots prefix the path, the external one
		// wins.
		String storagePath = getExternalStoragePath();
		if (null != storagePath && path.indexOf(storagePath) == 0) {
			result = storagePath;
		}else {
			storagePath = getInternalStoragePath();
			if (null != storagePath && path.indexOf(storagePath) == 0) {
				result = storagePath;
			}
		}
		return result;
	}
	
	public long getTotalSpaceSize(String rootPath) {
		long totalSize = -1;
		// checkMountPath may create rootPath as a directory before StatFs reads it; a path that
		// cannot be created gives -1.
		if (checkMountPath(rootPath)) {
			StatFs statFs = new StatFs(rootPath);
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();
			// The block size is widened to long before multiplying, so large volumes do not
			// overflow int.
			totalSize = blockSize * blockCount ;
		}
		return totalSize;
	}
	
	public long getExternalTotalSpaceSize() {
		long totalSize = -1;
		String externalStoragePath = getExternalStorageMountPath();
		if (null != externalStoragePath) {
			StatFs statFs = new StatFs(externalStoragePath);
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();
			totalSize = blockSize * blockCount ;
		}
		return totalSize;
	}
	
	/**
	 * Null when every mounted volume equals the internal path.
	 */
	private String getExternalStorageMountPath() {
		String result = null;
		List<String> storagePathList = getStoragePathList();
		String internalStoragePath = getInternalStoragePath();
		Iterator<String> iterator = storagePathList.iterator();
		while (iterator.hasNext()) {
			String path = iterator.next();
			if (!path.equals(internalStoragePath)) {
				result = path;
				break;
			}
		}
		return result;
	}
	
	public StorageType getStorageType(String path) {
		StorageType result = StorageType.unkown;
		if (null == path) {
			Logger.w(TAG, " path is null.");
			return result;
		}

		String externalStoragePath = getExternalStoragePath();
		// External is checked before internal, the same order as getRootPath.
		if ( null != externalStoragePath && path.indexOf(externalStoragePath) == 0) {
			result = StorageType.enternalStorage;
			return result;
		}
		
		String internalStoragePath = getInternalStoragePath();
		if (null != internalStoragePath && path.indexOf(internalStoragePath) == 0) {
			result = StorageType.internalStorage;
			return result;
		}
		return result;
	}
	
	public long getExternalAvaliableBSpaceSize() {
		String externalStoragePath = getExternalStorageMountPath();
		return getAvaliableBSpaceSize(externalStoragePath);
	}
	
	public boolean checkExternalCapacityEnough(long necessarySpaceSize) {
		long avaliableBSpaceSize = getExternalAvaliableBSpaceSize();
		// The check is strictly greater, so needing exactly the free space gives false, and a
		// missing external volume (-1) fails any non-negative request.
		return (avaliableBSpaceSize - necessarySpaceSize) > 0;
	}
	
	public boolean checkInternalCapacityEnough(long necessarySpaceSize) {
		String internalStoragePath = getInternalStoragePath();
		long avaliableBSpaceSize = getAvaliableBSpaceSize(internalStoragePath);
		return (avaliableBSpaceSize - necessarySpaceSize) > 0;
	}
	
	private long getAvaliableBSpaceSize(String path) {
		long result = -1 ;
		if (null != path) {
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			// Bytes available to apps are free blocks times block size; a null path gives -1.
			result = availableBlocks * blockSize ;
		}
		return result;
	}
}
