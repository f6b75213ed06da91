package com.branovex.widgets;

/**
 * What a library task reports to its caller: progress shown and hidden, and the task's result.
 */
public interface ProgressListener {
	void showProgress(String msg);

	void hideProgress();

	void setTaskResult(boolean success, String msg);
}
