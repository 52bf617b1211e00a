package com.jalrovel.android.framework.mvvm.android.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Interface mapping of a view data
 * on multiple mode
 *
 */
public interface ViewMapping {
    /**
     * Get view ID
     *
     * @return the view ID
     */
    int getViewID();

    /**
     * Set data
     * @param data the data
     * @param view the view
     * @param parent the parent to use
     * or null to not attach
     */
    void setData(Object data, View view, ViewGroup parent);
    
    /**
     * Init view with tag view holder
     * @param view the view
     */
    void initView(View view);
}
