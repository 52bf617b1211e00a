/*
 * Hosts the map screen. On create it loads the configuration, checks the WMS layers on a separate
 * thread, sets up the panel layout and adds the map fragment if none exists. A tool picked from
 * the action bar goes first to the panel handler, which opens its panel on the left. It goes to
 * the map fragment only when no panel takes it.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.ToolActionProvider;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequest;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequestHandler;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequestHandlerFactory;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.constant.PanelTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.MapFragment;

/**
 * The launcher: the map, with the tools in the action bar. A picked tool opens its panel, or
 * goes to the map when no panel has its id.
 */
public class MapActivity extends AppCompatActivity {

    private PanelRequestHandler panelRequestHandler;
    private MapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final CLSApplication application = CLSApplication.getInstance();
        application.loadConfiguration();
        // The WMS layer check runs off the main thread, so onCreate does not wait for it; it
        // starts only after the configuration has been loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                application.validateAndUpdateWMSLayer();
            }
        }).start();
        super.onCreate(savedInstanceState);

        panelRequestHandler = PanelRequestHandlerFactory.createPanelRequestHandler(this);
        // The panel handler supplies the layout to inflate, then sets up the content view built
        // from that same layout id.
        setContentView(panelRequestHandler.getLayout(R.layout.activity_map));
        panelRequestHandler.initContentView(findViewById(android.R.id.content), R.layout.activity_map, null);

        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
        // After a recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation and two maps are never stacked.
        if (mapFragment == null) {
            mapFragment = new MapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ToolActionProvider toolActionProvider = new ToolActionProvider(getSupportActionBar().getThemedContext());
        toolActionProvider.setOnItemClickAction(new Action<Integer>() {
            @Override
            public void execute(Integer id) {
                PanelRequest panelRequest = new PanelRequest();
                panelRequest.id = id;
                panelRequest.targetPanel = PanelTypeEnum.Left;
                // handlePanelRequest returns false when no panel has this id; the map fragment
                // then treats the id as a menu command.
                if (!panelRequestHandler.handlePanelRequest(panelRequest)) {
                    mapFragment.handleMenuCommand(id);
                }
            }
        });
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.tools);
        MenuItemCompat.setActionProvider(item, toolActionProvider);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
}
