package org.osmdroid.tileprovider.modules;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import fr.mellaren.mobility.myclsdroiddata.common.utils.HttpFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.util.StreamUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads tiles over HTTP from the URL the online tile source builds, saves each one through the
 * filesystem cache and returns its drawable. Any failure returns null, so the tile keeps showing
 * as loading. With unsecure SSL, HTTPS servers are accepted whatever their certificate and host
 * name.
 */
public class CLSMapTileDownloader extends MapTileModuleProviderBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(CLSMapTileDownloader.class.getSimpleName());

    private final IFilesystemCache mFilesystemCache;
    private final INetworkAvailablityCheck mNetworkAvailablityCheck;
    /** Shared by the download threads; the default connection pool is thread safe. */
    private final HttpClient mHttpClient;

    /** Null when the source is not an online one, which turns the downloader off. */
    private OnlineTileSourceBase mTileSource;

    public CLSMapTileDownloader(final ITileSource pTileSource, final IFilesystemCache pFilesystemCache,
                                final INetworkAvailablityCheck pNetworkAvailablityCheck, final boolean unsecureSsl) {
        super(NUMBER_OF_TILE_DOWNLOAD_THREADS, TILE_DOWNLOAD_MAXIMUM_QUEUE_SIZE);

        mFilesystemCache = pFilesystemCache;
        mNetworkAvailablityCheck = pNetworkAvailablityCheck;
        mHttpClient = unsecureSsl ? createUnsecureHttpClient() : HttpFactory.createHttpClient();
        setTileSource(pTileSource);
    }

    /**
     * A client that trusts every certificate and skips the host name check. If the SSL context
     * cannot be built, the default client is returned instead.
     */
    private static HttpClient createUnsecureHttpClient() {
        try {
            final SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(TrustAllStrategy.INSTANCE).build();
            return HttpClients.custom()
                    .setSSLContext(sslContext)
                    .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
                    .build();
        } catch (final GeneralSecurityException e) {
            LOGGER.error("Cannot build the unsecure SSL context, the default client is used", e);
            return HttpFactory.createHttpClient();
        }
    }

    @Override
    public boolean getUsesDataConnection() {
        return true;
    }

    @Override
    protected String getName() {
        return "CLS Online Tile Download Provider";
    }

    @Override
    protected String getThreadGroupName() {
        return "clsdownloader";
    }

    @Override
    protected Runnable getTileLoader() {
        return new TileLoader();
    }

    @Override
    public int getMinimumZoomLevel() {
        return mTileSource != null ? mTileSource.getMinimumZoomLevel() : MINIMUM_ZOOMLEVEL;
    }

    @Override
    public int getMaximumZoomLevel() {
        return mTileSource != null ? mTileSource.getMaximumZoomLevel() : MAXIMUM_ZOOMLEVEL;
    }

    @Override
    public void setTileSource(final ITileSource pTileSource) {
        // Only online sources know a tile URL.
        if (pTileSource instanceof OnlineTileSourceBase) {
            mTileSource = (OnlineTileSourceBase) pTileSource;
        } else {
            mTileSource = null;
        }
    }

    private class TileLoader extends MapTileModuleProviderBase.TileLoader {

        @Override
        protected Drawable loadTile(final MapTileRequestState pState) {
            // The field is read once, so a source change during the download does not mix two
            // sources.
            final OnlineTileSourceBase tileSource = mTileSource;
            if (tileSource == null) {
                return null;
            }
            if (mNetworkAvailablityCheck != null && !mNetworkAvailablityCheck.getNetworkAvailable()) {
                return null;
            }

            final MapTile tile = pState.getMapTile();
            InputStream in = null;
            try {
                final String tileURLString = tileSource.getTileURLString(tile);
                if (TextUtils.isEmpty(tileURLString)) {
                    return null;
                }

                final HttpResponse response = mHttpClient.execute(new HttpGet(tileURLString));
                final HttpEntity entity = response.getEntity();
                if (response.getStatusLine().getStatusCode() != 200) {
                    LOGGER.warn("Problem downloading MapTile: " + tile + " HTTP response: " + response.getStatusLine());
                    // Reading the body to its end gives the connection back to the pool.
                    EntityUtils.consumeQuietly(entity);
                    return null;
                }
                if (entity == null) {
                    LOGGER.warn("No content downloading MapTile: " + tile);
                    return null;
                }

                // The body is kept in memory, so the same bytes are written to the cache and then
                // decoded.
                in = entity.getContent();
                final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                StreamUtils.copy(in, dataStream);
                final ByteArrayInputStream byteStream = new ByteArrayInputStream(dataStream.toByteArray());

                if (mFilesystemCache != null) {
                    mFilesystemCache.saveFile(tileSource, tile, byteStream);
                    // The cache closes the stream it read; a ByteArrayInputStream stays readable
                    // and reset goes back to its first byte.
                    byteStream.reset();
                }
                return tileSource.getDrawable(byteStream);
            } catch (final IOException e) {
                LOGGER.warn("IOException downloading MapTile: " + tile + " : " + e);
            } catch (final BitmapTileSourceBase.LowMemoryException e) {
                LOGGER.warn("LowMemoryException downloading MapTile: " + tile + " : " + e);
            } finally {
                StreamUtils.closeStream(in);
            }
            return null;
        }
    }
}
