/*
 * Runs the data-download path on Robolectric against the stub server that setUp starts before each
 * test. A test saves accounts through the DAO factory, then a refresh, a broadcast or an alarm
 * records a start of DataDownloadIntentService_. runService runs that start to completion. The
 * test then reads back the database, the position provider's per-account status map, the scheduled
 * alarms and the notifications. startApp must come first in every test, because it sets app and
 * dao. Each service controller is kept so that tearDown can destroy it before the stubs stop and
 * the DAO factory is disposed.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.Stubs;
import fr.mellaren.mobility.myclsdroiddata.common.exception.CLSAppException;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.SecureWMSLayer_;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.service.android.DataDownloadIntentService;
import fr.mellaren.mobility.myclsdroiddata.service.android.DataDownloadIntentService_;
import fr.mellaren.mobility.myclsdroiddata.service.android.OnAlarmReceiver_;
import fr.mellaren.mobility.myclsdroiddata.service.android.PlanifyAlarmHandler_;
import fr.mellaren.mobility.myclsdroiddata.view.activity.MapActivity;
import fr.mellaren.mobility.myclsdroiddata.view.activity.PanelFragmentActivity;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSDaoFactory_;
import fr.mellaren.mobility.myclsdroiddata.view.application.PositionProvider;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.MapFragment;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.MapVM;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The download of mobiles and positions from the stub server, through the refresh command, the
 * receivers and DataDownloadIntentService_. A started service is run as Android runs it: the
 * intent recorded by startService goes to onStartCommand of a service built and created by
 * Robolectric's IntentServiceController, which queues it to the service's own worker thread; the
 * test idles the main looper until the service stops itself.
 */
@RunWith(AppTestRunner.class)
public class DownloadTest {

    /**
     * Times are in milliseconds. DAY is 24 × 60 × 60 000 = 86 400 000, computed as a long because
     * MINUTE is a long.
     */
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    /**
     * Holds every controller that runService builds, so that no service outlives its test, even
     * when a wait in the test fails.
     */
    private final List<IntentServiceController<DataDownloadIntentService_>> services = new ArrayList<>();
    /**
     * app and dao are set by startApp and stay null until it runs, which tearDown allows for.
     */
    private CLSApplication app;
    private IDaoFactory dao;

    @Before
    public void setUp() throws Exception {
        // A test that stops the stub server itself must start it again before its next download.
        Stubs.start();
    }

    @After
    public void tearDown() throws Exception {
        // Services are destroyed before the stub server stops and before the DAO factory they read
        // is disposed.
        for (IntentServiceController<DataDownloadIntentService_> service : services) {
            service.destroy();
        }
        Stubs.stop();
        // dao is null when the test failed before startApp set it, so there is nothing to dispose.
        if (dao != null) {
            dao.dispose();
        }
    }

