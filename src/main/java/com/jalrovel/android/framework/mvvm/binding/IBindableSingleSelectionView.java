/*
 * Contract for views that pick one item from a bound list, with one property for the list and one
 * for the chosen item.
 */
package com.jalrovel.android.framework.mvvm.binding;

public interface IBindableSingleSelectionView {
	
	BindableProperty getSelectedItemProperty ();
	
	BindableProperty getItemsSourceProperty ();

}
