/*
 * Request object filled from a page. quest_ans is typed Object, so it holds whatever value the
 * parser produced, and a reader must check its runtime type before casting.
 */
package com.zalbera.voiceevaluation.logic.media;

/**
 * 页面发来的评测请求：题型、内容(或以"|"分隔的lm文本)、关键词、问答答案和用户id
 */
public class AudioTestReq {

	/**
	 * Primitive int, so an absent value reads as 0.
	 */
	private int singType;

	private String content;

	private String key;

	private Object quest_ans;

	private String userId;

	public int getSingType() {
		return singType;
	}

	public void setSingType(int singType) {
		this.singType = singType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getQuest_ans() {
		return quest_ans;
	}

	public void setQuest_ans(Object quest_ans) {
		this.quest_ans = quest_ans;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
