/*
 * Checks how Version parses strings and orders versions against the constants MainApplication
 * exposes, and the order in which DpsIterator walks a list outward from a start index.
 */
package ua.raldaria.isadandroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.raldaria.isadandroid.MainApplication;

/**
 * Versions compare part by part, as numbers. DpsIterator visits each item of a list once, outward
 * from an index.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTest
{
    @Test
    public void comparesPartByPartAsNumbers()
    {
        // Pins the viewer version constant to 32.5.6, so changing that constant means changing
        // this test too.
        assertEquals(0, Version.fromString("32.5.6").compareTo(MainApplication.VIEWER_VERSION));
        // Missing parts count as zero, so "1" equals 1.0.
        assertEquals(0, Version.fromString("1").compareTo(new Version(1, 0)));
        assertTrue(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION.compareTo(Version.fromString("1.10")) < 0);
        assertTrue(Version.fromString("2.0").compareTo(new Version(1, 9, 9)) > 0);
        assertTrue(new Version(1, 7, 1).compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) > 0);
    }

    @Test
    public void theIteratorVisitsEachItemOnceWhenItWrapsAround()
    {
        List<Integer> visited = new ArrayList<Integer>();
        DpsIterator<Integer> iterator = new DpsIterator<Integer>(Arrays.asList(0, 1, 2, 3, 4), 2,
                DpsIterator.TraversalType.OUTWARD_LOW_INDEX_FIRST, true);
        while (iterator.hasNext())
        {
            visited.add(iterator.next());
        }
        // From index 2 the walk alternates outward, lower side first: 2, then 1 and 3, then 0 and
        // 4. With the last flag set, no index repeats and no extra item appears.
        assertEquals(Arrays.asList(2, 1, 3, 0, 4), visited);
    }
}
