/*
 * Drives the app under Robolectric from the map activity, through the tools popup, into the
 * parameters panel and each panel it opens, then checks what those panels write to the DAO factory
 * or the tile folder. Each test calls startApp first, which fills map and dao; openParameters then
 * fills parameters, and openRow, preload and open build each next panel from the intent the
 * previous activity started last. setUp points external storage at the tile root's grandparent and
 * empties the tile folder, and tearDown waits for any preload before stopping the stubs. Work on
 * background threads is awaited with waitFor, which keeps idling the main looper.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.Stubs;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Path;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.service.android.DataDownloadIntentService_;
import fr.mellaren.mobility.myclsdroiddata.view.activity.MapActivity;
import fr.mellaren.mobility.myclsdroiddata.view.activity.PanelFragmentActivity;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSDaoFactory_;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSMapView;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSPreloadTiles;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSTileWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The parameters panel (tool_parameters) on a phone: it and every panel it opens run in their own
 * PanelFragmentActivity, started as the launcher starts them.
 */
@RunWith(AppTestRunner.class)
public class ParametersPanelTest {

    /** 2026-03-04 05:06:07 UTC. */
    private static final long LAST_SYNC = 1772600767000L;
    /**
     * Root of the osmdroid tile cache; setUp derives the fake external storage from it, and tile()
     * and oldTile() build their paths under it.
     */
    private static final File TILES = OpenStreetMapTileProviderConstants.TILE_PATH_BASE;

    /**
     * Set by startApp; tile() and openParameters read the map view and started intents through it.
     */
    private ActivityController<MapActivity> map;
    /**
     * Set by openParameters; openRow, accountRow, accountCount and backToParameters all work on
     * this activity.
     */
    private ActivityController<PanelFragmentActivity> parameters;
    /**
     * Taken from the application in startApp, so account() and mobile() can only run after it.
     */
    private IDaoFactory dao;

    @Before
    public void setUp() throws Exception {
        // Paired with Stubs.stop in tearDown, so the stubs span the whole test.
        Stubs.start();
        // On a device the osmdroid folder under the external storage is the tile folder that
        // osmdroid fixed when it was first read.
        File storage = TILES.getParentFile().getParentFile();
        // mkdirs returns false when the folder already exists, which is ignored here.
        storage.mkdirs();
        // Private and public external storage both resolve to the same folder, so either lookup
        // reaches the tile root.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // Removes tiles from an earlier test so the cache size and the tile existence checks start
        // from an empty folder.
        Path.deleteRecursive(TILES);
    }

    @After
    public void tearDown() throws Exception {
        // A preload still running would keep writing tiles and posting toasts, so the test waits
        // for its flag to clear before the stubs stop.
        waitFor(() -> !CLSPreloadTiles.isPreloading());
        Stubs.stop();
    }

