package com.lorvinor.batcher;

/**
 * Argument checks for the Batcher builder.
 */
final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws NullPointerException with the formatted message, e.g. "url cannot be null".
     */
    static <T> T checkNotNull(T reference, String errorMessageTemplate, Object... errorMessageArgs) {
        if (reference == null) {
            throw new NullPointerException(String.format(errorMessageTemplate, errorMessageArgs));
        }
        return reference;
    }
}
