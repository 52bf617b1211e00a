/*
 * Factories for one-way value converters. Each `convertBack` throws, so these converters suit only
 * `OneWay` bindings, where `updateSource` never runs.
 */
package com.jalrovel.android.framework.mvvm.binding;

import android.view.View;

import com.jalrovel.delegates.IValueConverter;

public final class Converters {
	
	/**
	 * `%d` takes the rounded integer and `%%` adds a literal percent sign.
	 */
	public static final String PERCENTAGE_PATTERN = "%d%%";

	public static IValueConverter getBooleanInverseToVisibilityConverter() {
		return new IValueConverter() {
			
			@Override
			public Object convertTo(Object value) {
				// The value must be a `Boolean`; true hides the view with `GONE`, and false shows
				// it.
				if(((Boolean)value).booleanValue()) {
					return View.GONE;
				} else {
					return View.VISIBLE;
				}
			}
			
			@Override
			public Object convertBack(Object value) {
				throw new UnsupportedOperationException();
			}
		};
	}

	public static IValueConverter getBooleanToVisibilityConverter() {
		return new IValueConverter() {
			
			@Override
			public Object convertTo(Object value) {
				if(((Boolean)value).booleanValue()) {
					return View.VISIBLE;
				} else {
					return View.GONE;
				}
			}
			
			@Override
			public Object convertBack(Object value) {
				throw new UnsupportedOperationException();
			}
		};
	}

	public static IValueConverter getAlphaIntToPercentageStringConverter() {
		return new IValueConverter() {
			
			@Override
			public Object convertTo(Object value) {
				// Divides the alpha by 256 and scales it to a percentage: 128 gives 0.5, so "50%";
				// 255 gives 99.6, which rounds to "100%".
				return String.format(PERCENTAGE_PATTERN, Math.round((((float)(Integer)value)/256)*100));
			}
			
			@Override
			public Object convertBack(Object value) {
				throw new UnsupportedOperationException();
			}
		};
	}
	
}
