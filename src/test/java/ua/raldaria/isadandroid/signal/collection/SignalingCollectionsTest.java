/*
 * Checks the Signal that SignalFactory creates, and the SignalingHashMap and SignalingArrayList
 * that report their changes through such signals. Each handler from handler() appends "name:data"
 * to the shared _log, so every test asserts on the text and order of the dispatches. The
 * collections' signals carry the changed values as a list, which is why the entries read like
 * "added:[A]".
 */
package ua.raldaria.isadandroid.signal.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * The signals that the library model dispatches its changes through.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalingCollectionsTest
{
    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * log.
     */
    private final List<String> _log = new ArrayList<>();

    private Signal.Handler<Object> handler(final String name)
    {
        return new Signal.Handler<Object>()
        {
            @Override
            public void onDispatch(Object data)
            {
                _log.add(name + ":" + data);
            }
        };
    }

    @Test
    public void addOnceHandlersRunOnceAndRemovedHandlersNever()
    {
        SignalFactory.SignalImpl<Object> signal = new SignalFactory().createSignal();
        Signal.Handler<Object> always = handler("always");
        Signal.Handler<Object> once = handler("once");
        Signal.Handler<Object> removed = handler("removed");
        signal.add(always);
        signal.addOnce(once);
        signal.add(removed);
        signal.remove(removed);

        signal.dispatch(1);
        signal.dispatch(2);

        // There are three entries: "always" for both dispatches, "once" for the first only, and
        // none from the removed handler. containsAll leaves open the order of handlers within one
        // dispatch.
        assertEquals(3, _log.size());
        assertTrue(_log.containsAll(Arrays.asList("always:1", "once:1", "always:2")));
    }

    @Test
    public void hashMapReportsAddedAndRemovedValues()
    {
        SignalingHashMap<String, String> map = new SignalingHashMap<>();
        Signal.Handler<Object> added = handler("added");
        Signal.Handler<Object> removed = handler("removed");
        ((Signal) map.getAddSignal()).add(added);
        ((Signal) map.getRemoveSignal()).add(removed);

        map.put("a", "A");
        Map<String, String> more = new HashMap<>();
        more.put("b", "B");
        map.putAll(more);
        // A key that is not in the map dispatches nothing; the expected log has no entry for it.
        map.remove("missing");
        // removeAll takes keys here and reports the removed value A. clear then reports only B,
        // because A is already gone.
        map.removeAll(Arrays.asList("a"));
        map.clear();

        assertEquals(Arrays.asList("added:[A]", "added:[B]", "removed:[A]", "removed:[B]"), _log);
    }

    @Test
    public void arrayListReportsEachChange()
    {
        SignalingArrayList<String> list = new SignalingArrayList<>();
        Signal.Handler<Object> added = handler("added");
        Signal.Handler<Object> removed = handler("removed");
        ((Signal) list.getAddSignal()).add(added);
        ((Signal) list.getRemoveSignal()).add(removed);

        // One addAll dispatches once, carrying both elements in a single list.
        list.addAll(Arrays.asList("a", "b"));
        list.remove("a");
        // Clearing dispatches the remaining b. The second clear, on an empty list, dispatches
        // nothing, since the log has no empty "removed" entry.
        list.clear();
        list.clear();

        assertEquals(Arrays.asList("added:[a, b]", "removed:[a]", "removed:[b]"), _log);
    }
}
