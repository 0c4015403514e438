/*
 * Mounts an Anvil renderable on the feeling icon. The icon shows whether the post model holds a
 * feeling, and a tap opens the feeling picker with the current feeling. Once the picked feeling
 * and the organisation's people map have both arrived, the feeling is stored on the model and the
 * views re-render. An optional click hook set through setClickAction is asked first and can stop
 * the picker from opening.
 */
package drataren.workmates.social.socialPost.ui;

import android.content.Context;
import android.view.View;

import java.util.Map;

import drataren.android.framework.function.IFunction0;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.felling.ui.FeelingListActivity;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import rx.Observable;
import rx.functions.Func2;
import trikita.anvil.Anvil;
import trikita.anvil.DSL;

/**
 * Binds the feeling icon to the post's feeling and opens the feeling picker on tap, unless the
 * click action (when set) answers false.
 */
public class FeelingViewHolder {
    /**
     * Read at tap time, not at construction, so it may be set or replaced after the holder is
     * built. Null lets every tap open the picker.
     */
    private IFunction0<Boolean> _clickAction;

    public FeelingViewHolder(final Context context, View itemView, final PostUIModel model, final boolean isChangeAlpha) {
        AnvilHelper.mount(itemView, new Anvil.Renderable() {
            @Override
            public void view() {
                // Bound to model.entity.feelingType, so the styling reruns whenever the post's
                // feeling string changes.
                DSL.attr(new Anvil.AttrFunc<String>() {
                    @Override
                    public void apply(View v, String newValue, String oldValue) {
                        if (!(v instanceof TransformImage)) return;
                        // A null or empty feeling string counts as no feeling.
                        boolean hasData = !StringHelper.isEmpty(newValue);
                        if (isChangeAlpha) v.setAlpha(hasData ? 1f : 0.5f);
                        else ((TransformImage) v).setTransformColor(hasData ? model.iconHighlightColor : null);
                    }
                }, model.entity.feelingType);

                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is consumed only when the hook returns Boolean.TRUE. False or a
                        // null result falls through and opens the picker.
                        if (_clickAction != null && Boolean.TRUE.equals(_clickAction.call())) return;
                        model.visibleGifSearch = false;
                        // The current feeling goes to the picker. As in the check-in holder,
                        // combineLatest with first() stores one pair per tap, and only after both
                        // sources have emitted.
                        Observable.combineLatest(FeelingListActivity.start(context, model.entity.feelingType), PeopleHelper.obsOrgPeople(),
                                new Func2<String, Map<String, People>, Void>() {
                                    @Override
                                    public Void call(String feeling, Map<String, People> peopleMap) {
                                        model.setFeeling(feeling, peopleMap);
                                        Anvil.render();
                                        return null;
                                    }
                                }).first().subscribe();
                    }
                });
            }
        });
    }

    public void setClickAction(IFunction0<Boolean> clickAction) {
        _clickAction = clickAction;
    }
}
