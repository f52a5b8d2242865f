/*
 * Declares the callbacks a generation run uses to report progress: start with a total, update with
 * the count done, messages, finish, and the cancelled, enabled and finished checks.
 */
package com.syrenix.api.generator;

/**
 * This defines the ProgressIndicator interface.
 */

public interface ProgressIndicator
{
	public void start(int total);
	public void finish();

	public void setMessage(String message);
	public String getMessage();

	public void update(int done);

	public boolean isCancelled();
	public boolean isEnabled();
	public boolean isFinished();
}
