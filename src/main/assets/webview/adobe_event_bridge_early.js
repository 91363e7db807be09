// Injected when a page starts loading: reports each touch event, after the page's own handlers,
// to the native view (_dps_webview_bridge.jsEvent) so it can hand gestures the page did not use
// to the folio. Arguments: type, whether the touched element can scroll horizontally (1/0) and
// vertically (1/0), the move's horizontal and vertical distance, whether the page consumed it.
(function () {
    if (window._dpsEvents || !window._dps_webview_bridge) return;
    var bridge = window._dps_webview_bridge, last = null;
    var events = window._dpsEvents = { isApi15: false };

    function canScroll(el, horizontal) {
        for (; el && el.nodeType === 1; el = el.parentNode) {
            var overflow = window.getComputedStyle(el)[horizontal ? 'overflowX' : 'overflowY'];
            if ((overflow === 'auto' || overflow === 'scroll') &&
                    (horizontal ? el.scrollWidth > el.clientWidth : el.scrollHeight > el.clientHeight))
                return 1;
        }
        return 0;
    }

    function report(e) {
        var t = e.touches.length ? e.touches[0] : e.changedTouches[0], dx = 0, dy = 0;
        if (t && last && e.type === 'touchmove') {
            dx = Math.round(Math.abs(t.screenX - last.x));
            dy = Math.round(Math.abs(t.screenY - last.y));
        }
        if (t) last = { x: t.screenX, y: t.screenY };
        var x = canScroll(e.target, true), y = canScroll(e.target, false);
        if (events.isApi15 && e.type === 'touchmove' && !e.defaultPrevented && !bridge.api15CanScroll(x, y, dx, dy))
            e.preventDefault();
        bridge.jsEvent(e.type, x, y, dx, dy, e.defaultPrevented);
    }

    ['touchstart', 'touchmove', 'touchend', 'touchcancel'].forEach(function (type) {
        window.addEventListener(type, report, false);
    });
})();
