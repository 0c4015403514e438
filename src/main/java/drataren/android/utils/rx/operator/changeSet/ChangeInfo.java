package drataren.android.utils.rx.operator.changeSet;

import java.util.List;

import drataren.android.utils.structure.ChangedType;

/**
 * One group of changed items and the list position where the group starts.
 */
public class ChangeInfo<T> {
    public final ChangedType type;
    public final int startIndex;
    public final List<T> items;

    public ChangeInfo(ChangedType type, int startIndex, List<T> items) {
        this.type = type;
        this.startIndex = startIndex;
        this.items = items;
    }
}
