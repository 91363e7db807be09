// Injected when a page has loaded; the native side replaces VALUE_FROM_JAVA__IS_API_15 with
// true on API level 15, where the page must stop the moves that the native side takes over.
(function (isApi15) {
    if (window._dpsEvents) window._dpsEvents.isApi15 = isApi15;
})(VALUE_FROM_JAVA__IS_API_15);
