/*
 * Renders a kudos post. The header holds a KudosPostItemView that shows the badge and the
 * receivers. The child text is a localized sentence naming the giver and the receivers, and its
 * resource depends on the receiver count. LocalizeHelper fills the names, a count and an others
 * link through LocalizeFunc callbacks. The others link opens a people list of the receiver ids,
 * and the sub text is a comma.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.kotlin.share.model.LocalizeModel;
import drataren.workmates.people.ui.peopleList.KudosPeopleListActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.ui.KudosPostItemView;

public class KudosViewHolder extends TextViewHolder<KudosSocialItem> {
    /**
     * Assigned when the header child view is inflated; a subclass that inflates another layout
     * must set it too, because onBindData calls it.
     */
    protected KudosPostItemView kudosView;

    public KudosViewHolder(ViewGroup parent, ContentViewHolderBase<KudosSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
    }

    /**
     * Copies the bound model's receiver ids into an array for the people list screen and does
     * nothing when the list is empty; unlike the gallery variant, the first receiver is kept.
     */
    protected Delegate onOtherKudosClick = new Delegate() {
        @Override
        public void execute(Object sender, Object args) {
            List<String> gavenIds = new ArrayList<String>(model.socialItem.givenToEmployeeIds);
            if (!CollectionHelper.isEmpty(gavenIds)) {
                KudosPeopleListActivity.startActivity(itemView.getContext(), gavenIds.toArray(new String[gavenIds.size()]));
            }
        }
    };

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // Sub text, which getSubText sets to a comma, is centred.
        txtSub.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

    }

    @Override
    protected void onCreateHeaderChildView(ViewGroup parent) {
        LayoutInflater.from(parent.getContext()).inflate(R.layout.kudos_post_view, parent, true);
        kudosView = (KudosPostItemView) findViewById(R.id.kudosItemView);
    }

    @Override
    public void onBindData(SocialItemUIModel<KudosSocialItem> data) {
        // The base binding runs first; the badge and receivers are bound only when the model has a
        // social item.
        super.onBindData(data);
        KudosSocialItem socialItem = data.socialItem;

        if (socialItem != null) {
            kudosView.bindBadge(socialItem.badge);
            kudosView.bindGivenPeople(socialItem.givenToEmployees, socialItem.givenToEmployeeIds);
        }
    }

    @Override
    protected CharSequence createChildText(KudosSocialItem socialItem) {
        final Context context = itemView.getContext();
        final LocalizeFunc fun = new LocalizeFunc();
        // A null receiver list counts as zero receivers.
        int givenCount = socialItem.givenToEmployees != null ? socialItem.givenToEmployees.size() : 0;

        final SpannableStringBuilder ss = new SpannableStringBuilder();
        // One receiver selects the single-name string, two select the two-name string, and any
        // other count selects the others string; for example, 4 receivers pick the others form.
        final int kudoResId = givenCount == 1 ? R.string.name_gave_a_kudos_to_name
                : givenCount == 2 ? R.string.name_gave_a_kudos_to_name_and_name
                : R.string.name_gave_a_kudos_to_name_and_others;

        fun.setName((LocalizeModel model) -> {
            if (model == null) return null;

            // index 0 is the author, the rest are the receivers
            int nameIndex = model.getNameIndex();
            final SpannableStringBuilder name  = new SpannableStringBuilder();
            if (nameIndex == 0) {
                SocialItemUIHelper.appendEmployeeDisplayName(name
                        , onEmployeeClicked, socialItem.author, context, null);
                return name;
            }

            // The placeholder index is shifted to a receiver index, so name index 2 maps to
            // givenToEmployees.get(1); an index past the receiver count yields null instead of
            // throwing.
            nameIndex = nameIndex - 1;
            if (nameIndex >= givenCount) return null;
            SocialItemUIHelper.appendEmployeeDisplayName(name
                    , onEmployeeClicked, socialItem.givenToEmployees.get(nameIndex)
                    , context, null);

            return name;
        });

        // The number placeholder is the receiver count minus one; for example, 3 receivers give
        // "2".
        fun.setNumberFormat((LocalizeModel model) -> String.valueOf(givenCount -1));
        // The others placeholder is built by FeedHelper.otherText from the placeholder's own text,
        // or from null when there is no model, with a click that runs onOtherKudosClick.
        fun.setOther((LocalizeModel model) ->
                        FeedHelper.INSTANCE.otherText(context, model != null ? model.getText() : null, (View v) -> {
                            if (onOtherKudosClick != null)
                                onOtherKudosClick.execute(null, null);
                        })
        );

        LocalizeHelper.INSTANCE.localize(context.getString(kudoResId), ss ,fun);

        return ss;
    }

    @Override
    protected String getSubText() {
        return ",";
    }
}
