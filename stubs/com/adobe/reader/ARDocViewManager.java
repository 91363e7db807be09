package com.adobe.reader;

/**
 * Stand-in for the native PDF library's document view manager, which cannot be had here; the
 * library never initializes (see JNIInitializer), so none is ever made.
 */
public class ARDocViewManager {
}
