/*
 * Function that takes three arguments and returns a result.
 */
package com.jalrovel.delegates;

public interface Func3<T1, T2, T3, R> {
    R execute(T1 t1, T2 t2 , T3 t3);
}
