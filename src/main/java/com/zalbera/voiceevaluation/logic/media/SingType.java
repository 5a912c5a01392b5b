/*
 * Integer codes for evaluation kinds, mapped to engine coreTypes by SingEngineServer.
 */
package com.zalbera.voiceevaluation.logic.media;

public class SingType {
	public static final int TYPE_WORD = 1;//单词
	public static final int TYPE_SENTENCE = 2;//句子
	public static final int TYPE_PARAGRAPH = 3;
	public static final int TYPE_ENPQAN = 4;
	/**
	 * 看图回答
     */
	public static final int TYPE_PICT_QAN = 5;
}