    @Test
    public void refreshDownloadsTwoAccountsIntoTheDatabaseAndOntoTheMap() throws Exception {
        // startApp must come first, because it sets dao, which the next line reads.
        ActivityController<MapActivity> map = startApp();
        IDaoAccounts accounts = dao.getDaoAccounts();
        accounts.saveAccount(account("demo", "demo123"));
        accounts.saveAccount(account("fleet", "fleet456"));
        // Taken before the download; each account's server timestamp is later required to be no
        // older than this, less 5 seconds.
        long start = System.currentTimeMillis();

        // The Settings tool of the launcher's tools popup opens the parameters panel.
        map.get().findViewById(R.id.toggleToolsButton).performClick();
        // The tools list is the content of the latest popup window that the shadow application
        // recorded.
        ListView tools = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The item at position 2 is clicked with its own adapter id, so the listener receives a
        // matching position and id.
        tools.performItemClick(null, 2, tools.getAdapter().getItemId(2));
        // The panel is built from the intent that the map activity started, as Android would do
        // after the click.
        final ActivityController<PanelFragmentActivity> panel =
                Robolectric.buildActivity(PanelFragmentActivity.class, shadowOf(map.get()).getNextStartedActivity()).setup();
        // The map is paused and stopped as when the panel covers it; it is restarted further down.
        map.pause().stop();
        // The accounts view fills in the background, so the test polls until both saved accounts
        // are shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) panel.get().findViewById(R.id.accounts)).getChildCount() == 2;
            }
        });
        panel.get().findViewById(R.id.b7).performClick();
        // The latest service start that the application recorded is run until the service stops
        // itself, before anything is asserted.
        runService(shadowOf(app).getNextStartedService());

        Set<String> mobiles = new HashSet<>();
        // Server ids are gathered into a set, so the check does not depend on the order in which
        // the DAO returns mobiles.
        for (MobileDB mobile : dao.getDaoMobiles().getMobiles(null, false)) {
            mobiles.add(mobile.getIdServer());
        }
        // Five mobiles across the two accounts: three for the first, two for the second.
        assertEquals(set("M-101", "M-102", "M-103", "M-201", "M-202"), mobiles);
        // data.txt has 22 positions of demo and fleet dated before the server started.
        assertEquals(22, dao.getDaoPositions().getPositions(null, null).size());
        for (Account account : accounts.getAccounts()) {
            assertTrue(account.getSynchronization());
            assertNotNull(account.getLastSynchronizationDate());
            // The 5-second allowance covers clock drift between the test thread and the server
            // that stamps the timestamp.
            assertTrue(account.getLastGetPositionServerTimestamp() >= start - 5000);
            // 100 is the status that the provider's map must hold for each account after a
            // successful download.
            assertEquals(100, (int) app.getPositionProvider().getMapAccounts().get(account.getId()));
        }
        // Layer id 1 must carry the demo account's login in its WMS base URL after synchronizing.
        assertTrue(dao.getDaoLayers().getLayerById(1).getWmsBaseURL().contains("login=demo"));
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The range accepts up to one minute less than the 15-minute refresh period that account()
        // gives, for time spent during the run.
        assertTrue(alarm.interval > 14 * MINUTE && alarm.interval <= 15 * MINUTE);

        // Back on the map, its view model shows the last position of each mobile.
        panel.pause().stop().destroy();
        map.restart().resume();
        // MapFragment's view model is a private field, so it is read by reflection from the
        // fragment in map_container.
        Field field = MapFragment.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        final MapVM mapVM = (MapVM) field.get(map.get().getSupportFragmentManager().findFragmentById(R.id.map_container));
        // Positions reach the view model asynchronously; there are five entries, one for each
        // downloaded mobile.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mapVM.getPositions() != null && mapVM.getPositions().size() == 5;
            }
        });
        for (List<PositionDB> shown : mapVM.getPositions().values()) {
            // Each mobile shows a single position; for M-101 this must be P-1016.
            assertEquals(1, shown.size());
            if (shown.get(0).getMobile().getIdServer().equals("M-101")) {
                assertEquals("P-1016", shown.get(0).getIdServer());
            }
        }
    }

    @Test
    public void wrongPasswordStopsTheAccountAndTheCmapLayerFallsBackToStreets() throws Exception {
        startApp();
        IDisplayMobileSettings settings = dao.getDisplayMobileSettings();
        // An 11-day-old cmap validation date is part of what this test expects to hide layer 1 and
        // switch the background to layer 2.
        settings.setLastCMapValidationDate(new Date(System.currentTimeMillis() - 11 * DAY));
        settings.save();
        Account account = account("demo", "wrong");
        dao.getDaoAccounts().saveAccount(account);

        // The refresh records a service start, and the next line runs it.
        app.getPositionProvider().refresh();
        runService(shadowOf(app).getNextStartedService());

        // -100 is the status expected for an account whose password the server rejected.
        assertEquals(-100, (int) app.getPositionProvider().getMapAccounts().get(account.getId()));
        Account stored = dao.getDaoAccounts().getAccount(account.getId());
        assertFalse(stored.getSynchronization());
        // A timestamp still at 0 shows that nothing was downloaded for the rejected account.
        assertEquals(0, stored.getLastGetPositionServerTimestamp());
        assertTrue(dao.getDaoMobiles().getMobiles(null, false).isEmpty());
        assertFalse(dao.getDaoLayers().getLayerById(1).isVisible());
        assertTrue(dao.getDaoLayers().getLayerById(2).isVisible());
        // The background setting must now point at layer id 2, the layer left visible.
        assertEquals(2, settings.getLayerWMSBackground().getId());
    }

    @Test
    public void unreachableServerRetriesThenGivesUpAndTheTaskEnds() throws Exception {
        startApp();
        // The handler may append while the test thread reads the list, hence a copy-on-write list.
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous handler read an id that is assigned after the
        // handler is created, because captured locals must be effectively final.
        final int[] watched = new int[1];
        final PositionProvider provider = app.getPositionProvider();
        // The server stops answering once the watched account has authenticated (status -1).
        provider.addPropertyChangedEventHandler(new IPropertyChangedEventHandler() {
            public void onPropertyChanged(Object sender, String name) {
                Integer status = provider.getMapAccounts().get(watched[0]);
                // Only update-count events for which the watched account has a status are
                // recorded, so other accounts and other properties are ignored.
                if (PositionProvider.UPDATE_COUNT_PROPERTY.equals(name) && status != null) {
                    statuses.add(status);
                    if (status == -1) {
                        // Stopping here makes every call after authentication fail.
                        stopStubs();
                    }
                }
            }
        });
        // Synchronized an hour ago: one open-ended call, whose failure is final.
        Account recent = account("demo", "demo123");
        // One hour before now, well inside the range that a single download call covers.
        recent.setLastGetPositionServerTimestamp(System.currentTimeMillis() - 60 * MINUTE);
        dao.getDaoAccounts().saveAccount(recent);
        watched[0] = recent.getId();
        provider.refresh();
        runService(shadowOf(app).getNextStartedService());
        // The run must end on -103 and never pass through the retry status -4.
        assertEquals(-103, (int) statuses.get(statuses.size() - 1));
        assertFalse(statuses.contains(-4));
        assertFalse(dao.getDaoAccounts().getAccount(recent.getId()).getSynchronization());

        // A new account is fetched in chunks: the first chunk is tried three times.
        Stubs.start();
        // Cleared so that the indexes below refer only to the second account's run.
        statuses.clear();
        Account fresh = account("fleet", "fleet456");
        dao.getDaoAccounts().saveAccount(fresh);
        watched[0] = fresh.getId();
        provider.refresh();
        runService(shadowOf(app).getNextStartedService());
        int retry = statuses.indexOf(-4);
        // For example, statuses [-1, -4, -4, -103] pass: -4 first appears at index 1, after the
        // authenticated status, and -103 comes later at index 3. The message prints the whole list
        // when the check fails.
        assertTrue(statuses.toString(), retry > 0 && statuses.indexOf(-103) > retry);
        assertFalse(dao.getDaoAccounts().getAccount(fresh.getId()).getSynchronization());
    }

    @Test
    public void receiversStartTheServiceAndAnOverdueAccountIsNotified() throws Exception {
        startApp();
        Account overdue = account("test", "test789");
        // Eleven days without positions makes this account overdue for the boot check.
        overdue.setLastGetPositionServerTimestamp(System.currentTimeMillis() - 11 * DAY);
        dao.getDaoAccounts().saveAccount(overdue);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the receiver, which records the service
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(app).getNextStartedService();
        // The TYPE extra tells the service which trigger started it.
        assertEquals(DataDownloadIntentService.BOOT_COMPLETE_RECEIVED, boot.getStringExtra(DataDownloadIntentService.TYPE));
        runService(boot);
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        // The single notification's text names the overdue account by its label, which account()
        // sets to the login.
        assertTrue(notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("test"));
        // The boot run only notifies; no mobile is downloaded yet.
        assertTrue(dao.getDaoMobiles().getMobiles(null, false).isEmpty());

        // The alarm planned at boot, one refresh period ahead, downloads the account.
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // Exactly one 15-minute period here, because nothing had been synchronized when the alarm
        // was planned.
        assertEquals(15 * MINUTE, alarm.interval);
        // Sending the alarm's pending intent reaches OnAlarmReceiver_, as nextAlarm checked, and
        // idling lets it start the service.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarmed = shadowOf(app).getNextStartedService();
        assertEquals(DataDownloadIntentService.ALARM_RECEIVED, alarmed.getStringExtra(DataDownloadIntentService.TYPE));
        runService(alarmed);
        assertEquals(2, dao.getDaoMobiles().getMobiles(null, false).size());
        // The timestamp moves from 11 days back to within the last day.
        assertTrue(dao.getDaoAccounts().getAccount(overdue.getId()).getLastGetPositionServerTimestamp() > System.currentTimeMillis() - DAY);

        // Only the start is checked here; this service run is not executed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent network = shadowOf(app).getNextStartedService();
        assertEquals(DataDownloadIntentService.NETWORK_STATE_CHANGED, network.getStringExtra(DataDownloadIntentService.TYPE));
    }

    @Test
    public void theNextSynchronizationIsPlannedForTheEarliestAccount() throws Exception {
        startApp();
        Account recent = account("demo", "demo123");
        recent.setLastSynchronizationDate(new Date(System.currentTimeMillis() - 10 * MINUTE));
        dao.getDaoAccounts().saveAccount(recent);
        // Never synchronized, with a longer period: it does not put off the earlier account.
        Account fresh = account("fleet", "fleet456");
        fresh.setRefreshFrequency(new TimeSpan(60 * MINUTE));
        dao.getDaoAccounts().saveAccount(fresh);
        // Computed directly, without running the service: the first account has 15 − 10 = 5
        // minutes left, and the other account's 60-minute period must not push this later. The
        // range (4, 5] allows for elapsed time.
        long interval = DataDownloadTaskImpl_.getInstance_(app).getNextSynchronizationInterval();
        assertTrue(String.valueOf(interval), interval > 4 * MINUTE && interval <= 5 * MINUTE);
    }

    @Test
    public void positionsOfAMobileStopAtTheConfiguredLimit() throws Exception {
        startApp();
        Account account = account("demo", "demo123");
        dao.getDaoAccounts().saveAccount(account);
        MobileDB mobile = new MobileDB();
        mobile.setAccount(account);
        mobile.setIdServer("M-1");
        dao.getDaoMobiles().createOrUpdate(mobile);
        // The limit comes from resources, so the test follows whatever value the app ships.
        int limit = app.getResources().getInteger(R.integer.max_positions_number);
        PositionDB[] positions = new PositionDB[limit];
        for (int i = 0; i < limit; i++) {
            positions[i] = new PositionDB();
            positions[i].setMobile(mobile);
            positions[i].setIdServer("P-" + i);
            // Each position gets a distinct date, i minutes after the epoch.
            positions[i].setDate(new Date(i * MINUTE));
        }
        dao.getDaoPositions().bulkInsert(positions, limit);
        // Reading back a mobile that holds exactly the limit must throw CLSAppException; returning
        // normally fails the test.
        try {
            dao.getDaoPositions().getPositions(mobile, null);
            fail("no limit");
        } catch (CLSAppException expected) {
        }
    }

    private ActivityController<MapActivity> startApp() throws InterruptedException {
        // Threads alive before setup are remembered, so that the threads setup starts can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
        app = CLSApplication.getInstance();
        dao = app.getDaoFactory();
        // MapActivity validates the cmap layer on a thread of its own; it is let finish.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with a default "Thread-" name are joined, each for up to 10
            // seconds. A join that times out does not fail, and the thread keeps running.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10_000);
            }
        }
        return map;
    }

    private static Account account(String login, String password) {
        Account account = new Account();
        account.setLabel(login);
        account.setLogin(login);
        account.setPassword(password);
        account.setRestServiceType("stub");
        // Every test account starts with synchronization on and a 15-minute refresh period; the
        // tests' interval checks derive from these values.
        account.setSynchronization(true);
        account.setRefreshFrequency(new TimeSpan(15 * MINUTE));
        return account;
    }

    private void runService(Intent intent) throws Exception {
        // Guards that the recorded start targets the generated service class and not another
        // component.
        assertEquals(DataDownloadIntentService_.class.getName(), intent.getComponent().getClassName());
        final IntentServiceController<DataDownloadIntentService_> service =
                Robolectric.buildIntentService(DataDownloadIntentService_.class, intent).create();
        // Recorded before waiting, so tearDown destroys the service even when the wait times out.
        services.add(service);
        // Flags 0 and start id 1 stand for a first plain start.
        service.get().onStartCommand(intent, 0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // A missing alarm makes alarm null, and the next line then fails with a
        // NullPointerException.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Ensures that the alarm's pending intent is addressed to OnAlarmReceiver_.
        assertEquals(OnAlarmReceiver_.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A deadline of 60 seconds, after which fail throws an AssertionError.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass runs the main-looper work that worker threads posted, then sleeps 20 ms so
            // those threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs callbacks posted as the condition became true, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void stopStubs() {
        try {
            // onPropertyChanged cannot throw checked exceptions, so a failure to stop is rethrown
            // unchecked.
            Stubs.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /** The app's singletons outlive a test's application in Robolectric; each test starts anew. */
}
