package com.jalrovel.android.framework.mvvm.android.adapters;

import android.view.View;

import com.jalrovel.android.framework.mvvm.IDisposable;
import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;

/**
 *
 *         Holder lié à un élément individuel d'un adapteur permettant de lier
 *         les propriétés modifiées du viewmodel au contrôle du winform
 * @param <T>
 */
public abstract class ViewHolder<T extends INotifyPropertyChanged> implements
        IPropertyChangedEventHandler {
    /**
     * The current viewmodel
     */
    private T viewModel;

    /**
     * On property changed event handler
     */
    @Override
    public final void onPropertyChanged(Object sender, String propertyName) {
        viewModelPropertyChanged(sender, propertyName);
    }

    /**
     * The viewmodel changed
     */
    protected abstract void viewModelPropertyChanged(Object sender,
            String propertyName);
    
    /**
     * Get view model
     * 
     * @return The view model
     */
    public T getViewModel() {
        return viewModel;
    }

    /**
     * Update from viewmodel
     */
    public abstract void updateViewFromViewModel();

    /**
     * Set view model
     * 
     * @param viewModel the viewmodel to set
     */
    public void setViewModel(T viewModel) {
        // Passing the same model again is ignored, so the handler is never registered twice.
        if (viewModel != this.viewModel) {
            if (this.viewModel != null) {
                // The old model is unsubscribed before the new one is stored. Only the current
                // model's changes reach the view.
                this.viewModel.removePropertyChangedEventHandler(this);
            }
            this.viewModel = viewModel;
            if (this.viewModel != null) {
                this.viewModel.addPropertyChangedEventHandler(this);
                // The view is refreshed only for a non-null model. Setting null leaves the view as
                // it was.
                updateViewFromViewModel();
            }

        }
    }
    
    /**
     * Fill the view holder to view
     * @param view the view
     */
    public void initView(View view) {
        // A disposable object left on the tag of a recycled view is disposed before this holder
        // replaces it.
        Object tag = view.getTag();
        if (tag instanceof IDisposable) {
            ((IDisposable) tag).dispose();
        } else if (tag instanceof ViewHolder && tag != this) {
            ((ViewHolder<?>) tag).dispose();
        }
        view.setTag(this);
    }

    /**
     * Dispose resources
     */
    public void dispose() {
        // Dissociate old view model
        if (viewModel != null) {
            // This goes through setViewModel, so the handler is removed from the model.
            setViewModel(null);
        }
    }
}
