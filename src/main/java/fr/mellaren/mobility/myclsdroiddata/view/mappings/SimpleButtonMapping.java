/*
 * Binds a CommandWithIconVM to an existing button, and initView does nothing. setData labels the
 * button with the stored title when it is a TextView, runs the command with a null parameter on
 * click, and sets the enabled state from canExecute(null).
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;

public class SimpleButtonMapping implements ViewMapping {

	private int viewId;
	private String title;

	@Override
	public int getViewID() {
		return viewId;
	}

	@Override
	public void initView(View v) {

	}

	@Override
	public void setData(Object candidate, final View v, ViewGroup root) {
		if (v instanceof TextView) {
			TextView button = (TextView) v;
			button.setText(title);
		}

		final CommandWithIconVM cmd = (CommandWithIconVM) candidate;
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cmd.getCommand().execute(null);

			}
		});

		// Enabled state is read once, at bind time; later changes in canExecute are not observed
		// by this mapping.
		v.setEnabled(cmd.getCommand().canExecute(null));

	}

	public SimpleButtonMapping(int viewId, String title) {
		this.viewId = viewId;
		this.title = title;
	}

}
