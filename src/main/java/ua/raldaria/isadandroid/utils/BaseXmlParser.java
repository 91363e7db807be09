package ua.raldaria.isadandroid.utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers shared by the pull parsers of the application's XML formats.
 */
public abstract class BaseXmlParser {

    /**
     * A parser without namespace processing, reading the stream in the encoding it declares.
     */
    public static XmlPullParser createParser(InputStream inputStream) throws XmlPullParserException {
        XmlPullParser parser = PullParserFactory.getInstance().buildParser();
        // With namespaces off, names are reported as written, prefix included.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take it from the document.
        parser.setInput(inputStream, null);
        return parser;
    }

    /**
     * Reads the text of the element the parser is on. With text, the parser is left on the
     * element's end tag; an empty element gives "" and leaves it there too; an element holding
     * elements gives "" (or the whitespace before them) and leaves it on its first child's start tag.
     */
    public static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = "";
        // next() rather than nextText(), so an element holding elements returns "" instead of
        // throwing.
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        return text;
    }

    /**
     * Skips the element the parser is on with all it holds, leaving the parser on its end tag.
     */
    public static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("skipTag() must start on a start tag");
        }
        // Depth 1 is the element itself. The loop ends on its matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }
}
