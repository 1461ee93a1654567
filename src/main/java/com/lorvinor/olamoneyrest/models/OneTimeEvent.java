package com.lorvinor.olamoneyrest.models;

/**
 * A data holder class that contains a [content],
 * and [isEventEmitted] - boolean trigger,
 * indicating if an event for the [content] was emitted.
 */
public class OneTimeEvent<T> {

    private T mContent;

    private boolean mIsEventEmitted;

    public OneTimeEvent(T content) {
        this.mContent = content;
    }

    /**
     * Returns the content and prevents to emit the same event again.
     */
    public T getContentIfNotHandled() {
        // Only the first call returns the content. Every later call returns null. A null content
        // cannot be told apart from one already handled.
        if (mIsEventEmitted) {
            return null;
        } else {
            mIsEventEmitted = true;
            return mContent;
        }
    }

    /**
     * Returns the content if it has not been emitted yet, without marking it as emitted.
     */
    public T getContent() {
        // Does not set the flag, so a later getContentIfNotHandled still returns the content.
        if (mIsEventEmitted) {
            return null;
        } else {
            return mContent;
        }
    }

    /**
     * Peeks at the content without updating the emission state
     */
    public T peekContent() {
        // Returns the content even after it has been emitted.
        return mContent;
    }
}
