/*
 * Three-way result: no stored record, a record that agrees, or one that disagrees.
 */
package com.zalbera.voiceevaluation.logic.download.entity;

/**
 * 下载记录与给定地址、路径的匹配结果
 */
public enum DownloadMatchInfo {
	downloadInfoNotExisted, downloadInfoMatch, downloadInfoMismatch
}
