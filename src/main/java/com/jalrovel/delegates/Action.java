/*
 * Callback that takes one argument and returns nothing; Void arguments receive null.
 */
package com.jalrovel.delegates;

public interface Action<T> {
    void execute(T t);
}
