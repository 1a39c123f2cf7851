/*
 * Checked exception that adds nothing to Exception beyond a fixed serialVersionUID and the four
 * usual constructors: none, message, cause, or message plus cause.
 */
package com.dortabex.center.business.network.exception;

public class ParseDataException extends Exception {

    private static final long serialVersionUID = -7028384902901084501L;

    public ParseDataException() {
        super();
    }

    public ParseDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ParseDataException(String detailMessage) {
        super(detailMessage);
    }

    public ParseDataException(Throwable throwable) {
        super(throwable);
    }

}
