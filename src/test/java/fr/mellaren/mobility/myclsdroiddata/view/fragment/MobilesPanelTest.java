/*
 * Robolectric tests of the mobiles panel, opened from the map's tools list, and of the selection,
 * duration, period and purge panels it starts. AsyncTasks wait on a paused executor. settle
 * alternately idles the main looper and runs them until none is left, so each step's work is done
 * before the next assertion. Helpers store accounts and mobiles whose positions are a given number
 * of minutes before NOW, start MapActivity, pick the tool, and follow each started intent into a
 * new PanelFragmentActivity. shownOnMap reads the map's view model, so each panel's effect is
 * checked on the map's data, not on pixels.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalrovel.android.framework.mvvm.android.widgets.BindableEditText;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.TimezoneFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.constant.TemporalDisplayEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.activity.MapActivity;
import fr.mellaren.mobility.myclsdroiddata.view.activity.PanelFragmentActivity;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSMapView;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The mobiles panel (tool_mobile) and the panels it opens, on a phone unless said otherwise.
 */
@RunWith(AppTestRunner.class)
public class MobilesPanelTest {

    /**
     * Read once, when the class loads. Positions are dated against it and shownOnMap converts them
     * back against it, so the minutes agree however long the tests run.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long HOUR = 3600000L;

    /**
     * JUnit creates a new test instance for each test, so each test gets its own paused executor.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private IDaoFactory daos;
    private IDisplayMobileSettings settings;
    /**
     * The map activity started by pickMobilesTool; shownOnMap reads the view model from it.
     */
    private ActivityController<MapActivity> map;

    @Before
    public void clearStoredData() {
        // AsyncTasks wait on this executor until settle() runs them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The DAO factory is a process-wide singleton, so what earlier tests stored is still there.
        daos = CLSApplication.getInstance().getDaoFactory();
        // Each mobile's positions are deleted before the mobile, and accounts go last, so no
        // stored row is left pointing at a deleted one.
        for (MobileDB mobile : daos.getDaoMobiles().getMobiles(null)) {
            daos.getDaoPositions().deletePositionsWhereMobile(mobile);
            daos.getDaoMobiles().delete(mobile);
        }
        for (Account account : daos.getDaoAccounts().getAccounts()) {
            daos.getDaoAccounts().deleteAccount(account);
        }
        // As at the app's start (the layers the settings refer to are stored first), then read again.
        CLSApplication.getInstance().loadConfiguration();
        settings = daos.getDisplayMobileSettings();
        // refresh re-reads the stored values into the shared settings object before the fields
        // below overwrite them.
        settings.refresh();
        settings.setDisplayTemporal(TemporalDisplayEnum.LastPositions);
        // A one-day duration, which tests that switch to Duration start from; the recreated-picker
        // test relies on it when it expects 1 day 4 hours.
        settings.setDisplayDuration(TimeSpan.from(1, 0, 0, 0));
        settings.setTimezoneFormat(TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_LOCAL_TIME);
        settings.save();
    }

