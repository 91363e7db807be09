package ua.raldaria.isadandroid.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.utils.BaseXmlParser;

/**
 * Reads the bundled application settings resource into a flat map. Keys are slash-joined element
 * paths under <Android>; for example <Android><A><B>x</B></A></Android> gives "A/B" -> "x".
 */
@Singleton
class LocalSettingsReader {

    private Context _context;

    @Inject
    public LocalSettingsReader(Context context) {
        _context = context;
    }

    /**
     * Parses again on each call and returns a new map. A missing resource or a parse error is
     * logged, and an empty or partial map is returned instead of throwing.
     */
    public Map<String, Object> getSettings() {
        Map<String, Object> settings = new HashMap<String, Object>();

        try {
            Resources appResources = _context.getResources();
            InputStream settingsXmlStream = appResources.openRawResource(R.raw.application_settings);
            // The parser closes the stream in its finally block.
            AppSettingsXmlParser.parseAppSettingsXml(settingsXmlStream, settings);
        } catch (Resources.NotFoundException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
        } catch (XmlPullParserException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
        }

        return settings;
    }

    private static class AppSettingsXmlParser extends BaseXmlParser {
        /**
         * When the application's settings define supported renditions, what key is the
         * returned collection placed under in the output map?
         */
        private static final String SUPPORTED_RENDITIONS_KEY = "SupportedRenditions";
        /**
         * When the application's settings define marketplaces which it supports, what key
         * is the single-value property placed under in the output map?
         */
        private static final String SUPPORTED_MARKETPLACE_KEY = "Marketplace";
        private static final String TARGETDIMENSION_SHORTEDGE_ATTRIBUTE_KEY = "ShortEdge";
        private static final String TARGETDIMENSION_LONGEDGE_ATTRIBUTE_KEY = "LongEdge";

        /**
         * Attempt to read the application settings XML file, interpreting properties into
         * a map of name/value pairs. Each node with a blank text value is recursed into,
         * with its name added to the key prefix.
         * @param inputStream the stream object to read the XML document from.
         * @param output the output map location to place property names into.
         * @throws IOException passed up from the XmlPullParser
         * @throws XmlPullParserException passed up from the XmlPullParser, also, if an error occurs
         * while reading from the input stream.
         */
        public static void parseAppSettingsXml(InputStream inputStream,
                Map<String, Object> output) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = createParser(inputStream);
                // Positions the parser on the root element before the loop.
                parser.nextTag();

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        eventType = parser.next();
                        continue;
                    }
                    String tagName = parser.getName();

                    // Not skipped, so the next call descends into its children. The loop then
                    // stops at </Settings>, because each child is consumed through its end tag.
                    if ("Settings".equals(tagName)) {
                        // root element: continue with its children
                    } else if ("Android".equals(tagName)) {
                        processAndroidTag(parser, output);
                    } else {
                        skipTag(parser);
                    }

                    eventType = parser.next();
                }
            } finally {
                if (inputStream != null) {
                    // failures while closing are ignored
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Android is a complex property element by itself.
         * @param parser the parser currently stopped on the Android tag.
         * @param output the output map location to place property names into.
         * @throws IOException passed up from the XmlPullParser
         * @throws XmlPullParserException passed up from the XmlPullParser, also, if an error occurs
         * while reading from the input stream.
         */
        private static void processAndroidTag(XmlPullParser parser, Map<String, Object> output)
                throws XmlPullParserException,
                IOException {
            String prefix = "";

            // Moves past <Android> so the scan starts among its children and stops at </Android>.
            parser.next();
            processSubTag(parser, output, prefix);
        }

        /**
         * Leaves the parser on the parent's end tag; the caller's next() moves past it. Each
         * nesting level adds "tagName/" to the prefix.
         */
        private static void processSubTag(XmlPullParser parser, Map<String, Object> output,
                String prefix) throws XmlPullParserException, IOException {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    eventType = parser.next();
                    continue;
                }
                String tagName = parser.getName();

                // Kind of an ugly catch-all, but its better than a bunch of
                // if checks or order-dependent parsing for where we expect
                // to find <Rendition> elements.
                if (prefix.startsWith("SupportedRenditions") && tagName.equals("Rendition")) {
                    // Attributes can be read only while the parser is on the start tag, so this
                    // must run before the text is read.
                    processRenditionTag(parser, output);
                }
                String content = readXmlTextNoFail(parser).trim();
                // Under a Marketplace path, the tag name itself is the value stored. If several
                // match, the last one wins.
                if (prefix.startsWith("Marketplace")) {
                    // the marketplace's tag name is stored as the value
                    if (tagName.equals("GooglePlay")
                            || tagName.equals("Amazon")
                            || tagName.equals("Samsung")) {
                        output.put(SUPPORTED_MARKETPLACE_KEY, tagName);
                    }
                }
                // Text is stored as a String under the full path; for example prefix "A/" and tag
                // "B" give "A/B". Empty text is treated as a nested element.
                if (!Strings.isNullOrEmpty(content)) {
                    output.put(prefix + tagName, content);
                } else {
                    processSubTag(parser, output, prefix + tagName + "/");
                }

                eventType = parser.next();
            }
        }

        private static void processRenditionTag(XmlPullParser parser, Map<String, Object> output) {
            String shortEdge = parser.getAttributeValue(null, TARGETDIMENSION_SHORTEDGE_ATTRIBUTE_KEY);
            String longEdge = parser.getAttributeValue(null, TARGETDIMENSION_LONGEDGE_ATTRIBUTE_KEY);

            // A Rendition missing either attribute, or with a non-integer value, is ignored
            // without logging.
            if (shortEdge == null || longEdge == null) {
                return;
            }

            Integer parsedShortEdge = Ints.tryParse(shortEdge);
            Integer parsedLongEdge = Ints.tryParse(longEdge);

            if (parsedShortEdge == null
                    || parsedLongEdge == null) {
                return;
            }

            @SuppressWarnings("unchecked")
            Collection<TargetDimension> dims = (Collection<TargetDimension>)output.get(SUPPORTED_RENDITIONS_KEY);
            if (dims == null) {
                dims = new ArrayList<TargetDimension>();
                output.put(SUPPORTED_RENDITIONS_KEY, dims);
            }

            try {
                // The long edge comes first. For example, ShortEdge="768" LongEdge="1024" gives
                // TargetDimension(1024, 768). Dimensions the constructor rejects are logged and
                // dropped.
                dims.add(new TargetDimension(parsedLongEdge, parsedShortEdge));
            } catch (IllegalArgumentException e) {
                DpsLog.e(DpsLogCategory.SETTINGS, e);
            }
        }

    }
}
