/*
 * Builds the osmdroid tile provider chain used by the map: a filesystem cache, then file archives,
 * then a network downloader. The chain is queried in list order, so a tile found locally is served
 * before any download is tried. The downloader saves new tiles through the shared CLSTileWriter.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.content.Context;

import fr.mellaren.mobility.myclsdroiddata.R;

import org.osmdroid.tileprovider.IMapTileProviderCallback;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.CLSMapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class CLSTileProvider extends MapTileProviderArray implements IMapTileProviderCallback {

    /**
     * Without a tile source, the provider starts with EmptyTileSource.EMPTY_TILE_SOURCE.
     */
    public CLSTileProvider(final Context aContext){

        this(aContext, new SimpleRegisterReceiver(aContext), EmptyTileSource.EMPTY_TILE_SOURCE);
    }

    public CLSTileProvider(final Context aContext, final ITileSource aTileSource) {

        this (aContext,  new SimpleRegisterReceiver(aContext), aTileSource);
    }

    private CLSTileProvider(final Context aContext, final IRegisterReceiver pRegisterReceiver, final ITileSource aTileSource) {

        super(aTileSource, pRegisterReceiver);
        final NetworkAvailabliltyCheck networkAvailabliltyCheck = new NetworkAvailabliltyCheck(aContext);
        final MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(pRegisterReceiver, aTileSource);
        mTileProviderList.add(fileSystemProvider);
        final MapTileFileArchiveProvider archiveProvider = new MapTileFileArchiveProvider(pRegisterReceiver, aTileSource);
        mTileProviderList.add(archiveProvider);
        // The resource boolean is passed to the downloader as its SSL setting; all three modules
        // share one tile source and one register receiver.
        final CLSMapTileDownloader downloaderProvider = new CLSMapTileDownloader(aTileSource, CLSTileWriter.getInstance(), networkAvailabliltyCheck, aContext.getResources().getBoolean(R.bool.application_setting_unsecure_ssl));
        mTileProviderList.add(downloaderProvider);
    }

}
