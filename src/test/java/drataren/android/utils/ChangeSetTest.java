/*
 * Tests the immutable-set structures and DetectSetChangedOperator. ImmutableSet leaves earlier
 * versions untouched and reports changes made after a given time. The operator compares each
 * emitted list with the one before and emits ChangeInfo groups, each with a type, a start index
 * and items. In each anonymous operator, order decides positions and isRemoved always answers
 * false.
 */
package drataren.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.utils.rx.operator.DetectSetChangedOperator;
import drataren.android.utils.rx.operator.changeSet.ChangeInfo;
import drataren.android.utils.structure.ChangedSet;
import drataren.android.utils.structure.ChangedType;
import drataren.android.utils.structure.ImmutableSet;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Immutable sets report what changed since a time; the operator turns successive lists into
 * positioned change groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeSetTest {
    @Test
    public void immutableSetKeepsTheOldVersionAndReportsChanges() throws Exception {
        ImmutableSet<String> first = new ImmutableSet<>("a", "b");
        // The sleeps on each side of seen put the creation of first clearly before it and the
        // edits clearly after, so millisecond timestamps cannot tie.
        Thread.sleep(5);
        Date seen = new Date();
        Thread.sleep(5);
        ImmutableSet<String> second = first.addOrUpdate("c").remove("a").update("b");

        assertEquals(2, first.size());
        assertTrue(first.contains("a"));
        assertFalse(first.hasChanged(seen));
        assertTrue(second.hasChanged(seen));

        List<ChangedSet<String>> changes = second.getChanges(seen);
        // Changes are expected grouped by type, in the order removed, updated, added, and each
        // group is a list of its items.
        assertEquals(3, changes.size());
        assertEquals(ChangedType.REMOVED, changes.get(0).type);
        assertEquals(Collections.singletonList("a"), changes.get(0));
        assertEquals(ChangedType.UPDATED, changes.get(1).type);
        assertEquals(Collections.singletonList("b"), changes.get(1));
        assertEquals(ChangedType.ADDED, changes.get(2).type);
        assertEquals(Collections.singletonList("c"), changes.get(2));
    }

    @Test
    public void operatorReportsInitThenUpdatedAndAddedGroups() {
        String a = "a";
        // The second "a" is equal to the first but a different object; the test expects it
        // reported as UPDATED at index 0. With [a, c] then [a, b, c], the expected groups are INIT
        // [a, c], UPDATED at 0, and ADDED [b] at 1.
        List<ChangeInfo<String>> infos = Observable.<Iterable<String>>just(Arrays.asList(a, "c"), Arrays.asList(new String(a), "b", "c"))
                .lift(new DetectSetChangedOperator<String>() {
                    @Override
                    protected int order(String obj1, String obj2) {
                        return obj1.compareTo(obj2);
                    }

                    @Override
                    protected boolean isRemoved(String obj) {
                        return false;
                    }
                }).toList().toBlocking().first();

        assertEquals(3, infos.size());
        assertEquals(ChangedType.INIT, infos.get(0).type);
        assertEquals(Arrays.asList("a", "c"), infos.get(0).items);
        assertEquals(ChangedType.UPDATED, infos.get(1).type);
        assertEquals(0, infos.get(1).startIndex);
        assertEquals(ChangedType.ADDED, infos.get(2).type);
        assertEquals(1, infos.get(2).startIndex);
        assertEquals(Collections.singletonList("b"), infos.get(2).items);
    }

    @Test
    public void operatorReportsAnItemWhoseOrderChangedAsUpdatedInItsNewPlace() {
        // The ranks drive order, so changing c's rank before the second list moves c from last
        // place to first.
        Map<String, Integer> rank = new HashMap<>();
        rank.put("a", 1);
        rank.put("b", 2);
        rank.put("c", 3);
        PublishSubject<Iterable<String>> lists = PublishSubject.create();
        List<ChangeInfo<String>> infos = new ArrayList<>();
        lists.lift(new DetectSetChangedOperator<String>() {
            @Override
            protected int order(String obj1, String obj2) {
                return rank.get(obj1) - rank.get(obj2);
            }

            @Override
            protected boolean isRemoved(String obj) {
                return false;
            }
        }).subscribe(infos::add);

        lists.onNext(Arrays.asList("a", "b", "c"));
        rank.put("c", 0);
        // With rank 0, c now sorts before a and b. The expected result is a single UPDATED group
        // at index 0 holding c, not a remove and an add.
        lists.onNext(Arrays.asList("a", "b", new String("c")));

        assertEquals(2, infos.size());
        assertEquals(ChangedType.UPDATED, infos.get(1).type);
        assertEquals(0, infos.get(1).startIndex);
        assertEquals(Collections.singletonList("c"), infos.get(1).items);
    }

    @Test
    public void frameworkImmutableSetUpdatesACopy() {
        drataren.android.framework.data.ImmutableSet<String> set = new drataren.android.framework.data.ImmutableSet<>(Arrays.asList("a", "b"));
        // update returns a new set and leaves set as it was. b, absent from the argument, is
        // expected to stay and come first, followed by a and c in the given order.
        drataren.android.framework.data.ImmutableSet<String> updated = set.update(Arrays.asList("a", "c"));

        assertEquals(Arrays.asList("a", "b"), new java.util.ArrayList<>(set));
        assertEquals(Arrays.asList("b", "a", "c"), new java.util.ArrayList<>(updated));
    }
}
