/*
 * Prints generation progress to standard output: setMessage echoes each non-null message, and
 * update turns a count into a percentage of the total given to start, which is printed at most
 * every ten seconds.
 */
package com.syrenix.api.generator;

/**
 * This class defines a simple ProgressIndicator implementation that prints progress to the console.
 */

public class ConsoleProgressIndicator implements ProgressIndicator
{
	private int total;
	private String message;
	private long lastReportTime;

	public void start(int total)
	{
		this.total = total;
		this.message = null;
		this.lastReportTime = 0L;
	}

	public void finish()
	{
	}

	public void setMessage(String message)
	{
		this.message = message;

		if (message != null)
			printMessage(message);
	}

	public String getMessage()
	{
		return(message);
	}

	public void update(int done)
	{
		// Whole percent by integer division, e.g. done 37 of total 120 gives 3700 / 120 = 30; a
		// total of zero from start makes this throw ArithmeticException.
		reportProgress(done * 100 / total);
	}

	public boolean isCancelled()
	{
		return(false);
	}

	public boolean isEnabled()
	{
		return(true);
	}

	public boolean isFinished()
	{
		return(false);
	}

	// Prints the percentage at most once every ten seconds
	protected void reportProgress(int percent)
	{
		if (System.currentTimeMillis() - lastReportTime >= 10000L)
		{
			if (percent > 0)
			{
				StringBuffer buf = new StringBuffer();
				buf.append(String.valueOf(percent)).append("% done");
				printMessage(buf.toString());
			}
			// Reset even when 0% was skipped; start sets it to zero, so the first update after
			// start passes the ten-second check at once.
			lastReportTime = System.currentTimeMillis();
		}
	}

	protected void printMessage(String msg)
	{
		System.out.println(msg);
	}
}
