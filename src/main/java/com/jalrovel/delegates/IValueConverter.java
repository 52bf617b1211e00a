/*
 * Two-way conversion of untyped values: convertTo goes forward, convertBack goes in reverse.
 */
package com.jalrovel.delegates;

public interface IValueConverter {
    Object convertTo(Object value);
    Object convertBack(Object obj);
}
