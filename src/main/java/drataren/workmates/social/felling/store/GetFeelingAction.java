/*
 * Turns an array of feeling entries into an ImmutableSet of Feeling and sets it in FeelingStore in
 * one synchronous change. A null array yields an empty set.
 */
package drataren.workmates.social.felling.store;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.social.models.Feeling;

/**
 * Builds the feelings from "Name|image" entries (the feeling_images array).
 */
public class GetFeelingAction extends ActionBase<FeelingStore.State> {
    private final String[] _feelingImages;

    public GetFeelingAction(String[] feelingImages) {
        _feelingImages = feelingImages;
    }

    @Override
    protected void applyChange(FeelingStore.State state) {
        List<Feeling> feelings = new ArrayList<>();
        if (_feelingImages != null) {
            for (String entry : _feelingImages) {
                // split takes a regex, so the bar is escaped. For example, "Happy|happy_icon"
                // gives parts "Happy" and "happy_icon".
                String[] parts = entry.split("\\|");
                // An entry without a bar keeps its whole text as the name and gets a null image.
                feelings.add(new Feeling(parts[0], parts.length > 1 ? parts[1] : null));
            }
        }
        state.setFeelings(new ImmutableSet<>(feelings));
    }

    @Override
    protected StoreBase<FeelingStore.State> getStore() {
        return StoreFactory.get(FeelingStore.class);
    }
}
