/*
 * Robolectric tests that open MapActivity, or in two tests call the WMS URL factory without any
 * activity. setUp starts the stubs, empties the process-wide stores and saves display settings.
 * Tests that change a setting save again before openMap. Data reaches the screen only while frames
 * runs: it draws the window, advances the main looper and sleeps, so positions loading and tile
 * downloads can progress on their own threads. positionsOnTheMap polls the map's overlays until
 * the positions appear. touch, the zoom views and reflection on private fields drive and inspect
 * the map.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.TextView;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.Stubs;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.AutomaticZoomSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.PositionFormatSettingsAppEnum;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums.PositionLabelSettingsEnum;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.constant.TemporalDisplayEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.WMSUrlFactoryImpl;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.activity.MapActivity;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSItemizedIconOverlay;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSMapView;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.PositionOverlayItem;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.mappoint.TileSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The map screen as MapActivity opens it, on the stub server's tiles and on positions stored
 * through the app's DAOs.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /**
     * Fetched in setUp from the application singleton, so the stores it reaches are shared with
     * every other test in the process.
     */
    private IDaoFactory daos;
    private IDisplayMobileSettings settings;
    /**
     * Set only by openMap, so it stays null in tests that never open the map; tearDown relies on
     * that.
     */
    private ActivityController<MapActivity> controller;
    private MapActivity activity;
    /**
     * The map view found by id in the opened activity; every touch, projection and overlay check
     * goes through it.
     */
    private CLSMapView map;

    @Before
    public void setUp() throws Exception {
        // Started first in each test and stopped in tearDown, so each test gets its own stub
        // server.
        Stubs.start();
        CLSApplication.getInstance().loadConfiguration();
        daos = CLSApplication.getInstance().getDaoFactory();
        // The DAOs and settings are process-wide, so whatever an earlier test left is cleared.
        for (MobileDB mobile : daos.getDaoMobiles().getMobiles(null, false)) {
            // Positions are deleted before their mobile, so none is left pointing at a deleted
            // mobile.
            daos.getDaoPositions().deletePositionsWhereMobile(mobile);
            daos.getDaoMobiles().delete(mobile);
        }
        for (LayerWMS layer : daos.getDaoLayers().getLayers(true)) {
            // Background layers keep their state; every other layer is hidden and saved, so no
            // overlay layer draws over the background tiles.
            if (!layer.isBackgroundLayer()) {
                layer.setVisible(false);
                daos.getDaoLayers().saveLayer(layer);
            }
        }
        settings = daos.getDisplayMobileSettings();
        settings.setLayerWMSBackground(daos.getDaoLayers().getLayerById(2));
        settings.setDisplayTemporal(TemporalDisplayEnum.LastPositions);
        settings.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_CENTER_AND_ZOOM);
        settings.setPositionFormat(PositionFormatSettingsAppEnum.POSITION_FORMAT_DMS);
        settings.setSliderZoomVisibility(true);
        // Tests that change one of these fields call save again before openMap, so the map opens
        // on the changed values.
        settings.save();
    }

    @After
    public void tearDown() throws Exception {
        // Null when the map was never opened, or when a test already destroyed the activity and
        // cleared the field itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Stubs.stop();
    }

    /**
     * Stores one visible mobile, with its name also used as its server id, and one GPS position
     * dated now at lat, lon. All mobiles share a single account with login demo; it is created on
     * first use and found again by its login afterwards.
     */
    private void storePosition(String mobileName, double lat, double lon) {
        Account account = null;
        for (Account stored : daos.getDaoAccounts().getAccounts()) {
            if ("demo".equals(stored.getLogin())) {
                account = stored;
            }
        }
        if (account == null) {
            account = new Account();
            account.setLogin("demo");
            account.setPassword("demo123");
            account.setRestServiceType("stub");
            daos.getDaoAccounts().saveAccount(account);
        }
        MobileDB mobile = new MobileDB();
        mobile.setAccount(account);
        mobile.setName(mobileName);
        mobile.setIdServer(mobileName);
        mobile.setVisible(true);
        // The mobile is written before the position so the position can refer to a stored mobile.
        daos.getDaoMobiles().createOrUpdate(mobile);
        PositionDB position = new PositionDB();
        position.setMobile(mobile);
        position.setLat(lat);
        position.setLon(lon);
        position.setNature("GPS");
        position.setDate(new Date());
        daos.getDaoPositions().createOrUpdatePosition(position);
    }

    private void openMap() throws Exception {
        // setup() takes the activity through create, start and resume. The two seconds of frames
        // that follow let the map lay out and begin loading.
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        activity = controller.get();
        map = activity.findViewById(R.id.mapview);
        frames(2000);
    }

    /**
     * Draws the window as the display would, frame after frame: the drawing time moves on (view
     * animations such as the map's zoom run on it), the main looper runs, and the background
     * threads (positions loading, tile downloads) get time.
     */
    private Bitmap frames(long ms) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view, which only has a size once setup has laid it out. Every frame
        // is drawn over this same bitmap, and the last frame is the one returned.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // One frame per 50 ms step, bounds included: frames(2000) draws 41 frames, for t = 0, 50,
        // …, 2000.
        for (long t = 0; t <= ms; t += 50) {
            // mAttachInfo is a hidden field, so it is reached by reflection. The drawing time is
            // set to the current uptime before each draw.
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
            // Both clocks advance by 50 ms: the looper's clock for posted callbacks, and the real
            // clock for the loading threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return bitmap;
    }

    private void touch(int action, long downTime, float x, float y) {
        // Passing the same downTime for DOWN and UP makes them one gesture. The event time is now,
        // and no meta keys are set.
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Waits (bounded) for the stored positions to reach the map, then for the map to settle on them. */
    private CLSItemizedIconOverlay<?> positionsOnTheMap() throws Exception {
        // At most 50 rounds of frames(100), then one more second so the automatic zoom can finish.
        // The method returns null if no positions overlay ever appeared, so callers assert on the
        // result.
        for (int i = 0; i < 50 && positionsOverlay() == null; i++) {
            frames(100);
        }
        frames(1000);
        return positionsOverlay();
    }

    private CLSItemizedIconOverlay<?> positionsOverlay() {
        // Returns the first CLSItemizedIconOverlay whose items map is set; an overlay of that type
        // with a null map is passed over.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof CLSItemizedIconOverlay && ((CLSItemizedIconOverlay<?>) overlay).getItemsMap() != null) {
                return (CLSItemizedIconOverlay<?>) overlay;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Reads back a coordinate written as 48°21'00"N. */
    private static double degrees(String text) {
        // Degrees, minutes and seconds are read as whole numbers. For example, 48°21'00"N gives 48
        // + 21/60 = 48.35. S or W makes the value negative, so 004°30'00"W gives -4.5.
        Matcher dms = Pattern.compile("(\\d+)°(\\d+)'(\\d+)\"([NSEW])").matcher(text);
        // When no coordinate is found, the assertion fails with the text itself as the message.
        assertTrue(text, dms.find());
        double value = Integer.parseInt(dms.group(1)) + Integer.parseInt(dms.group(2)) / 60.0 + Integer.parseInt(dms.group(3)) / 3600.0;
        return "SW".contains(dms.group(4)) ? -value : value;
    }

    @Test
    public void backgroundTilesAreDownloadedFromTheStubServerCachedOnDiskAndDrawn() throws Exception {
        // Automatic zoom is off so the map stays at the saved centre and zoom 8 rather than moving
        // to positions.
        settings.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED);
        settings.setLastPosition(new GeoPoint(48.35, -4.5));
        settings.setLastZoomLevel(8);
        settings.save();
        openMap();
        // The centre's pixel at zoom 8, divided by the 256-pixel tile size, gives the column and
        // row of the tile under it.
        Point pixel = TileSystem.LatLongToPixelXY(48.35, -4.5, 8, null);
        MapTile centre = new MapTile(8, pixel.x / 256, pixel.y / 256);
        // This is the disk-cache file for that tile. Deleting it and clearing the memory cache
        // forces a fresh download from the stub server.
        File cached = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE,
                map.getTileProvider().getTileSource().getTileRelativeFilenameString(centre) + ".tile");
        cached.delete();
        map.getTileProvider().clearTileCache();
        // The test waits up to 100 rounds of frames(100) for the file to reappear.
        for (int i = 0; i < 100 && !cached.exists(); i++) {
            frames(100);
        }
        assertTrue("the streets tile of the centre is in the disk cache", cached.exists());

        // One more second of frames so the downloaded tiles are drawn; the bitmap returned is the
        // window's last frame.
        Bitmap drawn = frames(1000);
        int[] location = new int[2];
        // The map's offset in the window turns map-view pixels into bitmap pixels.
        map.getLocationInWindow(location);
        int tilePixels = 0;
        // Only every fourth pixel in each direction is sampled.
        for (int x = 0; x < map.getWidth(); x += 4) {
            for (int y = 0; y < map.getHeight(); y += 4) {
                int colour = drawn.getPixel(location[0] + x, location[1] + y);
                // The two fills of the stub server's chequered tiles.
                if (colour == Color.rgb(236, 230, 214) || colour == Color.rgb(214, 226, 236)) {
                    tilePixels++;
                }
            }
        }
        // More than half of the samples must be one of the two fills; the threshold is half of
        // (width/4)*(height/4).
        assertTrue("most of the map shows the stub tiles", tilePixels > (map.getWidth() / 4) * (map.getHeight() / 4) / 2);
    }

    @Test
    public void positionsOfTwoMobilesAreIconsAndATapOpensTheBubbleWithTheFormattedCoordinates() throws Exception {
        // Two mobiles on the demo account. Their positions at 48.35 and 47.1 north have 47.725 as
        // their mid-latitude.
        storePosition("Brise de Mer", 48.35, -4.5);
        storePosition("Goeland", 47.1, -4.0);
        openMap();
        CLSItemizedIconOverlay<?> overlay = positionsOnTheMap();
        assertNotNull(overlay);
        assertEquals(2, overlay.size());
        // Centred on the two positions by the automatic zoom.
        assertEquals(47.725, map.getMapCenter().getLatitudeE6() / 1E6, 0.05);

        // The order of the overlay's items is not assumed; the Brise de Mer item is taken at
        // whichever index it holds.
        PositionOverlayItem item = overlay.getItem(0).getTitle().equals("Brise de Mer") ? overlay.getItem(0) : overlay.getItem(1);
        Point point = map.getProjection().toMapPixels(item.getPoint(), null);
        // The item's map pixel is turned into view coordinates by taking off the scroll and adding
        // half the view's size.
        float x = point.x - map.getScrollX() + map.getWidth() / 2f;
        float y = point.y - map.getScrollY() + map.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        touch(MotionEvent.ACTION_UP, down, x, y);
        // Half a second of frames lets the tap be handled and the bubble be shown.
        frames(500);

        assertEquals(View.VISIBLE, ((ViewGroup) activity.findViewById(R.id.bubble_container)).getChildAt(0).getVisibility());
        assertEquals("Brise de Mer", text(R.id.mobileTitle));
        // 48.35 is 48°21'00"N, and -4.5 is 004°30'00"W, with longitude degrees written on three
        // digits.
        assertEquals("Lat: 48°21'00\"N", text(R.id.mobileLat));
        assertEquals("Lon: 004°30'00\"W", text(R.id.mobileLon));
    }

    @Test
    public void olderLabelsOverlappingTheLastLabelAreNotDrawn() throws Exception {
        // The map is fixed at zoom 16 on the last position. A one-hour duration makes older
        // positions show too. The last label names the mobile, and the older labels show dates.
        settings.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED);
        settings.setLastPosition(new GeoPoint(48.35, -4.5));
        settings.setLastZoomLevel(16);
        settings.setDisplayTemporal(TemporalDisplayEnum.Duration);
        settings.setDisplayDuration(new TimeSpan(3600000));
        settings.setLastPositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_MOBILE);
        settings.setIntermediatePositionLabel(PositionLabelSettingsEnum.POSITION_LABEL_DATE);
        settings.save();
        storePosition("Brise de Mer", 48.35, -4.5);
        // The only mobile left after setUp and storePosition.
        MobileDB mobile = daos.getDaoMobiles().getMobiles(null, false).get(0);
        // 8 px below and 12 px above the last position: each older label covers another part of
        // the last label, and they don't cover each other.
        Point last = TileSystem.LatLongToPixelXY(48.35, -4.5, 16, null);
        int[] below = {8, -12};
        for (int i = 0; i < below.length; i++) {
            PositionDB position = new PositionDB();
            position.setMobile(mobile);
            position.setLat(TileSystem.PixelXYToLatLong(last.x, last.y + below[i], 16, null).getLatitudeE6() / 1E6);
            position.setLon(-4.5);
            position.setNature("GPS");
            // The positions are one and two minutes older than the last one, so both fall inside
            // the one-hour duration.
            position.setDate(new Date(System.currentTimeMillis() - 60000 * (i + 1)));
            daos.getDaoPositions().createOrUpdatePosition(position);
        }
        openMap();
        // All three positions, the last one and both older ones, must be in the overlay.
        assertEquals(3, positionsOnTheMap().size());
        // The map's private otherLabelOverlay is read by reflection, and its idx field is expected
        // to be 0.
        Object olderLabels = ReflectionHelpers.getField(map, "otherLabelOverlay");
        assertEquals(0, (int) ReflectionHelpers.getField(olderLabels, "idx"));
    }

    @Test
    public void zoomButtonsAndZoomBarChangeTheZoomAndTheLabel() throws Exception {
        // Automatic zoom is off so loaded positions cannot move the zoom that the buttons set.
        settings.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED);
        settings.setLastZoomLevel(8);
        settings.save();
        openMap();
        // Each click is followed by a second of frames so the zoom animation ends before the level
        // is read.
        activity.findViewById(R.id.zoomInButton).performClick();
        frames(1000);
        assertEquals(9, map.getProjection().getZoomLevel());
        assertEquals("Zoom 9", text(R.id.zoomInfo));

        activity.findViewById(R.id.zoomOutButton).performClick();
        frames(1000);
        activity.findViewById(R.id.zoomOutButton).performClick();
        frames(1000);
        // One zoom in and two zooms out from 8: 8 + 1 - 2 = 7.
        assertEquals(7, map.getProjection().getZoomLevel());
        assertEquals("Zoom 7", text(R.id.zoomInfo));

        View bar = activity.findViewById(R.id.zoomBar);
        float quarter = bar.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        // DOWN and UP are sent at the same point, a quarter of the bar's height from its top, in
        // the bar's own coordinates.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, quarter, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, bar.getWidth() / 2f, quarter, 0));
        frames(500);
        // A quarter down from the top of a 0..21 bar.
        assertEquals(16, map.getProjection().getZoomLevel());
        assertEquals("Zoom 16", text(R.id.zoomInfo));
    }

    @Test
    public void theMapOpensAtTheSavedCentreAndZoomAndSavesThemOnPause() throws Exception {
        settings.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED);
        settings.setLastPosition(new GeoPoint(43.3, 5.37));
        settings.setLastZoomLevel(11);
        settings.save();
        openMap();
        assertEquals(11, map.getZoomLevel());
        assertEquals(43.3, map.getMapCenter().getLatitudeE6() / 1E6, 0.001);
        assertEquals(5.37, map.getMapCenter().getLongitudeE6() / 1E6, 0.001);

        // Centre and zoom are changed in code; pausing the activity is then expected to write them
        // to the shared settings object, which is read back directly.
        map.getController().setCenter(new GeoPoint(42.5, 3.2));
        map.getController().setZoom(10);
        frames(100);
        // Only pause is called here, so the save is checked before stop and destroy run.
        controller.pause();
        IGeoPoint saved = settings.getLastPosition();
        assertEquals(10, settings.getLastZoomLevel());
        assertEquals(42.5, saved.getLatitudeE6() / 1E6, 0.01);
        assertEquals(3.2, saved.getLongitudeE6() / 1E6, 0.01);
        // Destroyed here and the field cleared, so tearDown does not pause the activity a second
        // time.
        controller.stop().destroy();
        controller = null;
    }

    @Test
    public void aSingleNewPositionIsCentredAndZoomedIn() throws Exception {
        // Automatic zoom stays at centre-and-zoom from setUp. With a single position, the map is
        // expected at its maximum zoom, centred on that position.
        storePosition("Alcyon", 46.12, -1.47);
        openMap();
        assertNotNull(positionsOnTheMap());
        assertEquals(map.getMaxZoomLevel(), map.getZoomLevel());
        assertEquals(46.12, map.getMapCenter().getLatitudeE6() / 1E6, 0.001);
        assertEquals(-1.47, map.getMapCenter().getLongitudeE6() / 1E6, 0.001);
    }

    @Test
    public void aLongPressPutsTheZoomCursorAndABubbleWithItsCoordinates() throws Exception {
        settings.setAutomaticZoom(AutomaticZoomSettingsAppEnum.AUTOMATIC_ZOOM_DISABLED);
        settings.setLastPosition(new GeoPoint(48.0, -4.0));
        settings.setLastZoomLevel(8);
        settings.save();
        openMap();
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, map.getWidth() / 2f, map.getHeight() / 2f);
        // The looper is idled past the long-press timeout while the finger is still down, so the
        // long press fires before UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MotionEvent.ACTION_UP, down, map.getWidth() / 2f, map.getHeight() / 2f);
        frames(500);

        // The long press at the view's centre is expected to place exactly one marker, near the
        // saved centre 48, -4.
        assertEquals(1, map.getTouchOverlayItemsOverlay().size());
        IGeoPoint marker = map.getTouchOverlayItemsOverlay().getItem(0).getPoint();
        assertEquals(48.0, marker.getLatitudeE6() / 1E6, 0.01);
        assertEquals(-4.0, marker.getLongitudeE6() / 1E6, 0.01);
        assertEquals("Selected point", text(R.id.mobileTitle));
        // The bubble's DMS text, read back by degrees, must match the marker within 0.001°. Whole
        // seconds are within 1/3600° of each other.
        assertEquals(marker.getLatitudeE6() / 1E6, degrees(text(R.id.mobileLat)), 0.001);
        assertEquals(marker.getLongitudeE6() / 1E6, degrees(text(R.id.mobileLon)), 0.001);
    }

    @Test
    public void wmsTilesStopAtTheLastRowOfTheWorld() {
        LayerWMS layer = daos.getDaoLayers().getLayerById(1);
        // buildUrl is given the layer, two tile indexes, the zoom and the tile size 256; the
        // comments below read the second index as the row.
        WMSUrlFactoryImpl urls = new WMSUrlFactoryImpl();
        // At zoom 1 the rows are 0 and 1; row 1 reaches the southern edge of the projection.
        assertTrue(urls.buildUrl(layer, 0, 1, 1, 256).contains("&BBOX=-2.0037508345E7,-2.0037508345E7,0.0,0.0"));
        // Row 2 would lie below the world: it gets no URL.
        assertNull(urls.buildUrl(layer, 0, 2, 1, 256));
    }

    @Test
    public void aWmsUrlWithItsOwnQueryTakesTheParametersAfterAnAmpersand() {
        LayerWMS layer = daos.getDaoLayers().getLayerById(1);
        // The base URL is changed only in memory; the layer is not saved back.
        layer.setWmsBaseURL("http://localhost:8765/wms?map=sea");
        assertTrue(new WMSUrlFactoryImpl().buildUrl(layer, 0, 0, 1, 256).startsWith("http://localhost:8765/wms?map=sea&SERVICE=WMS&"));
    }
}
