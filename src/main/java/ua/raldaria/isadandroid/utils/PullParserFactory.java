/*
 * Lazily created holder, shared across the process, of an XmlPullParserFactory that hands out new
 * pull parsers. getInstance is synchronized, so only one instance is created even under concurrent
 * first calls. buildParser prefers Android's Xml.newPullParser and uses the factory when that call
 * does not yield a parser. XmlPullParserException from creating the factory or a parser is
 * rethrown as an unchecked RuntimeException.
 */
package ua.raldaria.isadandroid.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory{
    private XmlPullParserFactory _factory = null;
    private static PullParserFactory _instance = null;

    private PullParserFactory(){
        try {
            _factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized static PullParserFactory getInstance(){
        if(_instance == null){
            _instance = new PullParserFactory();
        }

        return _instance;
    }

    public XmlPullParser buildParser(){
        XmlPullParser parser = null;
        try {
            try {
                parser = Xml.newPullParser();
            } catch (AssertionError ae) {} // If Xml.newPullParser() fails to return a valid parser,
                                           // we failover to _factory.newPullParser() below.
            return parser != null ? parser : _factory.newPullParser();
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }
}
