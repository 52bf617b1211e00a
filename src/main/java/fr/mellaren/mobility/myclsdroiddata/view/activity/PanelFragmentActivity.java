/*
 * Builds a panel handler from the activity and sets the layout the handler picks for the default
 * panel layout. It then fills the frame layout with the panel that the intent's request parses to.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequestHandler;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequestHandlerFactory;

/**
 * On phones, shows the one panel named by the PanelRequest of its intent.
 */
public class PanelFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PanelRequestHandler panelRequestHandler = PanelRequestHandlerFactory.createPanelRequestHandler(this);
        setContentView(panelRequestHandler.getLayout(R.layout.activity_panel));
        // findViewById finds nothing before setContentView, so the content view must be set first.
        panelRequestHandler.initContentView(findViewById(R.id.frame_layout), R.layout.activity_panel, panelRequestHandler.parseIntent(getIntent()));
    }
}
