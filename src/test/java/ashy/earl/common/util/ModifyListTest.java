/*
 * Checks ModifyList when it is changed during iteration: an item removed mid-loop is not visited,
 * and an item added mid-loop is not visited but is present afterwards, with size counting the
 * result. An iteration that is left early needs finishIterator before its pending change shows.
 */
package ashy.earl.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ModifyListTest {
    private static List<String> items(ModifyList<String> list) {
        List<String> out = new ArrayList<>();
        for (String s : list) out.add(s);
        return out;
    }

    @Test
    public void changesMadeWhileIteratingApplyAfterwards() {
        ModifyList<String> list = new ModifyList<>();
        list.add("a");
        list.add("b");
        list.add("c");
        List<String> seen = new ArrayList<>();
        for (String s : list) {
            seen.add(s);
            if (s.equals("a")) {
                list.remove("b");
                list.add("d");
            }
        }
        assertEquals(List.of("a", "c"), seen);
        assertEquals(List.of("a", "c", "d"), items(list));
        assertEquals(3, list.size());

        for (String s : list) {
            list.add("e");
            // The loop is left by break, so finishIterator is called to apply the pending add of
            // e.
            list.finishIterator();
            break;
        }
        assertEquals(List.of("a", "c", "d", "e"), items(list));
    }
}
