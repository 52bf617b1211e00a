/*
 * Subclasses the SLF4J Android logger factory without adding anything.
 */
package com.jalrovel.android.utils;

import org.slf4j.impl.AndroidLoggerFactory;

public class InjectableLoggerFactory extends AndroidLoggerFactory {


}
