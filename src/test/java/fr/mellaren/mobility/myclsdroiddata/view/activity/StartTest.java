package fr.mellaren.mobility.myclsdroiddata.view.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheMapAndTheToolsButton() {
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        assertTrue(map instanceof MapFragment);
        assertNotNull(activity.findViewById(R.id.mapview));
        assertNotNull(activity.findViewById(R.id.toggleToolsButton));
    }
}
