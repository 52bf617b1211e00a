/*
 * Function from one argument to a result; Void arguments receive null.
 */
package com.jalrovel.delegates;

public interface Func<T, R> {
    R execute(T t);
}
