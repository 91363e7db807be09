/*
 * Watches a fixed list of content items and tells a listener when all of them have reached a
 * minimum ready state, and again when that stops being true. Each item is sorted into a ready set
 * or a pending set by comparing the ordinal of its ready state with the threshold's ordinal. The
 * handler registers itself with every item's lifecycle delegate, so later state changes arrive
 * through onDispatch. After each change, updateContentShown compares the pending set with the last
 * reported state and fires onShowContent or onHideContent only on a transition. setEnabled
 * detaches and re-attaches the handler, clearing and then rebuilding both sets.
 */
package ua.raldaria.isadandroid.content;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.overlays.IOverlayView;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

public class ContentReadyHandler implements Signal.Handler<IContent> {
    private final ThreadUtils _threadUtils;
    
    private final Object _key;
    
    // Minimum ready state a content item must reach to be counted as ready
    private final IContentLifecycle.ReadyState _readyState;
    
    /**
     * Cached ordinal of the threshold. A state counts as ready when its ordinal is equal or
     * greater, so the check depends on the enum's declaration order; with a threshold ordinal of
     * 2, an item at ordinal 1 is pending and one at ordinal 2 or 3 is ready.
     */
    private final int _readyStateOrdinal;
    
    /**
     * Kept by reference and walked again by setEnabled, so items added to the list later are only
     * sorted and registered when the handler is re-enabled.
     */
    private final List<IContent> _contentList;
    private final Set<IContent> _pendingContent = new HashSet<IContent>();
    private final Set<IContent> _readyContent = new HashSet<IContent>();

    private boolean _enabled = true;
    /**
     * Last state reported to the listener; it starts false, so a first updateContentShown with
     * nothing pending reports show.
     */
    private boolean _contentShown = false;
    
    public ContentReadyHandler(
        Object key, List<IContent> contentList,
        ContentReadyListener listener, IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils
    ) {
        _threadUtils = threadUtils;
        _key = key;
        // The listener must be assigned before updateContentShown runs at the end of the
        // constructor, because that method may call it.
        _listener = listener;
        _contentList = contentList;
        
        _readyState = readyState;
        _readyStateOrdinal = _readyState.ordinal();
        
        // The constructor reads states and registers itself without the main-thread check that
        // onDispatch applies.
        for (IContent content : contentList) {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
            }
            else {
                _pendingContent.add(content);
            }
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        
        // An empty list leaves the pending set empty, so the constructor reports show immediately.
        updateContentShown();
    }
    
    public void setEnabled(boolean enabled) {
        if (_enabled != enabled) {
            _enabled = enabled;
            for (IContent content : _contentList) {
                if (_enabled) {
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    }
                    else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                }
                else {
                    // Disabling unregisters from every item and empties both sets without telling
                    // the listener. _contentShown keeps its last value, so re-enabling fires only
                    // if the recomputed state differs from it.
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            if (_enabled) {
                updateContentShown();
            }
        }
    }
    
    @Override public void onDispatch(final IContent data) {
    
        // Dispatches from other threads are reposted to the UI thread and handled there, so
        // onDispatch only changes the sets and _contentShown on the main thread.
        if (! _threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(
                new Runnable() {
                    @Override public void run() {
                        onDispatch(data);
                    }
                }
            );
            return;
        }
        
        // Dispatches that arrive while disabled are ignored, including reposted ones that were
        // queued before setEnabled(false) ran.
        if (_enabled) {
            IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();
            // The item's current state is read from its delegate, and the item may move either
            // way: one that drops below the threshold goes back to pending and can trigger a hide.
            if (readyState.ordinal() >= _readyStateOrdinal) {
                _readyContent.add(data);
                _pendingContent.remove(data);
            }
            else {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }
            
            DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(),
                (data instanceof IOverlayView) ? ((IOverlayView)data).getData().id : null
            );
            
            updateContentShown();
        }
    }
    
    private void updateContentShown() {
        // With three items, two ready and one pending, nothing fires. When the last item reaches
        // the threshold the pending set empties and onShowContent is called once; if any item then
        // drops back, onHideContent is called once.
        if (_pendingContent.isEmpty()) {
            if (! _contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        }
        else {
            if (_contentShown) {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }
    
    public interface ContentReadyListener {
        public void onShowContent(Object key);
        public void onHideContent(Object key);
    }
    
    /**
     * Receives the show and hide calls, always with the key given to the constructor.
     */
    private final ContentReadyListener _listener;
}
