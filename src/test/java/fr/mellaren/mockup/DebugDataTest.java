package fr.mellaren.mockup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Looper;

import fr.mellaren.mobility.myclsdroiddata.AppTestRunner;
import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.view.activity.MapActivity;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSItemizedIconOverlay;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.CLSMapView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The debug data of the README: a dao_debug.json and an accounts.json among the app's assets (here
 * added to the installed ones, as a second package of assets) make the launcher run on
 * DaoFactoryMockup's generated mobiles.
 */
@RunWith(AppTestRunner.class)
public class DebugDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void debugDataReplacesTheDaosAndTheMapShowsTheGeneratedMobiles() throws Exception {
        File apk = folder.newFile("debug-assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/dao_debug.json"));
            zip.write(("{ \"numMobiles\": 2, \"numPositionsPerMobile\": 5, \"resetAlways\": true,"
                    + " \"daoFactoryClass\": \"fr.mellaren.mockup.DaoFactoryMockup\" }").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/accounts.json"));
            zip.write(("[ { \"label\": \"Demo\", \"login\": \"demo\", \"password\": \"demo123\", \"restServiceType\": \"stub\","
                    + " \"synchronization\": false, \"refreshFrequency\": 600000 } ]").getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        ApkAssets[] installed = assets.getApkAssets();
        assets.addAssetPath(apk.getPath());
        try {
            MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();

            IDaoFactory daos = CLSApplication.getInstance().getDaoFactory();
            assertTrue(daos instanceof DaoFactoryMockup);
            List<MobileDB> mobiles = daos.getDaoMobiles().getMobiles(null);
            assertEquals(2, mobiles.size());
            assertEquals(daos.getDaoAccounts().getAccounts().get(0).getId(), mobiles.get(0).getAccount().getId());
            assertEquals(10, daos.getDaoPositions().getPositions(null, null).size());

            CLSMapView map = activity.findViewById(R.id.mapview);
            int shown = 0;
            for (int i = 0; i < 50 && shown == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                for (Overlay overlay : map.getOverlays()) {
                    if (overlay instanceof CLSItemizedIconOverlay && ((CLSItemizedIconOverlay<?>) overlay).getItemsMap() != null) {
                        shown = ((CLSItemizedIconOverlay<?>) overlay).size();
                    }
                }
            }
            assertEquals("the last position of each generated mobile", 2, shown);
        } finally {
            assets.setApkAssets(installed, true);
        }
    }
}
