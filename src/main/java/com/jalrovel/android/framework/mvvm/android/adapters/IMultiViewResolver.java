package com.jalrovel.android.framework.mvvm.android.adapters;

import java.util.List;

/**
 * Multi view resolver interface
 * 
 */
public interface IMultiViewResolver {
    /**
     * Get view mapping
     * 
     * @param o The item
     * @return The view mapping
     */
    ViewMapping getViewMapping(Object o);
    /**
     * Get items
     * 
     * @return The get items
     */
    List<Object> getItems();
    
}
