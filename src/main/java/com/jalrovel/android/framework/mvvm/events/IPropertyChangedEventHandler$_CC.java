/*
 * Static helper that casts an Object property name to String and forwards it to the String
 * overload.
 */
package com.jalrovel.android.framework.mvvm.events;

public final class IPropertyChangedEventHandler$_CC {
    public static void $default$onPropertyChanged(IPropertyChangedEventHandler _this, Object sender, Object propertyName) {
        _this.onPropertyChanged(sender, (String) propertyName);
    }
}
