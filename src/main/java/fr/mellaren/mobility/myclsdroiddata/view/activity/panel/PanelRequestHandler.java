/*
 * Base for the phone and tablet strategies that turn a PanelRequest into a shown panel fragment.
 * Subclasses implement showing a request, building the activity content and picking its layout;
 * the shared parts read a request back from an Intent extra and wire a fragment's callbacks and
 * arguments. The panel factory must be set before handlePanelRequest, since both subclasses query
 * it there.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity.panel;

import android.content.Intent;
import android.view.View;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.view.fragment.IPanelFactory;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.PanelFragment;

import java.io.Serializable;

public abstract class PanelRequestHandler {

	protected static final String FRAGMENT_VIEW_ID = "fragmentViewId";
	private IPanelFactory panelFactory;
	
	public abstract boolean handlePanelRequest(PanelRequest panelRequest);
	public abstract void initContentView(View view, int layout, PanelRequest panelRequest);
	public abstract int getLayout(int layout);
	
	public PanelRequest parseIntent(Intent intent) {
		// Returns null when the extra is missing or is not a PanelRequest, because instanceof is
		// false for null.
		Serializable extras = intent.getSerializableExtra(FRAGMENT_VIEW_ID);
		if (extras instanceof PanelRequest) {
			PanelRequest panelRequest = (PanelRequest)extras;
			return panelRequest;
		}
		
		return null;
	}
	
	/**
	 * panelRequestAction lets the fragment open further panels, callbackAction runs when it asks
	 * to close, and the request parameters become its view-model arguments.
	 */
	protected void initPanelFragment(PanelRequest panelRequest,
			Action<Object> callbackAction, PanelFragment fragment,
			Action<PanelRequest> panelRequestAction) {
		
		fragment.setOpenRequest(panelRequestAction);
		fragment.setCloseRequestCallback(callbackAction);
		fragment.setViewModelArgs(panelRequest.parameters);
	}
	public IPanelFactory getPanelFactory() {
		return panelFactory;
	}
	public void setPanelFactory(IPanelFactory panelFactory) {
		this.panelFactory = panelFactory;
	}

}
