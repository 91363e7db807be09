/*
 * Turns the XML body of a config-service response into one flat name-to-value map.
 * parseViewerRoles requires a root result element and hands each apis child to parseApis and each
 * endpoints child to parseEndpoints. It merges their maps, so a key produced later overwrites an
 * earlier one. parseApis picks a single api element by version and uses parseApi to build its
 * sign-in URL. Each helper expects the parser on its own start tag and must return with that
 * element consumed; unknown elements are logged and passed over with skipTag.
 */
package ua.raldaria.isadandroid.configuration;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ua.raldaria.isadandroid.configuration.exceptions.ConfigParserException;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.BaseXmlParser;
import ua.raldaria.isadandroid.utils.UriUtils;

/**
 * Parses the XML configuration endpoints requested from ConfigService.
 */
@Singleton
class ConfigXmlParser extends BaseXmlParser {
    /**
     * Inclusive range of api version attributes that parseApis accepts: 1 and 2 qualify, while 0
     * and 3 do not.
     */
    private int _minimumSupportedApiVersion = 1;
    private int _maximumSupportedApiVersion = 2;

    @Inject
    public ConfigXmlParser() {
    }

    /**
     * Parses the set of viewer role endpoints from a supplied InputStream.
     *
     * @param inputStream The InputStream to read the XML from.
     * @return A map of <name, value> tuples representing the viewer role endpoints.
     */
    public Map<String, String> parseViewerRoles(InputStream inputStream) throws ConfigParserException {
        Map<String, String> endpoints = new HashMap<String, String>();

        try {
            XmlPullParser parser = createParser(inputStream);
            // Moves to the first element; require throws XmlPullParserException, wrapped below,
            // unless that element is a start tag named result.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "result");

            // Each child is consumed by its handler, so the first END_TAG that next() returns here
            // is the one closing result, which ends the loop.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if (name.equals("apis")) {
                    endpoints.putAll(parseApis(parser));
                } else if (name.equals("endpoints")) {
                    endpoints.putAll(parseEndpoints(parser));
                } else {
                    DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", name);
                    skipTag(parser);
                }
            }


        } catch (IOException e) {
            // Both parser failures surface as ConfigParserException, the only checked exception
            // this method declares.
            throw new ConfigParserException(e);
        } catch (XmlPullParserException e) {
            throw new ConfigParserException(e);
        } finally {
            // The stream is closed on every path, including success, so the caller must not read
            // from it afterwards.
            if (inputStream != null) {
                // failures while closing are ignored
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        return endpoints;
    }

    /**
     * Parses the viewer role endpoints from the parser.
     *
     * @param parser The XML parser to pull data from.
     * @return A map of <name,value> tuples representing the viewer role endpoints.
     */
    private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> endpoints = new HashMap<String, String>();

        parser.require(XmlPullParser.START_TAG, null, "endpoints");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Each child element becomes a key named after its tag; a repeated tag keeps the last
            // text read.
            endpoints.put(parser.getName(), readXmlTextNoFail(parser));
        }

        return endpoints;
    }

    private Map<String, String> parseApis(XmlPullParser parser)
            throws XmlPullParserException, IOException, ConfigParserException {
        Map<String, String> apis = new HashMap<String, String>();
        parser.require(XmlPullParser.START_TAG, null, "apis");

        String serviceAuthUrl = null;
        // Highest accepted version so far; starting at 0 lets the first api in the supported range
        // win.
        int maxVersion = 0;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("api")) {
                String strVersion = parser.getAttributeValue(null, "version");
                // A missing or non-numeric version attribute leaves -1, which falls below the
                // minimum and is skipped; parseInt throws NumberFormatException for null as well.
                int version = -1;
                try {
                    version = Integer.parseInt(strVersion);
                } catch (NumberFormatException nfe) {
                    DpsLog.w(DpsLogCategory.CONFIG, "Unable to interpret API version of: %s", strVersion);
                }

                if (_minimumSupportedApiVersion > version) {
                    DpsLog.w(DpsLogCategory.CONFIG, "Received unsupported API version of: %s", strVersion);
                    skipTag(parser);
                } else if (version > maxVersion && version <= _maximumSupportedApiVersion) {
                    serviceAuthUrl = parseApi(parser);
                    maxVersion = version;
                } else {
                    skipTag(parser);
                }
            } else {
                DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", name);
                skipTag(parser);
            }
        }

        // Both keys are written only together with a non-empty URL, so external_signin_version
        // never appears without external_signin.
        if (!Strings.isNullOrEmpty(serviceAuthUrl)) {
            apis.put("external_signin", serviceAuthUrl);
            apis.put("external_signin_version", Integer.toString(maxVersion));
        } else {
            DpsLog.e(DpsLogCategory.CONFIG, "Parsed apis element but was unable to retrieve a serviceAuthUrl.");
        }

        return apis;
    }

    /**
     * Returns serviceAuthURL when it is non-empty. Otherwise it returns host joined with path,
     * where path defaults to empty. With neither value set, it returns the serviceAuthURL text as
     * read, null or empty.
     */
    private static String parseApi(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "api");
        String host = null, path = null, serviceAuthUrl = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("serviceHost")) {
                host = readXmlTextNoFail(parser);
            } else if (name.equals("servicePath")) {
                path = readXmlTextNoFail(parser);
            } else if (name.equals("serviceAuthURL")) {
                serviceAuthUrl = readXmlTextNoFail(parser);
            } else {
                DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", name);
                skipTag(parser);
            }
        }

        if (Strings.isNullOrEmpty(serviceAuthUrl)
                && !Strings.isNullOrEmpty(host)) {
            if (Strings.isNullOrEmpty(path)) {
                path = "";
            }
            serviceAuthUrl = UriUtils.combinePathParts(host, path);
        }

        return serviceAuthUrl;
    }
}
