/*
 * Drives the layers panel as a user does on a phone, against the stub server's WMS. Before each
 * test the stub server is started and every layer not flagged as a base layer is deleted. Each
 * step clicks a view, builds the PanelFragmentActivity from the intent the shadow recorded, and
 * pauses the layers panel. closeEdit reverses this once the edit panel finishes. Rows are read
 * through row(), which scrolls the DragSortListView, and saved state through the DAO. Database and
 * HTTP work runs in the background, so results are awaited with waitUntil, which advances the main
 * looper between sleeps.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.widgets.BindableEditText;
import com.mobeta.android.dslv.DragSortListView;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.Stubs;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.activity.MapActivity;
import fr.mellaren.mobility.myclsdroiddata.view.activity.PanelFragmentActivity;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSMapView;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSTilesOverlay;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.LayerWMSTileSource;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.ManageLayersWMSVM.LayerWMSVM;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The layers panel (tool_layer) and the edit-layer panel it opens (update_layer), on a phone,
 * against the stub server's WMS.
 */
@RunWith(AppTestRunner.class)
public class LayersPanelTest {

    /**
     * Points at the WMS endpoint of the stub server that setUp starts.
     */
    private static final String WMS = "http://localhost:8765/wms";

    /**
     * map, layersPanel and list are set by openLayersPanel, which every test calls first.
     */
    private MapActivity map;
    private ActivityController<PanelFragmentActivity> layersPanel;
    private DragSortListView list;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        // The database outlives each test of this JVM: start again from the layers the app ships.
        for (LayerWMS layer : dao().getLayers()) {
            // Base layers are kept, so each test starts with the layers the app ships.
            if (!layer.isFgBaseLayer()) {
                dao().deleteLayer(layer);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        Stubs.stop();
    }

    @Test
    public void addsAWmsLayerFromTheServerCapabilitiesAndTheMapDrawsIt() throws Exception {
        openLayersPanel();
        ActivityController<PanelFragmentActivity> edit = openCreateLayer();
        PanelFragmentActivity panel = edit.get();
        // The first sub-layer row is titled "sea"; the third row, at index 2, is the one saved as
        // "grid".
        ViewGroup subLayers = refresh(panel, WMS);
        assertEquals("sea", title(subLayers.getChildAt(0)));
        View grid = subLayers.getChildAt(2);
        grid.findViewById(R.id.checkbox).performClick();
        ((Spinner) grid.findViewById(R.id.styles)).setSelection(1);
        panel.findViewById(R.id.edit_transparency).findViewById(R.id.checkbox).performClick();
        // Tapping the alpha slider's middle lowers alpha below 255, which is checked after saving.
        tapMiddle(panel.findViewById(R.id.edit_alpha).findViewById(R.id.slider));
        text(panel, R.id.edit_label, R.id.editvaleur).setText("Grid");
        panel.findViewById(R.id.ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Saving shows a progress dialog while it runs.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        closeEdit(edit);

        LayerWMS saved = layer("Grid");
        assertEquals("grid", saved.getLayersString());
        assertEquals("thick", saved.getStylesString());
        assertTrue(saved.isTransparent() && saved.getAlpha() < 255);

        // Checking the row's box must make the layer visible in the DAO and, after a while, make
        // the map draw it.
        row("Grid").findViewById(R.id.checkbox).performClick();
        idle();
        assertTrue(layer("Grid").isVisible());
        waitUntil(() -> mapDraws("Grid"));
        // Asserted again because waitUntil returns without failing when its condition stays false.
        assertTrue(mapDraws("Grid"));
    }

    @Test
    public void editingALayerBringsBackItsSubLayersAndStyle() throws Exception {
        openLayersPanel();
        // First sub-layer with style index 1, so the edit panel should show "Thick lines".
        addLayer("Sea", 0, 1);

        View row = row("Sea");
        // Clicking the row opens its edit panel.
        list.performItemClick(row, list.getPositionForView(row), 0);
        ActivityController<PanelFragmentActivity> edit = openedPanel(layersPanel.get());
        ViewGroup subLayers = (ViewGroup) edit.get().findViewById(R.id.list);
        // The sub-layers are loaded again from the server, so the test waits for their rows.
        waitUntil(() -> subLayers.getChildCount() > 0);
        View sea = subLayers.getChildAt(0);
        assertTrue(((CheckBox) sea.findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) subLayers.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        assertEquals("Thick lines", ((Spinner) sea.findViewById(R.id.styles)).getSelectedItem().toString());
    }

    @Test
    public void atMostTwoAdditionalLayersAreShown() throws Exception {
        openLayersPanel();
        addLayer("Sea", 0, 0);
        // Copies of Sea and of its copy give three additional layers, with titles read from the
        // list below.
        copy("Sea");
        copy("Copy - Sea");

        String[] titles = additionalTitles();
        assertEquals(3, titles.length);
        // Checking the boxes in list order must let the first two through and refuse the third
        // with a toast.
        for (String title : titles) {
            row(title).findViewById(R.id.checkbox).performClick();
            idle();
        }
        assertEquals("You can show at most 2 additional layers.", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) row(titles[2]).findViewById(R.id.checkbox)).isChecked());
        assertFalse(layer(titles[2]).isVisible());
        assertEquals(2, dao().getAdditionalsLayers(true).size());

        // The copy of a shown layer is shown too: past the limit, a layer turning visible is still refused.
        copy(titles[0]);
        assertEquals(3, dao().getAdditionalsLayers(true).size());
        // Even past the limit, turning a hidden layer visible is still refused.
        row(titles[2]).findViewById(R.id.checkbox).performClick();
        idle();
        assertFalse(((CheckBox) row(titles[2]).findViewById(R.id.checkbox)).isChecked());
        assertFalse(layer(titles[2]).isVisible());
    }

    @Test
    public void aLayerWithAPercentSignInItsLabelIsCopied() throws Exception {
        openLayersPanel();
        addLayer("50% Sea", 0, 0);
        copy("50% Sea");
        // The percent sign typed in the label must appear as is in the toast text.
        assertEquals("Layer 50% Sea copied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingALayerSavesTheNewOrder() throws Exception {
        openLayersPanel();
        addLayer("Sea", 0, 0);
        addLayer("Land", 1, 0);
        // Both layers are shown, so the drag reorders two visible layers.
        for (String title : additionalTitles()) {
            row(title).findViewById(R.id.checkbox).performClick();
            idle();
        }
        assertEquals("Sea", additionalTitles()[0]);

        // Land's handle is dropped onto Sea's handle, just above its middle.
        drag(row("Land").findViewById(R.id.draghandle), row("Sea").findViewById(R.id.draghandle));

        assertEquals("Land", additionalTitles()[0]);
        // The new order is saved to the DAO, and both layers stay visible.
        assertTrue(layer("Land").getOrder() < layer("Sea").getOrder());
        assertEquals(2, dao().getAdditionalsLayers(true).size());
    }

    @Test
    public void aWmsBackgroundWithoutSubLayerCannotBePickedNorTakesTheCurrentOne() throws Exception {
        openLayersPanel();
        // The background in use before the test, which must not change at any point.
        String current = settings().getLayerWMSBackground().getLabel();
        ActivityController<PanelFragmentActivity> edit = openCreateLayer();
        refresh(edit.get(), WMS);
        // Marked as a background while no sub-layer is checked, then saved as "Empty".
        edit.get().findViewById(R.id.edit_background).findViewById(R.id.checkbox).performClick();
        text(edit.get(), R.id.edit_label, R.id.editvaleur).setText("Empty");
        edit.get().findViewById(R.id.ok).performClick();
        closeEdit(edit);
        assertEquals(current, settings().getLayerWMSBackground().getLabel());

        // Picking the empty background through its radio button is refused with a toast and leaves
        // the setting unchanged.
        row("Empty").findViewById(R.id.radiobutton).performClick();
        idle();
        assertEquals("No layer selected.", ShadowToast.getTextOfLatestToast());
        assertFalse(((CompoundButton) row("Empty").findViewById(R.id.radiobutton)).isChecked());
        assertEquals(current, settings().getLayerWMSBackground().getLabel());

        View row = row("Empty");
        list.performItemClick(row, list.getPositionForView(row), 0);
        edit = openedPanel(layersPanel.get());
        // Deleting asks for confirmation, accepted through the dialog's positive button.
        edit.get().findViewById(R.id.delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closeEdit(edit);
        // The layer is gone, and the background setting is untouched.
        assertEquals(null, layer("Empty"));
        assertEquals(current, settings().getLayerWMSBackground().getLabel());
    }

    @Test
    public void theServerUrlIsCheckedByLoadingItsLayers() throws Exception {
        openLayersPanel();
        PanelFragmentActivity panel = openCreateLayer().get();
        // Port 1 on the loopback address does not answer, so loading its layers fails.
        text(panel, R.id.edit_url, R.id.editValue).setText("http://127.0.0.1:1/wms");
        panel.findViewById(R.id.refresh).performClick();
        // The failure toast is posted once the request ends.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The server does not respond.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) panel.findViewById(R.id.list)).getChildCount());

        // A URL that carries its own query, such as the secured server's login, lists its layers too.
        assertEquals(3, refresh(panel, "http://localhost:8765/cmap?login=demo&password=demo123").getChildCount());
    }

    // ------------------------------------------------------------------ the user's steps

    /** Picks the layers tool in the action bar's tool list and shows the panel it starts. */
    private void openLayersPanel() throws Exception {
        // A new map activity is built on each call.
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        map.findViewById(R.id.toggleToolsButton).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The tools list is looked up by id inside the content of the popup window.
        ListView tools = (ListView) popup.getContentView().findViewById(R.id.toolScrollContainer);
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (tools.getAdapter().getItemId(i) == R.id.tool_layer) {
                // The item whose adapter id is tool_layer is clicked with its child view and
                // position.
                tools.performItemClick(tools.getChildAt(i), i, R.id.tool_layer);
            }
        }
        idle();
        // The layers panel is built from the activity that the map started.
        layersPanel = Robolectric.buildActivity(PanelFragmentActivity.class, shadowOf(map).getNextStartedActivity()).setup();
        list = (DragSortListView) layersPanel.get().findViewById(R.id.listLayers);
        // The list fills in the background; the "Add a layer" row shows that it has loaded.
        waitUntil(() -> row("Add a layer") != null);
    }

    private ActivityController<PanelFragmentActivity> openCreateLayer() throws Exception {
        ((ViewGroup) row("Add a layer")).getChildAt(0).performClick();
        return openedPanel(layersPanel.get());
    }

    /** Shows the panel that the given one started, the layers panel going to the background. */
    private ActivityController<PanelFragmentActivity> openedPanel(Activity from) throws Exception {
        // Idling lets the click record its activity start before it is read.
        idle();
        ActivityController<PanelFragmentActivity> panel =
            Robolectric.buildActivity(PanelFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // The layers panel is paused and stopped as when covered; closeEdit restarts it.
        layersPanel.pause().stop();
        return panel;
    }

    /** Waits for the edit panel to finish, then brings the layers panel back. */
    private void closeEdit(ActivityController<PanelFragmentActivity> edit) throws Exception {
        waitUntil(() -> edit.get().isFinishing());
        // Asserted because waitUntil does not fail on timeout.
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        // restart, start and resume bring the layers panel back to the foreground, and the list
        // reloads.
        layersPanel.restart().start().resume();
        idle();
        waitUntil(() -> row("Add a layer") != null);
    }

    /** Types the URL, loads its layers and returns their rows. */
    private ViewGroup refresh(Activity panel, String url) throws Exception {
        text(panel, R.id.edit_url, R.id.editValue).setText(url);
        panel.findViewById(R.id.refresh).performClick();
        ViewGroup subLayers = (ViewGroup) panel.findViewById(R.id.list);
        // Waits up to 250 rounds of 20 ms sleep plus 20 ms of looper time, and returns the rows
        // even if none came.
        waitUntil(() -> subLayers.getChildCount() > 0);
        return subLayers;
    }

    /** Adds a layer of the stub WMS with one sub-layer and one of its styles. */
    private void addLayer(String label, int subLayer, int style) throws Exception {
        ActivityController<PanelFragmentActivity> edit = openCreateLayer();
        // subLayer and style are positions in the loaded rows and in the style spinner.
        View row = refresh(edit.get(), WMS).getChildAt(subLayer);
        row.findViewById(R.id.checkbox).performClick();
        ((Spinner) row.findViewById(R.id.styles)).setSelection(style);
        text(edit.get(), R.id.edit_label, R.id.editvaleur).setText(label);
        edit.get().findViewById(R.id.ok).performClick();
        closeEdit(edit);
    }

    private void copy(String label) throws Exception {
        View row = row(label);
        list.performItemClick(row, list.getPositionForView(row), 0);
        ActivityController<PanelFragmentActivity> edit = openedPanel(layersPanel.get());
        // The copy is taken from the edit panel, which is then left through cancel; closeEdit
        // waits for it to finish.
        edit.get().findViewById(R.id.copy).performClick();
        edit.get().findViewById(R.id.cancel).performClick();
        closeEdit(edit);
    }

    /** Drags by the first handle and drops on the second one, as a finger does. */
    private void drag(View handle, View target) {
        int[] from = new int[2];
        int[] to = new int[2];
        handle.getLocationInWindow(from);
        target.getLocationInWindow(to);
        // Aims at the handle's centre. y2 is 4 px above the target's centre; for example, a target
        // at top 20 with height 40 gives y2 = 36.
        float x = from[0] + handle.getWidth() / 2f;
        float y = from[1] + handle.getHeight() / 2f;
        float y2 = to[1] + target.getHeight() / 2f - 4;
        View window = layersPanel.get().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of the way, with queued work run between them so the list
        // follows each step; at i = 5 the finger is halfway.
        for (int i = 1; i <= 10; i++) {
            runTasks(5);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (y2 - y) * i / 10, 0));
        }
        // The finger lifts at the drop point.
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y2, 0));
        // The list animates the drop by posting itself again at once, so the clock is moved by hand.
        runTasks(100);
    }

    private void tapMiddle(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Coordinates are local to the view, since events are dispatched to it directly; the
        // finger lifts 50 ms after touching down.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A positive progress confirms that the tap reached the slider.
        assertTrue(((SeekBar) view).getProgress() > 0);
    }

    // ------------------------------------------------------------------ what the user sees

    /** The shown row with this title, scrolling the list to its end or its start if needed. */
    private View row(String title) {
        // -1 checks the children already shown without scrolling; then the list is scrolled to its
        // end, then to its start.
        for (int position : new int[] {-1, list.getCount() - 1, 0}) {
            if (position >= 0) {
                list.setSelection(position);
                // Lets layout run, so the children match the new selection.
                frames();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (title.equals(title(list.getChildAt(i)))) {
                    return list.getChildAt(i);
                }
            }
        }
        // Null when no shown row has the title after all three tries.
        return null;
    }

    /** Titles of the additional layers as the list holds them, in order. */
    private String[] additionalTitles() {
        List<String> titles = new ArrayList<>();
        // Reads the adapter that the list wraps, so items that are not shown count too; items that
        // are not LayerWMSVM and background layers are skipped.
        for (int i = 0; i < list.getInputAdapter().getCount(); i++) {
            Object item = list.getInputAdapter().getItem(i);
            if (item instanceof LayerWMSVM && !((LayerWMSVM) item).getBackgroundLayer()) {
                titles.add(((LayerWMSVM) item).getLibelle());
            }
        }
        return titles.toArray(new String[0]);
    }

    private static String title(View row) {
        TextView title = (TextView) row.findViewById(R.id.title);
        // Null for a row without a title view.
        return title == null ? null : title.getText().toString();
    }

    private static EditText text(Activity panel, int field, int edit) {
        // field is the container and edit the BindableEditText inside it, whose plain EditText is
        // returned.
        return ((BindableEditText) panel.findViewById(field).findViewById(edit)).getEditText();
    }

    private boolean mapDraws(String label) {
        CLSMapView mapView = (CLSMapView) map.findViewById(R.id.mapview);
        for (Overlay overlay : mapView.getOverlays()) {
            // A label is drawn only by an enabled tiles overlay whose source is a WMS tile source
            // for a layer with that label.
            if (overlay instanceof CLSTilesOverlay && overlay.isEnabled()
                && ((CLSTilesOverlay) overlay).getTileProvider().getTileSource() instanceof LayerWMSTileSource
                && label.equals(((LayerWMSTileSource) ((CLSTilesOverlay) overlay).getTileProvider().getTileSource()).getLayer().getLabel())) {
                return true;
            }
        }
        return false;
    }

    private static IDisplayMobileSettings settings() {
        return CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();
    }

    private static IDaoLayersWMS dao() {
        return CLSApplication.getInstance().getDaoFactory().getDaoLayers();
    }

    private static LayerWMS layer(String label) {
        // Returns the first layer with this label, or null when none has it.
        for (LayerWMS layer : dao().getLayers()) {
            if (label.equals(layer.getLabel())) {
                return layer;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ threads and looper

    private static void idle() {
        // Runs tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, so that layout passes happen. */
    private static void frames() {
        // Moving the clock 20 ms runs tasks that become due in that time, such as layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs what is due on the main looper, moving the clock on between tasks; never loops forever. */
    private static void runTasks(int steps) {
        for (int i = 0; i < steps; i++) {
            // Each step moves the clock 5 ms and then runs at most 50 tasks, so a task that posts
            // itself again cannot loop forever; runTasks(100) covers 500 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            for (int j = 0; j < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Idles the main looper while background tasks (database, HTTP) finish. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds; returns without failing when the condition stays false, so callers
        // assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            frames();
            Thread.sleep(20);
        }
        // One last frame runs work posted as the condition became true.
        frames();
    }
}
