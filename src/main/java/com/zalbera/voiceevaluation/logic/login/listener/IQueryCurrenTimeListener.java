/*
 * Receives a log id and the current time from a query, or its failure.
 */
package com.zalbera.voiceevaluation.logic.login.listener;

public interface IQueryCurrenTimeListener {
	public void onQuerySuccess(String logId,String currenTime);
	public void onQueryFail();
}
