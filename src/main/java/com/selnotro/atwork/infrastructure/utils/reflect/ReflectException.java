package com.selnotro.atwork.infrastructure.utils.reflect;

/** A class or constructor looked up by name could not be loaded or called. */
public class ReflectException extends RuntimeException {

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
