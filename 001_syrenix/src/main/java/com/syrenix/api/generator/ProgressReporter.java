/*
 * Prints generation progress to standard output, showing messages as they arrive and percentages
 * no more than once every ten seconds. Call start first, since setProgress divides by the total it
 * sets.
 */
package com.syrenix.api.generator;

public class ProgressReporter implements GenerationParams
{
	private int total;
	private int current;
	private String lastMessage;
	private long lastReportTime;
	
	 public void start(int total)
	 {
		 this.total = total;
		 this.current = 0;
		 this.lastMessage = null;
		 // A zero time makes the first setProgress call report at once, because more than ten
		 // seconds have passed since 0.
		 this.lastReportTime = 0;
	 }

	 public void finish()
	 {
	 }
	 
	public void setMessage(String message)
	{
		lastMessage = message;
		if (message != null) print(message);
	}
	
	public String getMessage()
	{
		return lastMessage;
	}
	
	public void setProgress(int progress)
	{
		current = progress;
		
		// With total 200 and progress 50, (50*100)/200 gives 25. Integer division rounds down.
		int percentDone = ((current * 100) / total);
		reportPercentIfDue(percentDone);
	}

	public boolean isIndeterminate()
	{
		return false;
	}
	
	public boolean isActive()
	{
		return true;
	}
	
	// prints the percentage at most once every 10 seconds
	protected void reportPercentIfDue(int percentDone)
	{
		if (System.currentTimeMillis() - lastReportTime >= 10000)
		{
			if (percentDone > 0)
			{
				StringBuffer sb = new StringBuffer();
				sb.append(String.valueOf(percentDone)).append("% done");
				print(sb.toString());
			}	
			// The clock resets even when nothing prints, so a 0% call still holds off the next
			// report for ten seconds.
			lastReportTime = System.currentTimeMillis();
		}
	}
	
	protected void print(String message)
	{
		System.out.println(message);
	}
}
