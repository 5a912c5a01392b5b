/*
 * Receives pause events for a task, each one keyed by its task ID.
 */
package com.zalbera.voiceevaluation.logic.download.callable;

public interface ITaskPauseCallable {

    void onPause(int taskId);

    void onPauseSuccess(int taskId);

    void onPauseFailed(int taskId);
}