    @Test
    public void anAccountAddedInThePanelIsSavedOnceItsChecksPass() throws Exception {
        startApp();
        openParameters();
        PanelFragmentActivity edit = openRow(R.id.b5);
        type(edit, R.id.edit_label, "Demo boats");
        type(edit, R.id.edit_password, "demo123");
        edit.findViewById(R.id.ok).performClick();
        idle();
        // The first OK has no login: a toast is shown, the panel stays open and nothing is stored.
        assertEquals(edit.getString(R.string.msg_account_id_is_mandatory), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(dao.getDaoAccounts().getAccounts().isEmpty());

        type(edit, R.id.edit_login, "demo");
        edit.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(1, dao.getDaoAccounts().getAccounts().size());
        Account saved = dao.getDaoAccounts().getAccounts().get(0);
        assertEquals("demo", saved.getLogin());
        assertEquals("demo123", saved.getPassword());
        // Only label, password and login were typed, so the service type and the synchronization
        // flag are the form's defaults.
        assertEquals("stub", saved.getRestServiceType());
        assertTrue(saved.getSynchronization());

        // Pausing and resuming the panel reloads its list, which must then hold exactly this one
        // account.
        backToParameters(1);
        View row = accountRow(0);
        // The row title is the label followed by the service type in parentheses.
        assertEquals("Demo boats (stub)", text(row, R.id.title));
        // The synchronization box is saved as soon as it is ticked.
        row.findViewById(R.id.checkbox).performClick();
        // No OK or idle comes between the click and the check, so the box writes straight to the
        // DAO.
        assertFalse(dao.getDaoAccounts().getAccount(saved.getId()).getSynchronization());

        // An edit of the comment alone is saved.
        row.performClick();
        idle();
        // An existing row starts the edit panel from the parameters activity, not from the map, so
        // the intent is read there.
        edit = open(parameters.get()).get();
        type(edit, R.id.edit_comment, "Two boats");
        edit.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals("Two boats", dao.getDaoAccounts().getAccount(saved.getId()).getComment());
    }

    @Test
    public void deletingAnAccountRemovesItsMobilesAndPositions() throws Exception {
        startApp();
        Account demo = account("Demo boats", "demo");
        Account fleet = account("Fleet", "fleet");
        Date when = new Date(LAST_SYNC);
        // Both accounts get one mobile with one position at the same date, so the untouched
        // account shows that the deletion stays within the chosen one.
        MobileDB boat = mobile(demo, "M-101", when);
        MobileDB cargo = mobile(fleet, "M-201", when);
        openParameters();
        // Rows are filled asynchronously, so both must be present before row 0 is clicked.
        waitFor(() -> accountCount() == 2);
        accountRow(0).performClick();
        idle();
        PanelFragmentActivity edit = open(parameters.get()).get();
        assertEquals("Demo boats", ((EditText) edit.findViewById(R.id.edit_label).findViewById(R.id.clearable_edit)).getText().toString());

        edit.findViewById(R.id.delete).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.msg_suppression_compte), text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertNull(dao.getDaoAccounts().getAccount(demo.getId()));
        // Deleting the account also removed its mobile and that mobile's position.
        assertNull(dao.getDaoMobiles().getMobileByIdServer("M-101"));
        assertFalse(dao.getDaoPositions().positionExistsForMobileAndDate(boat, when));
        // The other account's mobile and position survive.
        assertNotNull(dao.getDaoMobiles().getMobileByIdServer("M-201"));
        assertTrue(dao.getDaoPositions().positionExistsForMobileAndDate(cargo, when));
    }

