/*
 * Returns the IStorageService by asking SingletonFactory for a StorageServiceImpl through its
 * no-argument constructor.
 */
package com.zalbera.service.sdcardspace;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.sdcardspace.interfaces.IStorageService;
import com.zalbera.service.sdcardspace.service.StorageServiceImpl;

public class StorageServiceFactory {
	
	/**
	 * Description: 通过工厂获得Serivce<br/>
	 *
	 */
	public static IStorageService getStorageService() {

		return SingletonFactory.getInstance(StorageServiceImpl.class);
	}
}
