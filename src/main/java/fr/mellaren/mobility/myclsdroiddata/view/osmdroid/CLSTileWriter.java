/*
 * Stores downloaded tiles as files under TILE_PATH_BASE and keeps the cache below a size set in
 * the display settings. saveFile writes a tile and adds its byte count to a static counter under
 * the class lock. It starts a trim thread when the counter goes over the limit. The constructor
 * also starts one, so the first getInstance call triggers a full recount.
 */
package fr.mellaren.mobility.myclsdroiddata.view.osmdroid;

import android.util.Log;

import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettingsReadOnly;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.StreamUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A filesystem tile cache used as a singleton. It tracks bytes used in a static counter and starts
 * a background recount when the counter passes the configured limit; the recount deletes the
 * oldest tiles until the cache is back within that limit.
 */
public class CLSTileWriter implements IFilesystemCache, OpenStreetMapTileProviderConstants {

    private final Logger logger = LoggerFactory.getLogger(CLSTileWriter.class.getSimpleName());

    private static CLSTileWriter instance;
    /**
     * Written only under the class lock; each trim run resets it to zero and rebuilds it from the
     * files on disk.
     */
    private static long mUsedCacheSpace;
    private IDisplayMobileSettingsReadOnly settings = CLSApplication.getInstance().getDaoFactory().getDisplayMobileSettings();

    private static CutCacheThread sCutCacheThread;

    private CLSTileWriter() {
        cutCacheAsync();
    }

    private void cutCacheAsync() {
        synchronized (CLSTileWriter.class) {
            // A new thread starts only when none exists or the last one has finished, so repeated
            // saves over the limit do not stack scans.
            if (sCutCacheThread == null || !sCutCacheThread.isAlive()) {
                final CutCacheThread thread = new CutCacheThread();
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
                sCutCacheThread = thread;
            }
        }
    }

    /**
     * The setting is in megabytes; for example, 50 gives 50 × 1024 × 1024 = 52428800 bytes. It is
     * read on every call, so a changed setting applies at the next check.
     */
    private long getTileMaxCacheSizeBytes() {
        return settings.getCacheConfig().getCacheSize() * 1024L * 1024L;
    }

    public static long getUsedCacheSpace() {
        return mUsedCacheSpace;
    }

    @Override
    public boolean saveFile(final ITileSource pTileSource, final MapTile pTile, final InputStream pStream) {
        // The file path comes from the tile source's relative name for the tile, so the layout
        // under TILE_PATH_BASE follows that source.
        final File file = new File(TILE_PATH_BASE, pTileSource.getTileRelativeFilenameString(pTile) + TILE_PATH_EXTENSION);
        final File parent = file.getParentFile();
        if (!parent.exists()) {
            if (!createFolderAndCheckIfExists(parent)) {
                return false;
            }
        }

        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file.getPath()), StreamUtils.IO_BUFFER_SIZE);
            final long length = StreamUtils.copy(pStream, outputStream);
            // The counter update and the limit check happen under the same lock the trim thread
            // holds while it recounts.
            synchronized (CLSTileWriter.class) {
                mUsedCacheSpace += length;
                if (mUsedCacheSpace > getTileMaxCacheSizeBytes()) {
                    cutCacheAsync();
                }
            }
        } catch (final IOException e) {
            // On failure the counter is left unchanged and false is returned; the finally block
            // still closes the input stream, so the caller cannot reuse it.
            return false;
        } finally {
            if (outputStream != null) {
                StreamUtils.closeStream(outputStream);
            }
            StreamUtils.closeStream(pStream);
        }

        return true;
    }

    private boolean createFolderAndCheckIfExists(File pFile) {
        // mkdirs also returns false when the directory already exists or another thread created it
        // at the same moment, hence the short wait and the existence check.
        if (pFile.mkdirs()) {
            return true;
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Log.d(CLSTileWriter.class.getSimpleName(), e.getMessage());
        }
        //try again
        if (pFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Adds the space used by the files of a directory and its subdirectories to the used cache
     * space, and the files themselves to pFiles.
     *
     * @param pDirectory
     * @param pFiles
     */
    private void calculateDirectorySize(File pDirectory, List<File> pFiles) {
        final File[] z = pDirectory.listFiles();
        if (z != null) {
            for (final File f : z) {
                if (f.isFile()) {
                    mUsedCacheSpace += f.length();
                    pFiles.add(f);
                }
                if (f.isDirectory() && !isSymbolicDirectoryLink(pDirectory, f)) {
                    calculateDirectorySize(f, pFiles);
                }
            }
        }
    }

    /**
     * Returns true when the file's canonical parent is not the directory, so symbolic links are ignored.
     *
     * @param directory
     * @param file
     */
    private boolean isSymbolicDirectoryLink(File directory, File file) {
        try {
            return !directory.getCanonicalPath().equals(
                    file.getCanonicalFile().getParent());
        } catch (IOException e) {
            // A path that cannot be resolved counts as a link and is not descended into.
            return true;
        } catch (NoSuchElementException e) {
            return true;
        }
    }

    /**
     * Creates the instance on first use, which also starts the first trim thread.
     */
    public static IFilesystemCache getInstance()
    {
        if(instance == null)
            instance = new CLSTileWriter();
        return instance;
    }

    public class CutCacheThread extends Thread {

        /**
         * Runs on the trim thread after the scan and deletions, when set.
         */
        public Action<Void> completeAction;

        @Override
        public void run() {
            // The scan recounts from zero by summing every file under TILE_PATH_BASE, then
            // deletes the least recently written files until the cache fits the configured size.
            final List<File> files = new ArrayList<File>();
            synchronized (CLSTileWriter.class) {
                mUsedCacheSpace = 0;
                calculateDirectorySize(TILE_PATH_BASE, files);
            }
            // The sort is ascending by last-modified time, so the oldest files are deleted first.
            // Deletion stops once the counter is at or below the limit, and a file that fails to
            // delete does not lower the counter.
            if (mUsedCacheSpace > getTileMaxCacheSizeBytes()) {
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                });
                for (final File file : files) {
                    if (mUsedCacheSpace <= getTileMaxCacheSizeBytes()) {
                        break;
                    }
                    final long length = file.length();
                    if (file.delete()) {
                        synchronized (CLSTileWriter.class) {
                            mUsedCacheSpace -= length;
                        }
                    }
                }
            }

            final Action<Void> action = completeAction;
            if (action != null) {
                action.execute(null);
            }
        }
    }

}
