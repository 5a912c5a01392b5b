/*
 * Labels a path as under the internal root, the external root, or neither.
 */
package com.zalbera.service.sdcardspace.service;

public enum  StorageType{

	/*
	 * 内部存储
	 */
	
	internalStorage,
	
	/*
	 * 外部存储
	 */
	
	enternalStorage,
	
	/*
	 * 未知
	 */
	
	unkown
}
