package ua.raldaria.isadandroid.configuration;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ua.raldaria.isadandroid.configuration.exceptions.ConfigParserException;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.HttpUtils;

/**
 * This class collaborates with services that publish configuration data about the
 * context in which the host application currently operates. These services are
 * the ones that provide base URL's for other services -- essentially, basic XML
 * endpoints.
 */
@Singleton
class ConfigService {

    /**
     * Set only after a successful parse and never reset to false. A 304 or any failure leaves it
     * unchanged.
     */
    private boolean _hasRetrievedEndpoints = false;
    private ConfigXmlParser _configParser;
    private HttpUtils _httpUtils;

    @Inject
    public ConfigService(ConfigXmlParser configParser, HttpUtils httpUtils) {
        _configParser = configParser;
        _httpUtils = httpUtils;
    }

    /**
     * Base URLs for the necessary data services for the viewer role.
     *
     * @param baseUrl Scheme and authority portions of the URI to make a request of.
     * @param appName The identifier (subpath) of the application, as seen by ConfigService.
     * @param integratorId { optional } The app integrator id.
     * @param ifModifiedSince { optional } String representing an RFC 1123-formatted
     * date. If the server has not modified this content since the specified date,
     * the returned response carries no endpoints.
     * @return A tuple containing the modified date and the actual set of endpoints.
     */
    public ViewerRoleResponse getViewerRoleEndpoints(String baseUrl, String appName,
            String integratorId, String ifModifiedSince) {
        HttpURLConnection connection = null;
        // Returned on every path. After a failure, a 304 or another status it holds a null date
        // and an empty endpoint map.
        ViewerRoleResponse response = new ViewerRoleResponse();

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("role", "viewer"));
        if (!Strings.isNullOrEmpty(integratorId)) {
            queryParams.add(new BasicNameValuePair("integratorId", integratorId));
        }

        try {
            // Example: base "base" and app "app" give "base/1/accounts/app". A null or empty app
            // name gives just "base/1".
            String requestUrl = baseUrl + "/1";

            if (!Strings.isNullOrEmpty(appName)) {
                requestUrl += "/accounts/" + appName;
            }

            connection = _httpUtils.createConnection(requestUrl, queryParams);

            // If no connection is created, nothing is sent and the empty response is returned.
            if (connection != null) {
                connection.setReadTimeout(5000);

                if (!Strings.isNullOrEmpty(ifModifiedSince)) {
                    connection.setRequestProperty("If-Modified-Since", ifModifiedSince);
                }
                connection.connect();

                int httpCode = connection.getResponseCode();
                // Only a successful status reads Last-Modified, parses the body and sets the flag.
                // Statuses other than 304 are dropped without logging.
                if (HttpUtils.isHttpSuccessful(httpCode)) {
                    response.lastModifiedDate = connection.getHeaderField("Last-Modified");
                    response.endpoints = _configParser.parseViewerRoles(connection.getInputStream());
                    _hasRetrievedEndpoints = true;
                } else if (HttpStatus.SC_NOT_MODIFIED == httpCode) {
                    DpsLog.i(DpsLogCategory.CONFIG, "Successfully communicated with Config Service, but data has not changed since we last checked.");
                }
            }
        } catch (IOException e) {
            // I/O and parse failures are logged, not thrown, so the caller always gets a response
            // object.
            DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
        } catch (ConfigParserException e) {
            DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
        } finally {
            // Runs on every path, including after exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Did we have a successful retrieval of the Config Service endpoints?
     *
     * @return true if so, else false
     */
    public boolean hasRetrievedEndpoints() {
        return _hasRetrievedEndpoints;
    }

    /**
     * Tuple class for returning multiple values.
     */
    class ViewerRoleResponse {
        String lastModifiedDate;
        Map<String, String> endpoints;

        ViewerRoleResponse() {
            lastModifiedDate = null;
            // Starts as an empty map, not null, so callers can read it after any failure.
            endpoints = new HashMap<String, String>(0);
        }
    }
}
