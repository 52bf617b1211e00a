package com.jalrovel.android.framework.mvvm.android.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;

import java.util.List;

/**
 *
 * Factory of bindable properties for standard views
 *
 */
public final class BindableProperties {
	
	/**
	 * Retourne la propriété de texte d'un contrôle
	 * @param textView le contrôle
	 * @return la propriété en elle-même
	 */
	public static BindableProperty textProperty(final TextView textView) {
		// Each call creates a new property, so callers must keep the instance they bind.
		return new BindableProperty() {

			@Override
			public void setValue(Object value) {
				textView.setText((CharSequence) value);

			}

			@Override
			public Object getValue() {
				return textView.getText().toString();
			}
		};
	}

	/**
	 * Return child views
	 *
	 * @param viewGroup The parent viewgroup
	 * @return the views
	 */
	public static BindableProperty childViewsProperty(final ViewGroup viewGroup) {
		return new BindableProperty() {

			@Override
			public void setValue(Object value) {
				// All children are removed first, so the group holds exactly the given list. A
				// null value leaves the group empty.
				viewGroup.removeAllViews();
				if (value != null) {
					List<View> newViews = (List<View>) value;
					for(View v : newViews) {
						viewGroup.addView(v);
					}
				}
			}

			@Override
			public Object getValue() {
				// This property is write-only, and reading it always returns null.
				return null;
			}
		};
	}

	/**
	 * Retourne la propriété de visibilité d'un contrôle
	 * @param view le contrôle
	 * @return la propriété en elle-même
	 */
	public static BindableProperty visibilityProperty(final View view) {
		return new BindableProperty() {

			@Override
			public Object getValue() {
				return view.getVisibility();
			}
			
			@Override
			public void setValue(Object value) {
				// The value must be an Integer visibility constant such as View.VISIBLE,
				// View.INVISIBLE or View.GONE.
				view.setVisibility((Integer)value);
			}
		};
	}

	/**
	 * Retourne la propriété concernant la commande sur un clic d'un contrôle
	 * @param view le contrôle
	 * @return la propriété en elle-même
	 */
	public static BindableProperty clickCommandProperty(final View view) {
		return new BindableProperty() {

			@Override
			public Object getValue() {
				// This property is write-only, and reading it throws.
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void setValue(Object value) {
				final CommandWithIconVM cmd = (CommandWithIconVM)value;
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// canExecute is checked again at click time, always with a null parameter.
						if (cmd.getCommand().canExecute(null)) {
							cmd.getCommand().execute(null);
						}
						
					}
				});
				// The enabled state is computed once, when the command is set. It changes only
				// when a new value is set.
				view.setEnabled(cmd.getCommand().canExecute(null));
				
			}
		};
	}

	/**
	 * Set bindable proprety on view Tag
	 * @param view The view
	 * @param bindable The bindable
	 */
	public static void setBindablePropertyOnTag(View view, BindableProperty bindable) {
		// A property left on the tag of a recycled view is unbound, so it stops updating its old
		// source. Any other kind of tag is simply replaced.
		Object obj = view.getTag();
		if (obj instanceof BindableProperty) {
			BindableProperty toUnBind = (BindableProperty)obj;
			toUnBind.setBinding(null);
		}
		view.setTag(bindable);
	}
	/**
	 * Return enabled property
	 * @param view The view
	 * @return The bindable property
	 */
	public static BindableProperty enabledProperty(final View view) {
		return new BindableProperty() {
			
			@Override
			public Object getValue() {
				return view.isEnabled();
			}
			
			@Override
			public void setValue(Object value) {
				// The value must be a Boolean. A null value throws NullPointerException.
				view.setEnabled((Boolean)value);
			}
		};
	}
}