    @Test
    public void choosingMobilesChangesWhichMobilesTheMapShows() throws Exception {
        Account demo = account("demo");
        mobile(demo, "Alpha", true, 5);
        mobile(demo, "Bravo", true, 10);
        // pickMobilesTool starts the panel activity, and next builds it from the started intent.
        PanelFragmentActivity panel = next(pickMobilesTool());
        assertEquals(set("Alpha 5", "Bravo 10"), shownOnMap());
        // The row is enabled once the mobiles are loaded.
        assertTrue(panel.findViewById(R.id.selection_mobile).findViewById(R.id.title).isEnabled());

        PanelFragmentActivity choice = open(panel, R.id.selection_mobile);
        View root = choice.findViewById(R.id.frame_layout);
        assertEquals("Mobiles to show: 2 selected", title(root));
        // Unticking row 1 leaves one mobile selected. Cancel then finishes the panel without
        // saving, so both mobiles stay visible.
        tick(root, 1);
        assertEquals("Mobiles to show: 1 selected", title(root));
        choice.findViewById(R.id.cancel).performClick();
        assertTrue(choice.isFinishing());
        assertEquals(2, daos.getDaoMobiles().countVisibleMobiles());

        choice = open(panel, R.id.selection_mobile);
        root = choice.findViewById(R.id.frame_layout);
        EditText search = ((BindableEditText) root.findViewById(R.id.search_mobiles_edit_text)).getEditText();
        // "RAV" is expected to list Bravo only, so the search must ignore case.
        search.setText("RAV");
        settle();
        assertEquals(set("Bravo"), rows(root, false));
        search.setText("");
        settle();
        View all = root.findViewById(R.id.checkboxAll);
        // With every row ticked, the all box clears them all; a second click ticks every row
        // again.
        all.performClick();
        assertEquals("Mobiles to show: 0 selected", title(root));
        assertEquals(set(), rows(root, true));
        all.performClick();
        assertEquals("Mobiles to show: 2 selected", title(root));
        assertEquals(set("Alpha", "Bravo"), rows(root, true));
        // A row ticked on its own before the all box is counted once.
        all.performClick();
        tick(root, 0);
        all.performClick();
        assertEquals("Mobiles to show: 2 selected", title(root));
        // Unticking Bravo leaves Alpha alone. OK saves Alpha as the only visible mobile, and the
        // map then holds only its position.
        tick(root, 1);
        choice.findViewById(R.id.ok).performClick();
        settle();
        assertTrue(choice.isFinishing());
        assertEquals("Alpha", daos.getDaoMobiles().getMobiles(null, true).get(0).getName());
        assertEquals(set("Alpha 5"), shownOnMap());
    }

