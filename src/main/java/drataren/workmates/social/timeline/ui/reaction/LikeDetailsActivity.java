/*
 * Lists the names of the people who liked one comment. startActivity puts the comment id in the
 * intent, and setupSubscribers reads it back. It builds a data view that asks for a sync of the
 * comment's likes and combines the store's liker ids with the organisation's people map. toPeople
 * and showPeople are package-level statics, so ReactionDetailsActivity reuses them for a post's
 * reactors.
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.social.timeline.store.ReactionStore;
import drataren.workmates.social.timeline.store.actions.SyncCommentLikeAction;

import rx.Observable;
import rx.functions.Func2;

/**
 * The people who liked a comment.
 */
public class LikeDetailsActivity extends ProcessActivity {
    private LinearLayout _listView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setTitle("Likes");
        ScrollView scrollView = new ScrollView(this);
        _listView = new LinearLayout(this);
        _listView.setOrientation(LinearLayout.VERTICAL);
        // Rows go into a vertical LinearLayout inside a ScrollView, so a long list scrolls without
        // a recycler.
        scrollView.addView(_listView);
        setContentView(scrollView);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The key must match the one written in startActivity.
        final String commentId = getIntent().getStringExtra("$commentId");
        return new SubscriptionInfo[]{new DataView<List<People>>() {
            @Override
            protected ActionBase onSyncData() {
                // The likes themselves arrive through the store stream in createDataSource, not
                // from this action's return.
                return new SyncCommentLikeAction(commentId);
            }

            @Override
            protected Observable<List<People>> createDataSource() {
                // combineLatest waits until both the liker ids and the people map have emitted.
                // After that it rebuilds the list whenever either one changes, so names can fill
                // in once the people map arrives.
                return Observable.combineLatest(StoreFactory.get(ReactionStore.class).commentLikesChanged(commentId), PeopleHelper.obsOrgPeople(),
                        new Func2<List<String>, Map<String, People>, List<People>>() {
                            @Override
                            public List<People> call(List<String> ids, Map<String, People> peopleMap) {
                                return toPeople(ids, peopleMap);
                            }
                        });
            }

            @Override
            protected void onDataChanging(List<People> people) {
                showPeople(LikeDetailsActivity.this, _listView, people);
            }
        }};
    }

    static List<People> toPeople(List<String> ids, Map<String, People> peopleMap) {
        List<People> result = new ArrayList<>();
        // Null ids give an empty list rather than null, so showPeople can loop over it.
        if (ids == null) return result;
        for (String id : ids) {
            // Ids with no match in the map are dropped. The order follows ids, and a repeated id
            // gives a repeated person.
            People people = PeopleHelper.getPeople(peopleMap, id);
            if (people != null) result.add(people);
        }
        return result;
    }

    static void showPeople(Context context, LinearLayout listView, List<People> people) {
        // Clears first, so each new list replaces the old rows instead of adding to them.
        listView.removeAllViews();
        int padding = (int) UIHelper.dp2Px(16);
        for (People person : people) {
            TextView row = new TextView(context);
            row.setPadding(padding, padding, padding, padding);
            row.setText(person.fullName);
            listView.addView(row);
        }
    }

    public static void startActivity(Context context, String commentId) {
        Intent intent = new Intent(context, LikeDetailsActivity.class);
        intent.putExtra("$commentId", commentId);
        context.startActivity(intent);
    }
}
