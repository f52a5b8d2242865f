package com.syrenix.api.generator;

/**
 * Receives information and feedback about the generation progress.
 */

public interface ProgressIndicator {
    void setTotal( int _total );

    void reset();

    void setMessage( String _message );

    String getMessage();

    /**
     * ConsoleProgressIndicator treats _progress as a count out of the total passed to setTotal.
     */
    void reportProgress( int _progress );

    boolean isIndeterminate();

    boolean isCancellable();

    boolean isCancelled();
}
