/*
 * Function that takes two arguments and returns a result.
 */
package com.jalrovel.delegates;

public interface Func2<T1, T2, R> {
    R execute(T1 t1, T2 t2);
}
