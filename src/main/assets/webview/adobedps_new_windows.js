// Injected when a page has loaded: window.open opens its (absolute) URL through the native side.
(function () {
    if (!window._dps_webview_bridge) return;
    window.open = function (url) {
        var a = document.createElement('a');
        a.href = url;
        window._dps_webview_bridge.openInNewWindow(a.href);
        return null;
    };
})();