    @Test
    public void theRefreshRowStartsTheDownloadServiceAndTurnsItsIcon() throws Exception {
        startApp();
        account("Demo boats", "demo");
        // The provider's private event is read by reflection to count its listeners before the
        // panel opens.
        Object providerEvent = ReflectionHelpers.getField(CLSApplication.getInstance().getPositionProvider(), "propertyChangedEvent");
        // The same list object is read again after the panel is destroyed, so its size then shows
        // the listeners left at that point.
        List<?> providerHandlers = ReflectionHelpers.getField(providerEvent, "listeners");
        int handlers = providerHandlers.size();
        openParameters();
        waitFor(() -> accountCount() == 1);
        PanelFragmentActivity panel = parameters.get();
        panel.findViewById(R.id.b7).performClick();
        idle();

        // Returns the oldest started-service intent not yet read.
        Intent service = shadowOf(panel).getNextStartedService();
        assertEquals(DataDownloadIntentService_.class.getName(), service.getComponent().getClassName());
        View refresh = panel.findViewById(R.id.b7);
        ImageView icon = (ImageView) refresh.findViewById(R.id.image);
        assertNotNull(icon.getAnimation());
        // getCreatedFromResId gives the resource the drawable was built from, which tells the two
        // refresh icons apart.
        assertEquals(R.drawable.refresh_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(panel.getString(R.string.btn_refresh_account_started), text(refresh, R.id.title));
        // The synchronized account shows its refresh starting, without its check box.
        assertEquals(panel.getString(R.string.label_refresh_account_start), text(accountRow(0), R.id.date));
        assertEquals(View.GONE, accountRow(0).findViewById(R.id.checkbox).getVisibility());
        // The closed panel leaves no handler on the application's provider.
        parameters.pause().stop().destroy();
        assertEquals(handlers, providerHandlers.size());
    }

    @Test
    public void aDateFormatSavedInTheSettingsIsReadBackByTheAccountDates() throws Exception {
        startApp();
        Account demo = account("Demo boats", "demo");
        // The timestamp is set and saved again after creation so the row has a date to format.
        demo.setLastGetPositionServerTimestamp(LAST_SYNC);
        dao.getDaoAccounts().saveAccount(demo);
        openParameters();
        waitFor(() -> accountCount() == 1);
        // The row text is passed as the failure message, so a failed check shows what was
        // displayed.
        assertTrue(text(accountRow(0), R.id.date), text(accountRow(0), R.id.date).contains("04/03/2026 05:06"));

        PanelFragmentActivity settings = openRow(R.id.b0);
        // choose selects the spinner entry whose text equals the pattern.
        choose(settings.findViewById(R.id.editDateComponentFormat), R.id.spinner_component, "yyyy-MM-dd");
        settings.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(settings.isFinishing());
        backToParameters(1);
        assertTrue(text(accountRow(0), R.id.date), text(accountRow(0), R.id.date).contains("2026-03-04 05:06"));

        // Cancel gives back the saved formats.
        settings = openRow(R.id.b0);
        // A different pattern is chosen and then cancelled; the row must keep the pattern saved
        // before.
        choose(settings.findViewById(R.id.editDateComponentFormat), R.id.spinner_component, "MM/dd/yyyy");
        settings.findViewById(R.id.cancel).performClick();
        idle();
        backToParameters(1);
        assertTrue(text(accountRow(0), R.id.date), text(accountRow(0), R.id.date).contains("2026-03-04 05:06"));
    }

    @Test
    public void theCacheSizeChosenInThePanelTrimsTheOldestTiles() throws Exception {
        // 1 GiB free on the device, and 120 MiB of tiles left by earlier runs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
        // Three 40 MiB tiles aged 3, 2 and 1 days make the 120 MiB that the panel reports as
        // "120.0".
        File oldest = oldTile("9/1/1", 3);
        File older = oldTile("9/1/2", 2);
        File old = oldTile("9/1/3", 1);
        startApp();
        openParameters();
        PanelFragmentActivity cache = openRow(R.id.b4);
        assertEquals(cache.getString(R.string.cache_used, "120.0"), text(cache.findViewById(R.id.cacheUsed), R.id.text));
        // The user turns the size wheel to 100 MiB.
        NumberPicker size = (NumberPicker) cache.findViewById(R.id.cacheSize2);
        int before = size.getValue();
        // Finds the wheel index whose displayed text is "100".
        size.setValue(Arrays.asList(size.getDisplayedValues()).indexOf("100"));
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand
        // with the old and new values.
        shadowOf(size).getOnValueChangeListener().onValueChange(size, before, size.getValue());
        cache.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(cache.isFinishing());

        // New tiles past the 100 MiB chosen push the oldest one out.
        preload(4);
        // After the preload the cache holds 120 MiB plus the new tiles, which is over 100;
        // removing the 3-day tile leaves 80 MiB plus the new ones, so the two newer tiles are
        // expected to stay.
        waitFor(() -> !CLSPreloadTiles.isPreloading() && !oldest.exists());
        assertTrue(older.exists());
        assertTrue(old.exists());
        // The zoom-4 preload wrote this tile.
        assertTrue(tile(4, 8, 8).exists());

        // Clearing the cache empties the tile folder in the background.
        cache = openRow(R.id.b4);
        cache.findViewById(R.id.clearCache).performClick();
        // cache is reassigned, so it is not effectively final; the lambda captures this copy
        // instead.
        PanelFragmentActivity panel = cache;
        // Clearing runs in the background, so the test waits for both the folder to vanish and the
        // label to read "0.0".
        waitFor(() -> !TILES.exists() && text(panel.findViewById(R.id.cacheUsed), R.id.text).equals(panel.getString(R.string.cache_used, "0.0")));
    }

    @Test
    public void aPreloadFetchesTheTilesFromTheStubsAndASecondOneIsRefusedWhileItRuns() throws Exception {
        startApp();
        openParameters();
        // Past the cache size the preload asks first, and nothing starts.
        PanelFragmentActivity preload = preload(18);
        // Zoom 18 is over the cache size, so a confirmation dialog appears instead of a preload.
        AlertDialog tooBig = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(preload.getString(R.string.preload_msg_size), text(tooBig.getWindow().getDecorView(), android.R.id.message));
        // Even after the positive button, no preload is running.
        tooBig.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(CLSPreloadTiles.isPreloading());

        preload(4);
        // preload() returns after one idle, and the zoom-4 worker is already flagged as running.
        assertTrue(CLSPreloadTiles.isPreloading());
        preload(2);
        // A second request while the first runs is refused with a toast.
        assertEquals(preload.getString(R.string.preload_msg_thread), ShadowToast.getTextOfLatestToast());
        // The worker clears its flag, then posts the end toast.
        waitFor(() -> preload.getString(R.string.msg_preload_stop).equals(ShadowToast.getTextOfLatestToast()));
        // The flag is cleared before the end toast is posted, so once that toast shows the flag is
        // already false.
        assertFalse(CLSPreloadTiles.isPreloading());
        // showedToast checks every toast of the test, not only the latest.
        assertTrue(ShadowToast.showedToast(preload.getString(R.string.msg_preload_start)));

        // Zoom 1 holds the whole world; zoom 4 the tiles around the map's centre.
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 2; y++) {
                // Zoom 1 has 2 tiles per side, so x and y in 0..1 cover all four.
                assertTrue(tile(1, x, y).exists());
            }
        }
        // Reads the first four bytes of a tile file.
        byte[] png = new byte[4];
        try (FileInputStream in = new FileInputStream(tile(4, 8, 8))) {
            in.read(png);
        }
        // Bytes 1 to 3 of the PNG file signature spell "PNG", so the tile holds image data from
        // the stubs.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // At zoom 5 coordinates double, so (16, 16) lies under (8, 8) of zoom 4; its absence shows
        // the preload stops at the chosen zoom.
        assertFalse(tile(5, 16, 16).exists());
    }

    private void startApp() {
        // setup takes the activity through create, start, resume and visible before dao is read.
        map = Robolectric.buildActivity(MapActivity.class).setup();
        dao = CLSApplication.getInstance().getDaoFactory();
    }

    /** Picks tool_parameters in the tools popup of the action bar. */
    private void openParameters() {
        map.get().findViewById(R.id.toggleToolsButton).performClick();
        idle();
        // The tools popup is the latest popup window, with a ListView as its content.
        ListView tools = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // There is no break, so each item whose id is tool_parameters is clicked; with no match
        // nothing starts and open fails its null check.
        for (int i = 0; i < tools.getCount(); i++) {
            if (tools.getItemIdAtPosition(i) == R.id.tool_parameters) {
                tools.performItemClick(tools.getAdapter().getView(i, null, tools), i, R.id.tool_parameters);
            }
        }
        idle();
        // The parameters panel was started by the map activity, so its intent is read there.
        parameters = open(map.get());
    }

    /** Builds the panel activity that the given activity started last. */
    private static ActivityController<PanelFragmentActivity> open(Activity from) {
        // Each call takes the next started intent off the queue, so each open consumes exactly one
        // start; with none left the intent is null and the test fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<PanelFragmentActivity> panel = Robolectric.buildActivity(PanelFragmentActivity.class, intent).setup();
        idle();
        return panel;
    }

    private PanelFragmentActivity openRow(int row) {
        // Clicks a row of the parameters panel; the next panel is built from the intent that click
        // started.
        parameters.get().findViewById(row).performClick();
        idle();
        return open(parameters.get()).get();
    }

    /** Back from a panel, the parameters reload their accounts. */
    private void backToParameters(int accounts) throws InterruptedException {
        // A pause followed by a resume reloads the accounts; the wait then holds until the given
        // number of rows is shown.
        parameters.pause().resume();
        waitFor(() -> accountCount() == accounts);
    }

    private PanelFragmentActivity preload(int zoom) {
        PanelFragmentActivity panel = openRow(R.id.b6);
        // The zoom is matched as text among the items of the preload spinner.
        choose(panel.findViewById(R.id.preload), R.id.value, String.valueOf(zoom));
        panel.findViewById(R.id.ok).performClick();
        idle();
        // The panel is returned even when a dialog or toast stops the preload, so callers can read
        // its strings.
        return panel;
    }

    private int accountCount() {
        // Each direct child of the accounts group is one account row.
        return ((ViewGroup) parameters.get().findViewById(R.id.accounts)).getChildCount();
    }

    private View accountRow(int index) {
        return ((ViewGroup) parameters.get().findViewById(R.id.accounts)).getChildAt(index);
    }

    private Account account(String label, String login) {
        Account account = new Account();
        account.setLabel(label);
        account.setLogin(login);
        account.setPassword("secret");
        account.setRestServiceType("stub");
        // Uses the first latency the DAO offers, so that list must not be empty.
        account.setRefreshFrequency(dao.getDaoAccounts().getLatency().get(0));
        account.setSynchronization(true);
        dao.getDaoAccounts().saveAccount(account);
        return account;
    }

    private MobileDB mobile(Account account, String idServer, Date when) {
        MobileDB mobile = new MobileDB();
        mobile.setAccount(account);
        mobile.setIdServer(idServer);
        mobile.setName(idServer);
        dao.getDaoMobiles().createOrUpdate(mobile);
        PositionDB position = new PositionDB();
        position.setMobile(mobile);
        position.setDate(when);
        // The position's server id is built from the mobile's, for example "P-M-101".
        position.setIdServer("P-" + idServer);
        dao.getDaoPositions().createOrUpdatePosition(position);
        return mobile;
    }

    /** A 40 MiB tile written the given number of days ago. */
    private static File oldTile(String name, int daysAgo) throws Exception {
        // A name such as "9/1/1" gives Old/9/1/1.png.tile under the tile root.
        File file = new File(TILES, "Old/" + name + ".png.tile");
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // 40L << 20 is 41,943,040 bytes; setLength sizes the file without writing its content,
            // and the long literal keeps the shift in long.
            raf.setLength(40L << 20);
        }
        // One day is 86,400,000 ms, so 3 days sets the time 259,200,000 ms back; the L suffix
        // makes the product a long.
        file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
        return file;
    }

    /** The tile file of the map's background layer. */
    private File tile(int zoom, int x, int y) {
        // The path comes from the map view's own tile source, so it matches the files the preload
        // writes for that layer.
        ITileSource source = ((CLSMapView) map.get().findViewById(R.id.mapview)).getTileProvider().getTileSource();
        return new File(TILES, source.getTileRelativeFilenameString(new MapTile(zoom, x, y)) + OpenStreetMapTileProviderConstants.TILE_PATH_EXTENSION);
    }

    /**
     * Each field is a compound view whose inner clearable_edit holds the text.
     */
    private static void type(Activity panel, int field, String text) {
        ((EditText) panel.findViewById(field).findViewById(R.id.clearable_edit)).setText(text);
    }

    /**
     * There is no break, so the last matching item wins; with no match the selection is left as it
     * was.
     */
    private static void choose(View row, int spinnerId, String item) {
        Spinner spinner = (Spinner) row.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the selection listener run before the caller presses a button.
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sixty-second deadline for the condition.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling on each pass runs what background threads have posted, such as toasts and
            // list updates.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once the deadline has passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps 20 ms so background threads can progress between checks.
            Thread.sleep(20);
        }
    }
}
