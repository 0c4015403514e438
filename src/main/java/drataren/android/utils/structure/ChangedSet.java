package drataren.android.utils.structure;

import java.util.ArrayList;

/**
 * The items that changed in one way.
 */
public class ChangedSet<E> extends ArrayList<E> {
    public final ChangedType type;

    public ChangedSet(ChangedType type) {
        this.type = type;
    }
}
