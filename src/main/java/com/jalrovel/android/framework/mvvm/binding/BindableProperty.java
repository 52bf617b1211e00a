/*
 * Base type for a view-side value that can hold at most one binding. Attaching a binding disposes
 * the previous one and links the new binding back to this property. `onValueChanged` is how a view
 * reports a change, and it forwards the change to the source through the binding.
 */
package com.jalrovel.android.framework.mvvm.binding;

public abstract class BindableProperty<T> {
	
	private IBinding binding;
	

	public abstract T getValue();
	
	public abstract void setValue(T object);
	
	public IBinding getBinding ()
	{
		return binding;
	}

	public void setBinding(IBinding binding) {
		IBinding oldBinding = this.binding;
		if(oldBinding != null) {
			// The old binding is disposed so its source stops delivering updates to this property.
			oldBinding.dispose();
		}
		this.binding = binding;
		// The identity check stops the mutual calls between this method and
		// `Binding.setDependencyProperty`, which calls `setBinding` back.
		if(binding != null && binding.getDependencyProperty() != this) {
			binding.setDependencyProperty(this);
		}
	}
	
	public void onValueChanged()
	{
		if(binding != null) {
			binding.updateSource();
		}
	}
	
	
}
