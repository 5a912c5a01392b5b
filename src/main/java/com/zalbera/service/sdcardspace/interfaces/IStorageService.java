package com.zalbera.service.sdcardspace.interfaces;

import com.zalbera.service.sdcardspace.service.StorageType;

import java.util.List;

/**
 * 存储服务接口类
 * 
 *
 */
public interface IStorageService {

	/**
	 * Description:判断外部存储是否存在 <br/>
	 * 
	 *
	 */
	boolean checkExternalStorageExisted();
	
	/**
	 * Description:获取外部存储空间大小（byte） <br/>
	 * 
	 *
	 */
	long getExternalTotalSpaceSize();
	
	/**
	 * Description:获取外部存储可用空间大小（byte） <br/>
	 * 
	 *
	 */
	long getExternalAvaliableBSpaceSize();
	
	/**
	 * Description:判断外部存储空间剩余容量是否满足 <br/>
	 * 
	 *
	 */
	boolean checkExternalCapacityEnough(long necessarySpaceSize);
	
	/**
	 * Description:判断内部部存储空间剩余容量是否满足 <br/>
	 * 
	 *
	 */
	boolean checkInternalCapacityEnough(long necessarySpaceSize);
	
	/**
	 * Description:获取外部存储路径 <br/>
	 * 
	 *
	 */
	String getExternalStoragePath();
	
	/**
	 * Description:获取存储路径集合 <br/>
	 * 
	 *
	 */
	List<String> getStoragePathList();
	
	/**
	 * Description:获取内部存储路径 <br/>
	 * 
	 *
	 */
	String getInternalStoragePath();
	
	/**
	 * Description:转换外部存储路径至内部存储路径 <br/>
	 * 
	 *
	 */
	String changeExternalPathToInternalPath(String externalPath);
	
	/**
	 * Description:转换内部存储路径至外部存储路径 <br/>
	 * 
	 *
	 */
	String changeInternalPathToExternalPath(String internalPath);
	
	/**
	 * Description:获取路径的相关rootPath <br/>
	 * 
	 *
	 */
	String getRootPath(String path);
	
	/**
	 * Description:获取rootPath的总空间大小 <br/>
	 * 
	 *
	 */
	long getTotalSpaceSize(String rootPath);
	
	/**
	 * Description:获取path的存储类型 <br/>
	 * 
	 *
	 */
	StorageType getStorageType(String path);
}
