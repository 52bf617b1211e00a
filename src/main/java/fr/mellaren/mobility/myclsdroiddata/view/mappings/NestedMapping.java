/*
 * Adapts a ViewMapping to work on a child view. getViewID returns the outer id, which is used to
 * find the container. initView and setData look up the inner mapping's own id under that container
 * and delegate to the inner mapping, passing a null root.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.view.View;
import android.view.ViewGroup;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;

public class NestedMapping implements ViewMapping {

	private int id;
	private ViewMapping nestedMapping;

	public NestedMapping(ViewMapping nestedMapping, int id) {
		this.id = id;
		this.nestedMapping = nestedMapping;
	}

	@Override
	public int getViewID() {
		return id;
	}

	@Override
	public void initView(View v) {
		View nested = v.findViewById(nestedMapping.getViewID());
		nestedMapping.initView(nested);
	}

	@Override
	public void setData(Object candidate, View v, ViewGroup root) {
		View nested = v.findViewById(nestedMapping.getViewID());
		nestedMapping.setData(candidate, nested, null);

	}

}