    @Test
    public void tickingMoreMobilesThanTheLimitIsUndoneWithAMessage() throws Exception {
        Account demo = account("demo");
        // Aaa is stored hidden and is expected at row 0, ahead of the 50 visible mobiles M10 to
        // M59. None of these mobiles has positions.
        mobile(demo, "Aaa", false);
        for (int i = 10; i < 60; i++) {
            mobile(demo, "M" + i, true);
        }
        View root = open(next(pickMobilesTool()), R.id.selection_mobile).findViewById(R.id.frame_layout);
        // Ticking Aaa would make 51 selected, so its box is expected to stay clear, the count to
        // stay at 50, and a dialog to state the limit.
        tick(root, 0);
        assertFalse(((CheckBox) ((ListView) root.findViewById(R.id.list_mobiles)).getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertEquals("Mobiles to show: 50 selected", title(root));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You can select at most 50 mobiles.", message.getText().toString());
    }

    @Test
    public void aDurationAndAPeriodEachChangeWhichPositionsAreShown() throws Exception {
        // UTC display, so that pickUtc can set the pickers from UTC calendar fields.
        settings.setTimezoneFormat(TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_UTC);
        settings.save();
        // Positions are 5, 90 and 600 minutes old; LastPositions shows only the newest, 5.
        mobile(account("demo"), "Alpha", true, 5, 90, 600);
        PanelFragmentActivity panel = next(pickMobilesTool());
        assertEquals(set("Alpha 5"), shownOnMap());

        View duration = panel.findViewById(R.id.temporel_duree);
        View period = panel.findViewById(R.id.temporel_periode);
        // Choosing Duration, with the one-day value from the setup, brings all three positions
        // onto the map.
        duration.findViewById(R.id.s1).performClick();
        settle();
        assertEquals(TemporalDisplayEnum.Duration, settings.getDisplayTemporal());
        assertEquals(View.VISIBLE, duration.findViewById(R.id.optionbutton).getVisibility());
        assertEquals(set("Alpha 5", "Alpha 90", "Alpha 600"), shownOnMap());

        View durationPanel = open(panel, R.id.temporel_duree, R.id.optionbutton).findViewById(R.id.frame_layout);
        pick(durationPanel, R.id.jours, 0);
        // 0 days and 2 hours is 120 minutes: the positions at 5 and 90 minutes fall within it, and
        // 600 (ten hours) does not.
        pick(durationPanel, R.id.heures, 2);
        assertEquals("2 hours", description(durationPanel));
        durationPanel.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(set("Alpha 5", "Alpha 90"), shownOnMap());

        period.findViewById(R.id.s1).performClick();
        settle();
        assertEquals(TemporalDisplayEnum.Periode, settings.getDisplayTemporal());
        assertEquals(View.GONE, duration.findViewById(R.id.optionbutton).getVisibility());
        assertEquals(View.VISIBLE, period.findViewById(R.id.optionbutton).getVisibility());

        // The pickers are in UTC, as the settings say.
        View periodPanel = open(panel, R.id.temporel_periode, R.id.optionbutton).findViewById(R.id.frame_layout);
        // From 11 hours ago to 1 hour ago means 660 to 60 minutes: 90 and 600 fall inside, and 5
        // does not.
        pickUtc(periodPanel, R.id.datedebut, R.id.timedebut, NOW - 11 * HOUR);
        pickUtc(periodPanel, R.id.datefin, R.id.timefin, NOW - HOUR);
        periodPanel.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(set("Alpha 90", "Alpha 600"), shownOnMap());
    }

    @Test
    public void aPurgeRemovesTheTickedMobilesPositions() throws Exception {
        // Two accounts; account() gives each a mobile timestamp of 1000 and a position timestamp
        // of 2000.
        Account alone = account("demo");
        Account fleet = account("fleet");
        mobile(alone, "Alpha", true, 5);
        MobileDB bravo = mobile(fleet, "Bravo", true, 10);
        // Bravo is marked permanent and saved again.
        bravo.setPermanent(true);
        daos.getDaoMobiles().createOrUpdate(bravo);
        mobile(fleet, "Charlie", true, 15);
        PanelFragmentActivity panel = next(pickMobilesTool());

        // While a download runs, the purge row opens nothing.
        CLSApplication.getInstance().getPositionProvider().refresh();
        panel.findViewById(R.id.selection_purge).performClick();
        settle();
        assertNull(shadowOf(panel).getNextStartedActivity());
        // onPositionUpdate(false) is called before the purge row is clicked again; after that
        // call, the row is expected to open the purge panel.
        CLSApplication.getInstance().getPositionProvider().onPositionUpdate(false);

        PanelFragmentActivity purge = open(panel, R.id.selection_purge);
        View root = purge.findViewById(R.id.frame_layout);
        assertEquals("Mobiles to purge: 0 selected", title(root));
        // Rows 0 and 1 are ticked; Charlie's row 2 is left unticked.
        tick(root, 0);
        tick(root, 1);
        assertEquals("Mobiles to purge: 2 selected", title(root));
        purge.findViewById(R.id.ok).performClick();
        settle();
        assertTrue(purge.isFinishing());
        // Expected after OK: Alpha is gone, permanent Bravo stays but has no positions, and
        // Charlie is untouched. The demo account's position timestamp goes back to 0, while fleet
        // keeps 2000.
        List<MobileDB> left = daos.getDaoMobiles().getMobiles(null);
        assertEquals(Arrays.asList("Bravo", "Charlie"), Arrays.asList(left.get(0).getName(), left.get(1).getName()));
        assertTrue(daos.getDaoPositions().getPositions(left.get(0), null).isEmpty());
        assertEquals(0, daos.getDaoAccounts().getAccount(alone.getId()).getLastGetPositionServerTimestamp());
        assertEquals(2000, daos.getDaoAccounts().getAccount(fleet.getId()).getLastGetPositionServerTimestamp());
        assertEquals(set("Charlie 15"), shownOnMap());
    }

    @Test
    public void aPickerStillReachesItsViewModelAfterTheActivityIsRecreated() throws Exception {
        // No mobiles are stored for this test; only the duration picker is used.
        PanelFragmentActivity panel = next(pickMobilesTool());
        panel.findViewById(R.id.temporel_duree).findViewById(R.id.s1).performClick();
        settle();
        panel.findViewById(R.id.temporel_duree).findViewById(R.id.optionbutton).performClick();
        settle();
        // The intent started by the option button is built into its own activity, which is then
        // recreated.
        ActivityController<PanelFragmentActivity> durationPanel =
                Robolectric.buildActivity(PanelFragmentActivity.class, shadowOf(panel).getNextStartedActivity()).setup();
        durationPanel.recreate();
        settle();
        // The recreated activity shows a new panel over the one it restored, which comes first.
        View restored = durationPanel.get().getSupportFragmentManager().getFragments().get(0).getView();
        // The days field still holds 1 from the setup's one-day duration, so typing 4 hours is
        // expected to read "1 day 4 hours".
        pick(restored, R.id.heures, 4);
        assertEquals("1 day 4 hours", description(restored));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onALargeScreenTheSelectionPanelOpensOnTheRight() throws Exception {
        Account demo = account("demo");
        mobile(demo, "Alpha", true, 5);
        mobile(demo, "Bravo", true, 10);
        MapActivity activity = pickMobilesTool();
        assertNull(shadowOf(activity).getNextStartedActivity());
        View left = activity.findViewById(R.id.firstPanel);
        View right = activity.findViewById(R.id.secondPanel);
        left.findViewById(R.id.selection_mobile).performClick();
        settle();
        assertEquals(View.VISIBLE, right.getVisibility());
        tick(right, 1);
        assertEquals("Mobiles to show: 1 selected", title(right));
        assertEquals("MOBILES", title(left));
        // OK is expected to hide the right panel and apply the selection, leaving only Alpha's
        // position on the map.
        right.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(set("Alpha 5"), shownOnMap());
    }

    /**
     * Each account is saved with the stub service and timestamps of 1000 and 2000; the purge test
     * checks whether the second one is reset.
     */
    private Account account(String login) {
        Account account = new Account();
        account.setLogin(login);
        account.setRestServiceType("stub");
        account.setLastGetMobileServerTimestamp(1000);
        account.setLastGetPositionServerTimestamp(2000);
        daos.getDaoAccounts().saveAccount(account);
        return account;
    }

    /**
     * Stores a mobile whose server id is its name, plus one position per minutesAgo value, dated
     * that many minutes before NOW. No coordinates are set, and with no values the mobile has no
     * positions.
     */
    private MobileDB mobile(Account account, String name, boolean visible, long... minutesAgo) {
        MobileDB mobile = new MobileDB();
        mobile.setAccount(account);
        mobile.setName(name);
        mobile.setIdServer(name);
        mobile.setVisible(visible);
        daos.getDaoMobiles().createOrUpdate(mobile);
        for (long minutes : minutesAgo) {
            PositionDB position = new PositionDB();
            position.setMobile(mobile);
            position.setDate(new Date(NOW - minutes * 60000L));
            daos.getDaoPositions().createOrUpdatePosition(position);
        }
        return mobile;
    }

    /**
     * Starts the app as the launcher does and picks the mobiles tool in the action bar's list.
     */
    private MapActivity pickMobilesTool() {
        // setup() runs create, start and resume; settle then lets the first loads finish.
        map = Robolectric.buildActivity(MapActivity.class).setup();
        settle();
        map.get().findViewById(R.id.toggleToolsButton).performClick();
        // The tools button shows a popup, and its content view is the ListView of tools.
        ListView tools = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int position = 0;
        // The tool is found by item id, not by index, so the order of tools in the list does not
        // matter.
        while (tools.getItemIdAtPosition(position) != R.id.tool_mobile) {
            position++;
        }
        // The item is clicked with a null view, passing the tool's own id.
        tools.performItemClick(null, position, R.id.tool_mobile);
        settle();
        return map.get();
    }

    /**
     * Clicks a row of the panel and shows the panel it starts.
     */
    private PanelFragmentActivity open(Activity panel, int... rowIds) {
        // The first id is looked up in the activity, and each further id inside the view found
        // before it; for example, temporel_duree and then its optionbutton.
        View row = panel.findViewById(rowIds[0]);
        for (int i = 1; i < rowIds.length; i++) {
            row = row.findViewById(rowIds[i]);
        }
        row.performClick();
        settle();
        // next follows the intent that the click started.
        return next(panel);
    }

    private PanelFragmentActivity next(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's list, so each started intent is
        // followed only once.
        PanelFragmentActivity panel = Robolectric.buildActivity(PanelFragmentActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        settle();
        return panel;
    }

    /**
     * Runs the main looper, with a second for animations, until no AsyncTask is left waiting.
     */
    private void settle() {
        // runAll returns how many tasks it ran. Tasks post to the looper and the looper may queue
        // more tasks, so the loop stops only after a round in which the executor ran nothing.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (background.runAll() > 0);
    }

    /**
     * The positions the map's view model holds, as "mobile minutesAgo".
     */
    private Set<String> shownOnMap() {
        CLSMapView mapView = map.get().findViewById(R.id.mapview);
        // The MapVM is reached as the binding source of the map view's positions-path property.
        MapVM mapVM = (MapVM) mapView.getPositionsPathOverlaysProperty().getBinding().getBindingSource().getSourceObject();
        Set<String> shown = new TreeSet<>();
        for (List<PositionDB> positions : mapVM.getPositions().values()) {
            for (PositionDB position : positions) {
                // Minutes are rounded back against NOW: a position dated 5,400,000 ms before NOW
                // gives 5400000 / 60000 = 90, stored as "Alpha 90".
                shown.add(position.getMobile().getName() + " " + Math.round((NOW - position.getDate().getTime()) / 60000.0));
            }
        }
        return shown;
    }

    private void tick(View root, int row) {
        ((ListView) root.findViewById(R.id.list_mobiles)).getChildAt(row).findViewById(R.id.checkbox).performClick();
        settle();
    }

    /**
     * The names of the listed mobiles, or of the ticked ones only.
     */
    private static Set<String> rows(View root, boolean tickedOnly) {
        ListView list = root.findViewById(R.id.list_mobiles);
        Set<String> names = new TreeSet<>();
        // Only the child views that the ListView has laid out are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!tickedOnly || ((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked()) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Types a value into a number picker's field, then moves on, as a user does.
     */
    private void pick(View root, int pickerId, int value) {
        // numberpicker_input is the framework's id for a NumberPicker's text field, looked up
        // through the system resources.
        TextView input = root.findViewById(pickerId).findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        input.requestFocus();
        input.setText(String.valueOf(value));
        input.clearFocus();
        settle();
    }

    private void pickUtc(View root, int dateId, int timeId, long time) {
        // The time is split into UTC calendar fields. Calendar months count from 0, as updateDate
        // expects.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time);
        ((DatePicker) root.findViewById(dateId)).updateDate(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = root.findViewById(timeId);
        timePicker.setHour(utc.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(utc.get(Calendar.MINUTE));
        settle();
    }

    private static String title(View root) {
        // The panel title is the title text inside the title1 view.
        return ((TextView) root.findViewById(R.id.title1).findViewById(R.id.title)).getText().toString();
    }

    private static String description(View root) {
        // trim drops the whitespace around the option's description before it is compared.
        return ((TextView) root.findViewById(R.id.optionbutton).findViewById(R.id.description)).getText().toString().trim();
    }

    private static Set<String> set(String... values) {
        // A set, so neither the order of the arguments nor duplicates among them affect equality
        // with rows or shownOnMap.
        return new TreeSet<>(Arrays.asList(values));
    }
}
