/*
 * Test on one value that returns a boxed Boolean, which may be null.
 */
package com.jalrovel.delegates;

public interface Predicate<T> {
    Boolean execute(T t);
}
