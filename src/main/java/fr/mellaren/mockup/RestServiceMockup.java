/*
 * Answers each REST request from fixed data built in memory, without any network call. Position
 * requests return the same twelve positions spread over four mobiles. Mobile requests build lists
 * whose ids match the server ids of DaoMobilesMockup, and authentication always succeeds.
 * Credentials, dates and most filters are ignored, and the RestTemplate is only stored and
 * returned.
 */
package fr.mellaren.mockup;

import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.ws.rest.model.MobileWS;
import fr.mellaren.ws.rest.model.PositionWS;
import fr.mellaren.ws.rest.service.AuthenticationRestResponse;
import fr.mellaren.ws.rest.service.ICLSRestService;
import fr.mellaren.ws.rest.service.MobileWSRestResponse;
import fr.mellaren.ws.rest.service.PositionWSRestResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RestServiceMockup implements ICLSRestService
{
    @Override
    public PositionWSRestResponse getPositions(String customerId, String login,
            String password, String mobileIds, int range, String begin, String end)
    {
        // All arguments are ignored; the list is rebuilt on each call, so callers get fresh
        // objects, and the timestamp string never changes.
        List<PositionWS> list = initNominalData();
        PositionWSRestResponse out = new PositionWSRestResponse();
        out.setData(list);
        out.setTimestamp("2013-08-31_12:12:12.00");
        return out;
    }

    @Override
    public PositionWSRestResponse getPositions(String customerId, String login,
            String password, String mobileIds, int range, String begin, String end, String imo)
    {
        List<PositionWS> list = initNominalData();
        PositionWSRestResponse out = new PositionWSRestResponse();
        out.setData(list);
        out.setTimestamp("2013-08-31_12:12:12.00");
        return out;
    }

    @Override
    public PositionWSRestResponse getPositionsWithNature(String customerId,
            String login, String password, String mobileIds, int depth,
            String begin, String end, String nature) throws RestClientException
    {
        // Nature-filtered requests get null rather than an empty response, in both overloads.
        return null;
    }

    @Override
    public PositionWSRestResponse getPositionsWithNature(String customerId,
            String login, String password, String mobileIds, int depth,
            String begin, String end, String nature, String imo)
            throws RestClientException
    {
        return null;
    }

    @Override
    public MobileWSRestResponse getMobilesById(String customerId,
            String login, String password, String mobileIds, String imo)
    {
        List<MobileWS> list = createFourMobilesList();
        List<MobileWS> newList = new ArrayList<MobileWS>();
        // Splits on commas without trimming, so "identifiantMobile1, identifiantMobile3" matches
        // only the first id; a null mobileIds throws NullPointerException.
        String[] mobList = mobileIds.split(",");
        // Results follow the built list's order, not the request's, and an id repeated in the
        // request adds that mobile twice. For "identifiantMobile4,identifiantMobile2" the result
        // is mobile 2, then mobile 4.
        for (MobileWS mWS : list)
        {
            for (String s : mobList)
            {
                if (s.equals(mWS.getId()))
                {
                    newList.add(mWS);
                }
            }

        }
        MobileWSRestResponse out = new MobileWSRestResponse();
        out.setData(newList);
        out.setTimestamp("2013-08-31_12:12:12.00");
        return out;
    }

    @Override
    public MobileWSRestResponse getAllChangedMobilesSince(String customerId,
            String login, String password, String map, String begin)
    {
        List<MobileWS> list;
        // Only the exact customer id "Test1" gets mobiles with MMSI and call sign filled. Any
        // other id gets mobiles with only id, name and IMO, and a null id throws
        // NullPointerException.
        if (customerId.equals("Test1"))
        {
            list = createFourMobilesList();
        }
        else
        {
            list = createThreeMobilesList();
        }
        MobileWSRestResponse out = new MobileWSRestResponse();
        out.setData(list);
        out.setTimestamp("2013-08-31_12:12:12.00");
        return out;
    }

    @Override
    public MobileWSRestResponse getAllChangedMobilesSince(String customerId,
            String login, String password, String map, String begin, String imo)
    {
        List<MobileWS> list;
        if (customerId.equals("Test1"))
        {
            list = createFourMobilesList();
        }
        else
        {
            list = createThreeMobilesList();
        }
        MobileWSRestResponse out = new MobileWSRestResponse();
        out.setData(list);
        out.setTimestamp("2013-08-31_12:12:12.00");
        return out;
    }

    @Override
    public ResponseEntity<AuthenticationRestResponse> authenticate(
            String clientId, String login, String password)
    {
        AuthenticationRestResponse result = new AuthenticationRestResponse();
        // Credentials are not checked: every call reports success with HTTP 200.
        result.success = true;
        return new ResponseEntity<AuthenticationRestResponse>(result, HttpStatus.OK);
    }

    /**
     * Builds four groups of three positions. Group n belongs to identifiantMobile n and sits at
     * one fixed coordinate pair, with ids counted from bases 1, 20, 30 and 40. Only the first
     * group has nature "Doppler"; the rest are "GPS".
     */
    private List<PositionWS> initNominalData()
    {
        List<PositionWS> results = new ArrayList<PositionWS>();
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < 3; i++)
        {
            cal.set(2010, 5, 1, 12 + (i), 0);
            PositionWS w = new PositionWS();
            w.setId("idPositionServer" + (i + 1));
            // Heading starts at the group's mobile number here and in the later groups, giving
            // 1-3, 2-4, 3-5 and 4-6, while speed is 0, 1, 2 in every group.
            w.setHeading(i + 1);
            w.setSpeed(i);
            w.setNature("Doppler");
            // Each position gets the build time in milliseconds, so all twelve carry nearly the
            // same date.
            w.setLocDateMillis(new Date().getTime());
            w.setLoc(new String[] {
                    "55.37911",
                    "-33.22266" });
            w.setMobileId("identifiantMobile1");
            results.add(w);

        }
        for (int i = 0; i < 3; i++)
        {
            cal.set(2010, 5, 1, 12 + (i), 0);
            Date d1 = new Date();
            DataFormaterHelper.formatDateByPattern(d1, "yyyy-MM-dd_hh:mm:ss");
            PositionWS w = new PositionWS();
            w.setId("idPositionServer" + (20 + i));
            w.setLocDateMillis(new Date().getTime());
            w.setLoc(new String[] {
                    "29.84064",
                    "44.47266" });
            w.setHeading(i + 2);
            w.setSpeed(i);
            w.setMobileId("identifiantMobile2");
            w.setNature("GPS");
            results.add(w);
        }

        for (int i = 0; i < 3; i++)
        {
            cal.set(2010, 5, 1, 12 + (i), 0);
            Date d1 = new Date();
            DataFormaterHelper.formatDateByPattern(d1, "yyyy-MM-dd_hh:mm:ss");
            PositionWS w = new PositionWS();
            w.setId("idPositionServer" + (30 + i));
            w.setLocDateMillis(new Date().getTime());
            w.setLoc(new String[] {
                    "-3.86452",
                    "23.73047" });
            w.setHeading(i + 3);
            w.setSpeed(i);
            w.setMobileId("identifiantMobile3");
            w.setNature("GPS");
            results.add(w);
        }

        for (int i = 0; i < 3; i++)
        {
            cal.set(2010, 5, 1, 12 + (i), 0);
            Date d1 = new Date();
            DataFormaterHelper.formatDateByPattern(d1, "yyyy-MM-dd_hh:mm:ss");
            PositionWS w = new PositionWS();
            w.setId("idPositionServer" + (40 + i));
            w.setLocDateMillis(new Date().getTime());
            w.setLoc(new String[] {
                    "40.79385",
                    "-3.12012" });
            w.setHeading(i + 4);
            w.setSpeed(i);
            w.setMobileId("identifiantMobile4");
            w.setNature("GPS");
            results.add(w);
        }
        return results;
    }

    /**
     * Mobiles built here carry only id, name and IMO, unlike createFourMobilesList, which also
     * fills MMSI and call sign.
     */
    private List<MobileWS> createThreeMobilesList()
    {
        List<MobileWS> list = new ArrayList<MobileWS>();
        for (int i = 0; i < 4; i++)
        {
            MobileWS m = new MobileWS();
            m.setId("identifiantMobile" + (i + 1));
            m.setName("mobile" + (i + 1));
            m.setImo("imo" + (i + 1));
            list.add(m);
        }
        return list;
    }

    private List<MobileWS> createFourMobilesList()
    {
        List<MobileWS> list = new ArrayList<MobileWS>();
        for (int i = 0; i < 4; i++)
        {
            MobileWS m = new MobileWS();
            m.setId("identifiantMobile" + (i + 1));
            m.setName("mobile" + (i + 1));
            m.setImo("imo" + (i + 1));
            m.setMmsi("mmsi" + (i + 1));
            m.setCallSign("callsign" + (i + 1));
            list.add(m);
        }
        return list;
    }

	@Override
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	@Override
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Returned as is by getRestTemplate; null until setRestTemplate is called.
	 */
	private RestTemplate restTemplate;

	/**
	 * The root URL is discarded, since no request is ever sent.
	 */
	@Override
	public void setRootUrl(String url) {
	}
}
