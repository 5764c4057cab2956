package com.talbetix.weight.tracker.util;

/**
 * Exception thrown when something goes wrong with in-app billing.
 */
public class IabException extends Exception {
    IabResult mResult;

    /**
     * Wraps a result with no cause; the exception message is always taken from the result's
     * message.
     */
    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * The cause may be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
