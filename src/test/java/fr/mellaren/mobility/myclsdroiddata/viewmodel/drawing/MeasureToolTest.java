package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.activity.MapActivity;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSMapView;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.PathListOverlay;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The measure tool as a user drives it: picked from the tools list of MapActivity, taps and drags
 * dispatched to the map view as MotionEvents, the bubble's buttons clicked.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureToolTest {

    private static final GeoPoint PARIS = new GeoPoint(48.8566, 2.3522);
    private static final GeoPoint LYON = new GeoPoint(45.7640, 4.8357);
    private static final GeoPoint MARSEILLE = new GeoPoint(43.2965, 5.3698);
    private static final GeoPoint CLERMONT = new GeoPoint(45.7772, 3.0870);

    private final TimeZone defaultZone = TimeZone.getDefault();
    private IDaoFactory daos;
    private MapActivity activity;
    private CLSMapView map;
    private long downTime;

    @Before
    public void settings() {
        // Metric units and local time, in a zone other than UTC, as chosen in the parameters.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        daos = CLSApplication.getInstance().getDaoFactory();
        CLSApplication.getInstance().loadConfiguration();
        IDisplayMobileSettings settings = daos.getDisplayMobileSettings();
        settings.setDistanceFormat(SettingsAppAllEnums.DistanceFormatSettingsAppEnum.DISTANCE_FORMAT_METRIC);
        settings.setTimezoneFormat(SettingsAppAllEnums.TimezoneFormatSettingsAppEnum.TIMEZONE_FORMAT_LOCAL_TIME);
        settings.save();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void threeTapsGiveTwoLegsWithTheirDistancesAndHeadings() {
        startAndPickTheTool();
        tap(PARIS);
        tap(LYON);
        doubleTap(MARSEILLE);

        List<DrawingGeoPoint> points = measureTool().getPoints();
        assertEquals(3, points.size());
        assertFalse("a double tap closes the line", measureTool().getSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeButton).getVisibility());
        assertEquals(2, items().getChildCount());
        assertEquals("1", text(0, R.id.pointNumber));
        assertEquals(392, number(0, R.id.intermediateDistance), 3);
        assertEquals(392, number(0, R.id.totalDistance), 3);
        assertEquals(150.5, number(0, R.id.mobileHeading), 0.5);
        assertEquals(278, number(1, R.id.intermediateDistance), 3);
        assertEquals(392 + 278, number(1, R.id.totalDistance), 4);
        assertEquals(LYON.bearingTo(MARSEILLE), number(1, R.id.mobileHeading), 0.5);
        assertTrue(text(0, R.id.totalDistance).endsWith(" km"));
        screenshot("measure");
    }

    @Test
    public void aClosedLineIsSelectedAgainItsPointDraggedAndCloseRemovesTheTool() {
        startAndPickTheTool();
        tap(PARIS);
        tap(LYON);
        tap(MARSEILLE);
        activity.findViewById(R.id.checkButton).performClick();
        assertFalse(measureTool().getSelected());

        tap(LYON);
        assertTrue("a tap on the closed line selects it again", measureTool().getSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkButton).getVisibility());
        int scrollX = map.getScrollX();
        int scrollY = map.getScrollY();
        drag(LYON, CLERMONT);
        assertEquals("the map does not fling after a point is dragged", scrollX, map.getScrollX());
        assertEquals(scrollY, map.getScrollY());
        assertEquals(CLERMONT.getLatitudeE6(), measureTool().getPoints().get(1).getLatitudeE6(), 30000);
        assertEquals(PARIS.distanceTo(CLERMONT) / 1000.0, number(0, R.id.intermediateDistance), 3);
        assertEquals(CLERMONT.distanceTo(MARSEILLE) / 1000.0, number(1, R.id.intermediateDistance), 3);
        assertNotNull("the iso-distance circle of the last leg", measureTool().getIsoDistanceCircleVM());
        screenshot("measure_dragged");

        activity.findViewById(R.id.checkButton).performClick();
        activity.findViewById(R.id.closeButton).performClick();
        idle();
        assertNull(measureTool());
        assertFalse(items().isShown());
    }

    @Test
    public void aSpeedAndAStartDateGiveTheArrivalTimeOfEachLeg() {
        startAndPickTheTool();
        tap(PARIS);
        tap(LYON);
        tap(MARSEILLE);
        Dialog dialog = openTheClock();
        ((CompoundButton) dialog.findViewById(R.id.toggleButtonMode)).performClick();
        ((EditText) dialog.findViewById(R.id.speedInput)).setText("100");
        ((DatePicker) dialog.findViewById(R.id.dateInput)).updateDate(2024, 5, 1);
        ((TimePicker) dialog.findViewById(R.id.timeInput)).setHour(8);
        ((TimePicker) dialog.findViewById(R.id.timeInput)).setMinute(0);
        okButton(dialog).performClick();
        idle();

        Date start = new GregorianCalendar(2024, 5, 1, 8, 0).getTime();
        List<DrawingGeoPoint> points = measureTool().getPoints();
        double total = 0;
        for (int leg = 0; leg < 2; leg++) {
            total += new GeoPoint(points.get(leg).getLatitudeE6(), points.get(leg).getLongitudeE6()).distanceTo(points.get(leg + 1));
            Date arrival = new Date(start.getTime() + 1000L * Math.round(total / (100 / 3.6)));
            assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(arrival), text(leg, R.id.mobileDate));
        }
        assertEquals("100.00 km/h", ((TextView) activity.findViewById(R.id.mobileSpeed)).getText().toString());

        dialog = openTheClock();
        ((CompoundButton) dialog.findViewById(R.id.toggleButtonMode)).performClick();
        okButton(dialog).performClick();
        idle();
        assertEquals("back to distances only", View.GONE, item(0).findViewById(R.id.mobileDate).getVisibility());
    }

    @Test
    public void anEmptyZeroOrUnreadableSpeedKeepsOkDisabled() {
        startAndPickTheTool();
        tap(PARIS);
        tap(LYON);
        Dialog dialog = openTheClock();
        CompoundButton speedMode = dialog.findViewById(R.id.toggleButtonMode);
        EditText speed = dialog.findViewById(R.id.speedInput);
        assertTrue(okButton(dialog).isEnabled());
        speedMode.performClick();
        assertFalse("empty", okButton(dialog).isEnabled());
        speed.setText("0");
        assertFalse("zero", okButton(dialog).isEnabled());
        speed.setText("12..5");
        assertFalse("unreadable", okButton(dialog).isEnabled());
        speed.setText("12.5");
        assertTrue(okButton(dialog).isEnabled());
        speed.setText("");
        speedMode.performClick();
        assertTrue("distance mode needs no speed", okButton(dialog).isEnabled());
    }

    @Test
    public void aTappedPositionTakesTheFirstPointAndItsSpeedGivesArrivalTimes() throws Exception {
        Account account = new Account();
        account.setLogin("demo");
        account.setSynchronization(false);
        daos.getDaoAccounts().saveAccount(account);
        MobileDB mobile = new MobileDB();
        mobile.setAccount(account);
        mobile.setName("Boat");
        mobile.setIdServer("1");
        mobile.setVisible(true);
        daos.getDaoMobiles().createOrUpdate(mobile);
        PositionDB position = new PositionDB();
        position.setMobile(mobile);
        position.setLat(PARIS.getLatitudeE6() / 1E6);
        position.setLon(PARIS.getLongitudeE6() / 1E6);
        position.setSpeed(10);
        position.setDate(new GregorianCalendar(2024, 5, 1, 8, 0).getTime());
        daos.getDaoPositions().createOrUpdatePosition(position);
        // Automatic zoom is off: the map's zoom to a single position is not what is tested here.
        daos.getDisplayMobileSettings().setAutomaticZoom(SettingsAppAllEnums.AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED);
        daos.getDisplayMobileSettings().save();

        startAndPickTheTool();
        for (int i = 0; i < 100 && !hasPositionIcons(); i++) {
            Thread.sleep(50);
            idle();
        }
        tap(new GeoPoint(48.80, 2.40));
        assertEquals(PARIS.getLatitudeE6(), measureTool().getPoints().get(0).getLatitudeE6());
        assertEquals(PARIS.getLongitudeE6(), measureTool().getPoints().get(0).getLongitudeE6());
        assertEquals("36.00 km/h", ((TextView) activity.findViewById(R.id.mobileSpeed)).getText().toString());

        tap(LYON);
        DrawingGeoPoint end = measureTool().getPoints().get(1);
        Date arrival = new Date(position.getDate().getTime() + 1000L * Math.round(PARIS.distanceTo(end) / 10.0));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(arrival), text(0, R.id.mobileDate));
    }

    // ---- the user's gestures ----

    private void startAndPickTheTool() {
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        map = (CLSMapView) activity.findViewById(R.id.mapview);
        activity.findViewById(R.id.toggleToolsButton).performClick();
        idle();
        ListView tools = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        int index = 0;
        while (tools.getAdapter().getItemId(index) != R.id.tool_mesure) {
            index++;
        }
        tools.performItemClick(tools.getChildAt(index), index, tools.getAdapter().getItemId(index));
        idle();
        // Zoomed on France: the user pinches or uses the zoom buttons before measuring.
        map.getController().setZoom(6);
        map.getController().setCenter(new GeoPoint(46.0, 3.0));
        idle();
        draw();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen as a frame would, which also gives the map its current projection. */
    private Bitmap draw() {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void screenshot(String name) {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Point pixel(GeoPoint point) {
        Point p = map.getProjection().toMapPixels(point, null);
        p.offset(map.getWidth() / 2 - map.getScrollX(), map.getHeight() / 2 - map.getScrollY());
        return p;
    }

    private void touch(int action, Point p, long after) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after));
    }

    private void tap(GeoPoint point) {
        Point p = pixel(point);
        touch(MotionEvent.ACTION_DOWN, p, 50);
        touch(MotionEvent.ACTION_UP, p, 400);
        draw();
    }

    private void doubleTap(GeoPoint point) {
        Point p = pixel(point);
        touch(MotionEvent.ACTION_DOWN, p, 50);
        touch(MotionEvent.ACTION_UP, p, 60);
        touch(MotionEvent.ACTION_DOWN, p, 50);
        touch(MotionEvent.ACTION_UP, p, 400);
        draw();
    }

    /** A quick drag, released while still moving. */
    private void drag(GeoPoint from, GeoPoint to) {
        Point a = pixel(from);
        Point b = pixel(to);
        touch(MotionEvent.ACTION_DOWN, a, 10);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, new Point(a.x + (b.x - a.x) * i / 10, a.y + (b.y - a.y) * i / 10), 10);
        }
        touch(MotionEvent.ACTION_UP, b, 2000);
        draw();
    }

    private Dialog openTheClock() {
        activity.findViewById(R.id.clock).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Button okButton(Dialog dialog) {
        return ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    // ---- what the user sees ----

    private MeasureToolVM measureTool() {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof PathListOverlay) {
                return ((PathListOverlay) overlay).getDataContext().getMeasureTool();
            }
        }
        return null;
    }

    private boolean hasPositionIcons() {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSItemizedIconOverlay) {
                return true;
            }
        }
        return false;
    }

    private ViewGroup items() {
        return (ViewGroup) activity.findViewById(R.id.distanceItemsList);
    }

    private View item(int leg) {
        return items().getChildAt(leg);
    }

    private String text(int leg, int id) {
        return ((TextView) item(leg).findViewById(id)).getText().toString();
    }

    private double number(int leg, int id) {
        return Double.parseDouble(text(leg, id).replaceAll("[^0-9.]", ""));
    }
}
