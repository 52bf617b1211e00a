/*
 * Fetches a WMS GetCapabilities document on a background thread and parses it into a WMSObject.
 * Set the URL with setUrl before running the task. doInBackground checks connectivity, sends a GET
 * request and parses the response, and onPostExecute passes the result to the refresh handler. The
 * idle flag is false from onPreExecute until onPostExecute.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.os.AsyncTask;
import android.util.Log;

import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.HttpFactory;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.FileCopyUtils;
import org.xml.sax.InputSource;

public class WMSTask extends AsyncTask<Void, Void, WMSObject> {

    /**
     * Used when the response's Content-Type carries no charset.
     */
    private static final Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");
    private Action2<WMSObject, Boolean> refreshHandler;
    private String mBaseUrl;
    private static final String SERVICE_WMS_REQUEST_GET_CAPABILITIES = "?SERVICE=WMS&REQUEST=GetCapabilities";
    /**
     * True before the task runs and after it has finished; only onPreExecute sets it to false.
     */
    private boolean idle;
    private WMSObject mWmsObject;
    private Func<Void, Boolean> connectionTest;

    public WMSTask(Func<Void, Boolean> pConnectionTest) {
        setConnectionTest(pConnectionTest);
        idle = true;
    }

    @Override
    protected WMSObject doInBackground(Void... pParams) {
        ClientHttpRequestFactory lClientRequestFactory = HttpFactory.createRequestFactory();
        WMSObject lObject = null;
        // If the connection test fails, no request is made and the result is null.
        if (connectionTest.execute(null)) {
            try {
                // With no URL set, the URL constructor throws; the catch block below handles this
                // like any other failure.
                ClientHttpRequest lRequest = lClientRequestFactory.createRequest(new URL(mBaseUrl).toURI(),HttpMethod.GET);
                ClientHttpResponse lResponse = lRequest.execute();
                try {
                    InputStream is = lResponse.getBody();
                    InputSource lInputSource = new InputSource(is);
                    //extract encoding
                    Charset lFoundCharSet = this.getContentTypeCharset(lResponse.getHeaders().getContentType());
                    // The charset comes from the HTTP header, so the XML reader decodes the bytes
                    // with the server's declared encoding.
                    lInputSource.setEncoding(lFoundCharSet.displayName());
                    WMSContentParser rss = new WMSContentParser(lInputSource);
                    lObject = rss.parse();
                } finally {
                    // The response is closed even when parsing throws, after the parser has
                    // finished reading the body stream.
                    lResponse.close();
                }
            } catch (Exception e) {
                // Any failure, whether network, URL or parse, shows the not-responding toast and
                // leaves the result null.
                String message = String.format(CLSApplication.getInstance()
                        .getApplicationContext()
                        .getString(R.string.msg_url_not_responding));
                CLSApplication.getInstance().showToast(message);
                android.util.Log.e(WMSTask.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return lObject;
    }

    /**
     * check if content type as charset informations, if not, return default charset
     * @param pMediaType : media type to analyze
     * @return charset found, or default charset
     */
    private Charset getContentTypeCharset(MediaType pMediaType){
        if(pMediaType != null && pMediaType.getCharSet() != null)
            return pMediaType.getCharSet();
        else
            return DEFAULT_CHARSET;
    }

    /**
     * Reads the whole stream and takes the text between the first quotes after "encoding=" in the
     * part before the first '>'. For example, <?xml version="1.0" encoding="UTF-8"?> gives UTF-8.
     * On any failure it returns an empty string.
     */
    private String getCharsetEncoding(InputStream pInputStream) {
        String lEncoding = "";
        try {
            String lContent = FileCopyUtils.copyToString(new InputStreamReader(pInputStream));
            String[] split = lContent.split(">");
            String string = split[0];
            Log.v("test", string);
            String[] split2 = string.split("encoding=");
            String s = split2[1];
            Log.v("test", s);
            split2 = s.split("\"");
            lEncoding = split2[1];
            Log.v("test", lEncoding);
        } catch (Exception e) {
            Log.v("test", e.getLocalizedMessage());
        }
        return lEncoding;
    }

    @Override
    protected void onPostExecute(WMSObject pWmsObject) {
        idle = true;
        // The result may be null; the handler receives it as it is, together with true.
        mWmsObject = pWmsObject;

        try {
            // Exceptions thrown by the handler are caught here, so a failing consumer shows a
            // toast instead of crashing the UI thread.
            if (refreshHandler != null)
                refreshHandler.execute(mWmsObject, true);
        } catch (Exception e) {
            String message = String.format(CLSApplication.getInstance()
                    .getApplicationContext()
                    .getString(R.string.msg_url_not_responding));
            CLSApplication.getInstance().showToast(message);
            Log.e("CLS Carto Mobile", "Error", e);
        }
    }

    @Override
    protected void onPreExecute() {
        idle = false;
        super.onPreExecute();
    }

    public void setRefreshHandler(Action2<WMSObject, Boolean> pRefreshHandler) {
        refreshHandler = pRefreshHandler;
    }

    public void setConnectionTest(Func<Void, Boolean> connectionTest) {
        this.connectionTest = connectionTest;
    }

    public boolean isIdle() {
        return idle;
    }

    public void setUrl(String pUrlString) {
        // A URL that already has a query string (such as a login) gets the request appended with &.
        mBaseUrl = pUrlString + (pUrlString.contains("?")
                ? SERVICE_WMS_REQUEST_GET_CAPABILITIES.replace('?', '&') : SERVICE_WMS_REQUEST_GET_CAPABILITIES);
    }

}
