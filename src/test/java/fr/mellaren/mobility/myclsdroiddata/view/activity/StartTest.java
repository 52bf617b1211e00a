/*
 * Checks that the launcher MapActivity shows its map fragment and tools button, and that each tool
 * opens the right panel. On the default screen each panel opens in its own PanelFragmentActivity;
 * with xlarge-land qualifiers it opens in the activity's first panel. Package-visible static
 * helpers start the launcher and pick tools from the tools popup. Each helper idles the main
 * looper afterwards, so posted work has run before the tests assert.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.DisplayMobilesFragment;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.ManageLayersFragment;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.MapFragment;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.ParametersFragment;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.SelectionMobilesFragment;
import fr.mellaren.mobility.myclsdroiddata.view.map.DistanceScrollingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * PANEL_TOOLS and PANELS are parallel arrays: index i pairs a tool id with the fragment class
     * it must open, so both arrays must change together.
     */
    private static final int[] PANEL_TOOLS = {R.id.tool_mobile, R.id.tool_layer, R.id.tool_parameters};
    private static final Class<?>[] PANELS = {DisplayMobilesFragment.class, ManageLayersFragment.class, ParametersFragment.class};

    static MapActivity startLauncher() {
        // setup drives the activity through create, start and resume; idling then runs the work it
        // posted.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the tools list from the action bar and picks the tool, as a user does. */
    static void pickTool(MapActivity activity, int toolId) {
        activity.findViewById(R.id.toggleToolsButton).performClick();
        ListView tools = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Scans the popup list for the item whose id equals toolId and clicks it at its position.
        // With no match nothing is clicked, and the caller's assertions fail. The loop does not
        // stop at the first match.
        for (int i = 0; i < tools.getCount(); i++) {
            if (tools.getItemIdAtPosition(i) == toolId) {
                tools.performItemClick(null, i, toolId);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTheMapAndTheToolsButton() {
        MapActivity activity = startLauncher();
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        assertTrue(map instanceof MapFragment);
        assertNotNull(activity.findViewById(R.id.mapview));
        assertNotNull(activity.findViewById(R.id.toggleToolsButton));
    }

    @Test
    public void onAPhoneEachToolOpensItsPanelInItsOwnActivity() {
        MapActivity activity = startLauncher();
        for (int i = 0; i < PANEL_TOOLS.length; i++) {
            pickTool(activity, PANEL_TOOLS[i]);
            // On a phone the pick must start an activity, recorded by the shadow, rather than
            // filling a panel in place.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PanelFragmentActivity.class.getName(), intent.getComponent().getClassName());
            // The panel activity is built from the recorded intent, so it receives the extras that
            // choose its fragment.
            FragmentActivity panel = Robolectric.buildActivity(PanelFragmentActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PANELS[i], panel.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getClass());
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onALargeScreenToolsOpenLeftPanelsAndTheirRowsOpenRightPanels() {
        MapActivity activity = startLauncher();
        for (int i = 0; i < PANEL_TOOLS.length; i++) {
            pickTool(activity, PANEL_TOOLS[i]);
            // On a large landscape screen no activity starts; the fragment goes into firstPanel,
            // which must be visible.
            assertEquals(PANELS[i], activity.getSupportFragmentManager().findFragmentById(R.id.firstPanel).getClass());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.firstPanel).getVisibility());
        }
        pickTool(activity, R.id.tool_mobile);
        // Reopening the mobile tool and clicking its selection row must fill secondPanel.
        activity.findViewById(R.id.selection_mobile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectionMobilesFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.secondPanel).getClass());
    }

    @Test
    public void theMeasureToolReachesTheMap() {
        MapActivity activity = startLauncher();
        pickTool(activity, R.id.tool_mesure);
        // The measure tool starts no activity, so the next started activity is null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ViewGroup bubbles = (ViewGroup) activity.findViewById(R.id.bubble_container);
        // The measure tool instead adds a DistanceScrollingView as the first child of the map's
        // bubble container.
        assertTrue(bubbles.getChildAt(0) instanceof DistanceScrollingView);
    }
}
