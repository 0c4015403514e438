/*
 * Middle screen of the give-kudos flow, between the people picker and the message screen. Its
 * subscriber syncs the badge catalogue and rebuilds the list each time the store publishes it,
 * showing only active badges, each with its image loaded from the API. A tap forwards the people,
 * the badge and the post ids to the message screen, and an OK result from there is passed back up
 * and closes this screen.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.kudos.action.SyncKudosBadgeAction;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.Image.ImageHelper;

import rx.Observable;

/**
 * Second step of giving kudos: pick the badge, then write the kudos. Its OK result tells the
 * people picker the kudos was given.
 */
public class GiveKudosBadgeActivity extends ProcessActivity {
    /**
     * Matched in the result handler so only the message screen's OK closes this one.
     */
    private static final int GIVE_KUDOS_REQUEST_CODE = 998;

    private KudosBadgeView _badgeList;

    public static Intent buildIntent(Context context, ArrayList<String> peopleIds) {
        // A plain give from the picker, with no group, post or shared post.
        return buildIntent(context, peopleIds, null, null, null);
    }

    public static Intent buildIntent(Context context, ArrayList<String> peopleIds, String groupId, String postId, String sharePostId) {
        Intent intent = new Intent(context, GiveKudosBadgeActivity.class);
        intent.putExtra("peopleIds", peopleIds);
        intent.putExtra("$groupId", groupId);
        intent.putExtra("$postId", postId);
        intent.putExtra("$sharePostId", sharePostId);
        return intent;
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.give_kudos_badge_activity);

        _badgeList = findViewById(R.id.kudosBadgeList);
        findViewById(R.id.txtCancel).setOnClickListener(v -> finish());
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Passing OK on before finishing lets the picker that opened this screen know the kudos
        // was given; a cancel from the message screen keeps the badge list open.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (requestCode == GIVE_KUDOS_REQUEST_CODE && resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<ImmutableSet<KudosBadge>>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // Requests a fresh catalogue whenever the subscriber syncs, while the
                        // store's current set is still shown.
                        return new SyncKudosBadgeAction();
                    }

                    @Override
                    protected Observable<ImmutableSet<KudosBadge>> createDataSource() {
                        return StoreFactory.get(KudosStore.class).kudosBadgeSource();
                    }

                    @Override
                    protected void onDataChanging(ImmutableSet<KudosBadge> badges) {
                        _bindBadges(badges);
                    }
                }
        };
    }

    private void _bindBadges(ImmutableSet<KudosBadge> badges) {
        ((ViewGroup) _badgeList.findViewById(R.id.badgeView)).removeAllViews();
        for (final KudosBadge badge : badges) {
            // Inactive badges are skipped, so a catalogue where every badge is inactive shows an
            // empty list.
            if (!badge.isActive)
                continue;

            final KudosBadgeItemView itemView = new KudosBadgeItemView(this);
            itemView.bindData(badge);
            // The loading indicator is hidden once the load calls back.
            ImageHelper.loadImageFromApi(itemView.getImageBadge(), WebApiUrl.getKudosBadgeImageUrl(badge.id), (sender, result) -> itemView.hideLoadingIndicator());
            itemView.setOnClickListener(v -> _giveKudos(badge));
            _badgeList.addGroupView(itemView);
        }
    }

    private void _giveKudos(KudosBadge badge) {
        // Always opened as a new kudos (isEdit false), with the people ids taken straight from
        // this screen's own intent.
        Intent intent = GiveKudosActivity.buildIntent(this, getIntent().getStringArrayListExtra("peopleIds"), badge,
                getIntent().getStringExtra("$postId"), getIntent().getStringExtra("$sharePostId"), false);
        // Added separately because GiveKudosActivity.buildIntent has no group parameter.
        intent.putExtra("$groupId", getIntent().getStringExtra("$groupId"));
        startActivityForResult(intent, GIVE_KUDOS_REQUEST_CODE);
    }
}
