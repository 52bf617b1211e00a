/*
 * Maps a String to the TextView with id textID inside the view found by viewID. setData looks up
 * the text view on each call and casts the candidate to String, while initView only stores the
 * found text view on the container's tag.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;

public class SimpleTextMapping implements ViewMapping {

	private int viewID;
	private int textID;
	
	public 
	SimpleTextMapping(int viewID, int textID) {
		this.viewID = viewID;
		this.textID = textID;
	}
	
	@Override
	public int getViewID() {
		return viewID;
	}

	@Override
	public void initView(View v) {
		View textView = v.findViewById(textID);
		if (textView != null) {
			v.setTag(textView);
		}

	}

	@Override
	public void setData(Object candidate, View v, ViewGroup root) {
		TextView textView = ((TextView) v.findViewById(textID));
		
		textView.setText((String)candidate);

	}

}
