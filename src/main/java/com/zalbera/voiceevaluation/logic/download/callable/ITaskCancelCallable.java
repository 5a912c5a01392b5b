/*
 * Receives cancel events for a task, each one keyed by its task ID.
 */
package com.zalbera.voiceevaluation.logic.download.callable;

public interface ITaskCancelCallable {
    public void onCancelSuccess(int taskId);

    public void onCancelFailed(int taskId);

    public void onCanceled(int taskId);
}
