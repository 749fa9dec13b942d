/*
 * Holds the state of a long-running operation for the UI: it starts in progress, and setResult or
 * setError moves it to completed or error, with the later call deciding the state.
 */
package com.vellaria.transflodocscan.processor;

/**
 * Represents simple states of long-running operation, which data could be passed to UI.
 *
 * @param <T> - operation result type
 */
public class ProcessorResult<T> {
    private State mState = State.IN_PROGRESS;
    private T mResult = null;
    private Throwable mError = null;

    public Throwable getError() {
        return mError;
    }

    public T getResult() {
        return mResult;
    }

    public boolean isCompleted() {
        return mState == State.COMPLETED;
    }

    public boolean isError() {
        return mState == State.ERROR;
    }

    public boolean isInProgress() {
        return mState == State.IN_PROGRESS;
    }

    public void setError(Throwable error) {
        mState = State.ERROR;
        mError = error;
    }

    public void setResult(T result) {
        mState = State.COMPLETED;
        mResult = result;
    }

    /**
     * Private so callers test state only through the three is-methods.
     */
    private enum State {
        IN_PROGRESS,
        COMPLETED,
        ERROR
    }
}
