/*
 * Exposes a `TextView`'s text as a bindable value, converting through `toString` in both
 * directions.
 */
package com.jalrovel.android.framework.mvvm.binding;

import android.widget.TextView;

public class BindableTextProperty extends BindableProperty
{

	protected final TextView tv;
	
	public BindableTextProperty(TextView tv)
	{
		this.tv = tv;
	}
	
	@Override
	public Object getValue()
	{
		return tv.getText().toString();
	}

	@Override
	public void setValue(Object object)
	{
		// The value must be non-null, because `toString` is called on it; numbers, for example,
		// are shown as their string form.
		tv.setText(object.toString());		
	}
}
