/*
 * Callback that takes two arguments and returns nothing.
 */
package com.jalrovel.delegates;

public interface Action2<T1, T2> {
    void execute(T1 t1, T2 t2);
}
