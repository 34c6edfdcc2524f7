package com.teltavo.dataaccess.dao.guicy.upsert;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to annotate the methods where we want to intercept operations that throw UniqueKeyException
 * and handle them according to the chosen action.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Save {

    /**
     * This sets how SaveInterceptor handles a UniqueException. RETRY reruns the whole method up to
     * 100 times and then rethrows.
     */
    public enum Action {
        THROW_EXCEPTION_NORMALLY,
        IGNORE_EXCEPTION,
        RETRY;
    }

    /**
     * Defines the action to be taken when a unique key exception is thrown.
     */
    Action onUniqueException() default Action.THROW_EXCEPTION_NORMALLY;

}
