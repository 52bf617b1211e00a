/*
 * Callback that takes three arguments and returns nothing; used by the confirmation and progress
 * delegates.
 */
package com.jalrovel.delegates;

public interface Action3<T1, T2, T3> {
    void execute(T1 t1, T2 t2, T3 t3);
}
