// Injected when a page has loaded: links that target another window open through the native
// side (_dps_webview_bridge.openInNewWindow).
(function () {
    if (!window._dps_webview_bridge) return;
    var links = document.getElementsByTagName('a');
    for (var i = 0; i < links.length; ++i) {
        var target = links[i].getAttribute('target');
        if (target && target !== '_self' && target !== '_parent' && target !== '_top') {
            links[i].addEventListener('click', function (e) {
                e.preventDefault();
                window._dps_webview_bridge.openInNewWindow(this.href);
            }, false);
        }
    }
})();
