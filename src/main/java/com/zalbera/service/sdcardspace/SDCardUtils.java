/*
 * Helpers for external storage state, recursive directory size and readable size units. The two
 * static path fields are read from the storage service when the class is initialised.
 * getDirectoryTotalFileSize returns nothing and instead adds into a caller-supplied SDCardSize.
 */
package com.zalbera.service.sdcardspace;

import android.os.Environment;

import com.zalbera.service.utils.file.FileUtil;

import java.io.File;
import java.text.DecimalFormat;

public class SDCardUtils {

	public static final String internalStoragePath = StorageServiceFactory.getStorageService().getInternalStoragePath();
	
	public static final String externalStoragePath = StorageServiceFactory.getStorageService().getExternalStoragePath();
	

	/**
	 * 
	* Description：GET SDCard 状态<br/>
	* 
	*
	 */ 
	public static String getSDCardStatus()
	{
		return Environment.getExternalStorageState();
	}
	
	/**
	 * 
	* Description：检验SDCard<br/>
	* 
	*
	 */ 
	public static boolean checkSDCardOK() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			
			return true;
		}
		else {
			
			return false;
		}
	}
	
	/**
	 * 
	* Description：获取文件夹大小<br/>
	* 
	*
	 */
	public static void  getDirectoryTotalFileSize(File fileDir, SDCardSize totalDirSize) {
		
		// Adds nothing when the directory is missing or external storage is not mounted; this
		// check is repeated at every level of recursion.
		if (false == FileUtil.checkFileExist(fileDir) || false == SDCardUtils.checkSDCardOK()) {
			return ;
		}
		
		File [] children = fileDir.listFiles();
		
		if (null == children || children.length == 0 ) {
			
			return ;
		}
		
		boolean hasDirectory = false;
		
		for (File file : children) {
			if (null == file ) {
				continue;
			}
			if (file.isDirectory()) {
				hasDirectory = true;
				break;
			}
		}
		
		
		// A directory with no subdirectories takes a flat pass that just sums file lengths.
		if(false == hasDirectory) //当前文件夹下面全是文件的情况下
		{
			for (File file : children) {
				if (null == file ) {
					continue;
				}
				totalDirSize.setTotalSize(totalDirSize.getTotalSize() + file.length());
			}
			return ;
		}
		
		
		// Mixed contents recurse into each subdirectory and add plain files directly, so one
		// SDCardSize collects the whole tree.
		for (File fileItem : children) {
			
			if (null != fileItem && fileItem.isDirectory()) {
				getDirectoryTotalFileSize(fileItem,totalDirSize);
				
			} else  if (null != fileItem && fileItem.isFile()){
				totalDirSize.setTotalSize(totalDirSize.getTotalSize() +fileItem.length());
			}
		}
		
		
	}
	
	/**
	 * 
	* Description：格式化文件大小，返回数值和单位<br/>
	* 
	*
	 */
	public String[] filesize(long filesize) {
		String unitString = "";
		
		// Each step uses integer division by 1024, so 5,000,000 bytes becomes 4882 KB and then 4
		// MB; the fraction is dropped, and GB is the largest unit.
		if(filesize >= 1024L) {
			unitString = "KB";
			filesize = filesize /1024;
			if(filesize >= 1024L) {
				unitString = "MB";
				filesize = filesize /1024;
				if(filesize >= 1024L) {
					unitString = "GB";
					filesize = filesize /1024;
				}
			}

		}

		DecimalFormat df = new DecimalFormat();
		
		df.setGroupingSize(3);

		String[] stringArray = {df.format(filesize), unitString};
		
		return stringArray;

	}
}
