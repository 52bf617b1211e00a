/*
 * Shows each panel request as its own full-screen activity on phones. handlePanelRequest starts
 * PanelFragmentActivity with the request as an extra, and initContentView, when run in that
 * activity, adds the requested fragment to its frame layout. The fragment's close callback
 * finishes the activity and its open callback starts another activity the same way, so panels
 * stack as activities; targetPanel is ignored.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity.panel;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.activity.PanelFragmentActivity;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.PanelFragment;

public class PhonePanelRequestHandler extends PanelRequestHandler {

	private FragmentActivity activity;
	private FragmentManager fragmentManager;
	private Action<Object> mCloseRequestCallback;
	private Action<PanelRequest> mPanelRequestCallback;

	public PhonePanelRequestHandler(FragmentActivity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;;
		
		mCloseRequestCallback = new Action<Object>() {

			@Override
			public void execute(Object object) {
				PhonePanelRequestHandler.this.activity.finish();
			}
		};
		mPanelRequestCallback = new Action<PanelRequest>() {

			@Override
			public void execute(PanelRequest object) {
				handlePanelRequest(object);
			}
		};
	}

	@Override
	public boolean handlePanelRequest(PanelRequest panelRequest) {
		// Ids the factory does not know return false and start nothing.
		if (getPanelFactory().fragmentExists(panelRequest.id)) {
			Intent intent = new Intent(activity, PanelFragmentActivity.class);
			intent.putExtra(FRAGMENT_VIEW_ID, panelRequest);
			activity.startActivity(intent);
			return true;
		}
		
		return false;
	}

	@Override
	public void initContentView(View view, int layout, PanelRequest panelRequest) {
		// In any other activity this does nothing.
		if (activity instanceof PanelFragmentActivity) {
			// An id of -1 stops the service matching this activity's intent and finishes the
			// activity instead of showing a fragment.
			if (panelRequest.id == -1) {
				activity.stopService(activity.getIntent());
				activity.finish();
			} else {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				PanelFragment fragment = getPanelFactory().getFragment(panelRequest.id);
				initPanelFragment(panelRequest, mCloseRequestCallback, fragment, mPanelRequestCallback);
				transaction.add(R.id.frame_layout, fragment).commit();
			}
		}
	}

	@Override
	public int getLayout(int layout) {
		// Phones use the caller's layout unchanged.
		return layout;
	}
}
