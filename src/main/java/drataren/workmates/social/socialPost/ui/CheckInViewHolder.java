/*
 * Mounts an Anvil renderable on the check-in icon. The icon shows whether the post model holds a
 * place, and a tap opens the place list. Once both the chosen place and the organisation's people
 * map are available, the check-in is stored on the model and the views are re-rendered.
 */
package drataren.workmates.social.socialPost.ui;

import android.content.Context;
import android.view.View;

import java.util.Map;

import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.social.checkin.ui.CheckInListActivity;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.models.SocialLocation;

import rx.Observable;
import rx.functions.Func2;
import trikita.anvil.Anvil;
import trikita.anvil.DSL;

/**
 * Binds the check-in icon to the post's place and opens the nearby places on tap.
 */
public class CheckInViewHolder {
    public CheckInViewHolder(final Context context, View itemView, final PostUIModel model, final boolean isChangeAlpha) {
        AnvilHelper.mount(itemView, new Anvil.Renderable() {
            @Override
            public void view() {
                // The attribute is bound to model.entity.checkin, so the styling reruns whenever
                // the post's place changes between renders.
                DSL.attr(new Anvil.AttrFunc<SocialLocation>() {
                    @Override
                    public void apply(View v, SocialLocation newValue, SocialLocation oldValue) {
                        // Views that are not a TransformImage are left untouched.
                        if (!(v instanceof TransformImage)) return;
                        boolean hasData = newValue != null;
                        // With isChangeAlpha the icon drops to half opacity when no place is set.
                        // Otherwise it is tinted with the highlight color when a place is set, and
                        // the tint is cleared when none is.
                        if (isChangeAlpha) v.setAlpha(hasData ? 1f : 0.5f);
                        else ((TransformImage) v).setTransformColor(hasData ? model.iconHighlightColor : null);
                    }
                }, model.entity.checkin);

                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the GIF search before the place list opens.
                        model.visibleGifSearch = false;
                        // combineLatest emits only after the place list and the people map have
                        // each emitted once. first() then takes that single pair and unsubscribes,
                        // so setCheckIn runs at most once per tap. Until a place arrives, nothing
                        // is stored.
                        Observable.combineLatest(CheckInListActivity.start(context), PeopleHelper.obsOrgPeople(),
                                new Func2<SocialLocation, Map<String, People>, Void>() {
                                    @Override
                                    public Void call(SocialLocation location, Map<String, People> peopleMap) {
                                        model.setCheckIn(location, peopleMap);
                                        Anvil.render();
                                        return null;
                                    }
                                }).first().subscribe();
                    }
                });
            }
        });
    }
}
