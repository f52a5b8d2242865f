/*
 * Declares a progress contract: start with a total, report messages and progress, then finish.
 */
package com.syrenix.api.generator;

public interface GenerationParams
{
	public void start(int total);
	public void finish();
	public void setMessage(String messageText);
	public String getMessage();
	public void setProgress(int progressAmount);
	public boolean isIndeterminate();
	public boolean isActive();
}
