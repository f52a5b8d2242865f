/*
 * Prints progress to standard output: messages appear at once, and percentages go through a
 * 10-second throttle. The indicator reports that it can be cancelled, but it never is.
 */
package com.syrenix.api.generator;

/**
 * ProgressIndicator implementation that writes messages to the standard
 * output, and the percentage done at most once every 10 seconds.
 */
public class ConsoleProgressIndicator implements ProgressIndicator {
    private int total;
    private String message;
    private long lastReportTime;

    /**
     * Setting lastReportTime back to 0 lets the first percentage after a new total print at once,
     * because the current time minus 0 is far above 10 seconds.
     */
    public void setTotal( int _total ) {
        this.total = _total;
        this.message = null;
        this.lastReportTime = 0;
    }

    public void reset() {
    }

    public void setMessage( String _message ) {
        this.message = _message;
        if( _message != null )
            print( _message );
    }

    public String getMessage() {
        return message;
    }

    public void reportProgress( int _count ) {
        // Needs a non-zero total from setTotal, or the integer division throws
        // ArithmeticException. For example, total 200 and count 50 give 50*100/200 = 25, printed
        // as "25% done".
        reportPercent( _count * 100 / total );
    }

    public boolean isIndeterminate() {
        return false;
    }

    public boolean isCancellable() {
        return true;
    }

    public boolean isCancelled() {
        return false;
    }

    protected void reportPercent( int _percent ) {
        long curTime = System.currentTimeMillis();
        if( curTime - lastReportTime >= 10000 ) // report only every 10 secs
        {
            // A 0% result prints nothing but still restarts the 10-second wait below.
            if( _percent > 0 ) {
                StringBuffer sb = new StringBuffer();
                sb.append( String.valueOf( _percent ) ).append( "% done" );
                print( sb.toString() );
            }

            lastReportTime = System.currentTimeMillis();
        }
    }

    protected void print( String _msg ) {
        System.out.println( _msg );
    }
}
