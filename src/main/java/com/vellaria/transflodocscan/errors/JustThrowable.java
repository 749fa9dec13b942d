/*
 * Throwable that carries an ErrorsFabric error code and, for network failures, a second code;
 * ErrorsFabric shows its message if one is set, otherwise text for the error code.
 */
package com.vellaria.transflodocscan.errors;

/**
 * Single point for sending error codes from sub-components.
 */
public class JustThrowable extends Throwable {
    private int errorCode = ErrorsFabric.STRANGE_ERROR_CODE;
    /**
     * Both codes stay at -1 unless a constructor sets them; the message constructors never set the
     * network code.
     */
    private int networkErrorCode = ErrorsFabric.STRANGE_ERROR_CODE;

    public JustThrowable() {
        super();
    }

    public JustThrowable(int errorCode) {
        this(errorCode, ErrorsFabric.STRANGE_ERROR_CODE);
    }

    public JustThrowable(int errorCode, int networkErrorCode) {
        super();
        this.errorCode = errorCode;
        this.networkErrorCode = networkErrorCode;
    }

    public JustThrowable(String throwableMessage) {
        super(throwableMessage);
    }

    public JustThrowable(int throwableErrorCode, String throwableMessage) {
        super(throwableMessage);
        this.errorCode = throwableErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getNetworkErrorCode() {
        return networkErrorCode;
    }
}
