package com.selnotro.atwork.infrastructure.utils.reflect;

/**
 * A class looked up by name; failures come as ReflectException.
 */
public class ReflectHandle {

    private final Class<?> mClass;

    private ReflectHandle(Class<?> cls) {
        mClass = cls;
    }

    public static ReflectHandle forName(String className) {
        try {
            return new ReflectHandle(Class.forName(className));
        } catch (ClassNotFoundException | LinkageError e) {
            throw new ReflectException(e);
        }
    }

    /** A new instance made with the no-argument constructor. */
    public Object create() {
        try {
            return mClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new ReflectException(e);
        }
    }
}
