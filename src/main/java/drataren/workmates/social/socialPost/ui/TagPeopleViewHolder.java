/*
 * Binds the tag-people icon of the post composer to the model's tagged employee ids. The icon
 * shows whether anyone is tagged, by opacity or by tint depending on isChangeAlpha, and is
 * re-tinted when the highlight color changes. A click closes the GIF search and opens the people
 * picker with the current user and the existing tags. Once the picker result and the
 * organization's people map have both arrived, the new tags are stored in the model.
 */
package drataren.workmates.social.socialPost.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import rx.Observable;
import rx.functions.Func2;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class TagPeopleViewHolder {

    /**
     * isChangeAlpha selects the feedback style in the first binder. When true the icon fades while
     * nobody is tagged, and when false it is tinted while someone is.
     */
    public TagPeopleViewHolder(final Context context, View itemView, final PostUIModel model, final boolean isChangeAlpha) {
        AnvilHelper.mount(itemView, new Anvil.Renderable() {
            @Override
            public void view() {
                // Anvil re-runs this binder when the tagged-ids collection differs from its value
                // at the previous render.
                DSL.attr(new Anvil.AttrFunc<Collection<String>>() {
                    @Override
                    public void apply(View v, Collection<String> newValue, Collection<String> oldValue) {
                        TransformImage imageView = null;
                        // Views that are not a TransformImage are left untouched.
                        if (v instanceof TransformImage) {
                            imageView = (TransformImage) v;
                        }

                        if (imageView != null) {
                            boolean hasData = !CollectionHelper.isEmpty(newValue);

                            if (isChangeAlpha) {
                                // Fully opaque with tags and half opacity without. This mode does
                                // not change the tint.
                                imageView.setAlpha(hasData ? 1f : 0.5f);
                            } else {
                                imageView.setTransformColor(hasData ? model.iconHighlightColor : null);
                            }
                        }
                    }

                }, model.entity.taggedEmployees);

                // Runs when the highlight color changes and applies the tint according to whether
                // anyone is tagged, whatever isChangeAlpha is.
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View v, Integer value, Integer oldValue) {
                        TransformImage imageView = (TransformImage) v;
                        imageView.setTransformColor(!CollectionHelper.isEmpty(model.entity.taggedEmployees) ? model.iconHighlightColor : null);
                    }

                }, model.iconHighlightColor);

                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        model.visibleGifSearch = false;

                        TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
                        // If no TempPeopleStore is available, the click does nothing further.
                        if (peopleStore == null) {
                            return;
                        }

                        String[] checkedIDs = new String[]{AuthenticationStore.getUserId()};
                        // The existing tags are copied into an array of exactly the set's size for
                        // the picker.
                        String[] tempCheckedIDs = model.entity.taggedEmployees.toArray(
                                new String[model.entity.taggedEmployees.size()]);
                        // combineLatest emits only after both the picker result and the people map
                        // have emitted. first() takes that first pair and ends the subscription,
                        // so later map updates cannot re-apply the tags.
                        Observable.combineLatest(PeopleSelectionListActivity.startDone(context, model.entity.groupId,
                                checkedIDs, tempCheckedIDs), PeopleHelper.obsOrgPeople(), new Func2<Collection<String>, Map<String, People>, Void>() {

                                    @Override
                                    public Void call(Collection<String> ids, Map<String, People> peopleMap) {
                                        // The picked ids are copied into a new ArrayList before
                                        // they go to the model.
                                        model.setTaggedPeople(new ArrayList<String>(ids), peopleMap);
                                        // Func2 must return a value. Null is returned because only
                                        // the model update matters.
                                        return null;
                                    }
                                }).first().subscribe();
                    }
                });
            }
        });
    }
}
