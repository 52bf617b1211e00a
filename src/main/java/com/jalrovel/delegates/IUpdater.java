/*
 * Takes an object and returns an updated object, both untyped.
 */
package com.jalrovel.delegates;

public interface IUpdater {
    Object update(Object obj);
}
