/*
 * Checks MiscUtil.shuffle twenty times: asked for 5 items from 3 values, it must use each value
 * once before repeating any, and an empty list must give an empty result even when 9 items are
 * asked.
 */
package me.garmedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class MiscUtilTest {

    @Test
    public void shuffleUsesEveryValueOnceBeforeRepeating() {
        List<String> values = Arrays.asList("a", "b", "c");
        for (int i = 0; i < 20; i++) {
            List<String> shuffled = MiscUtil.shuffle(values, 5);
            assertEquals(5, shuffled.size());
            assertEquals(new HashSet<String>(values), new HashSet<String>(shuffled.subList(0, 3)));
            assertTrue(values.containsAll(shuffled.subList(3, 5)));
            // Items 3 and 4 start a second pass over the three values, so the same value may not
            // fill both.
            assertTrue(!shuffled.get(3).equals(shuffled.get(4)));
        }
        assertEquals(0, MiscUtil.shuffle(Arrays.<String>asList(), 9).size());
    }
}
