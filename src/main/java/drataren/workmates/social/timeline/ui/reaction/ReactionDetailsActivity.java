/*
 * Lists the people who reacted to a post. The reactors are fetched from the web API by post id,
 * and their author ids are matched against the organisation's people map. The names are then shown
 * with LikeDetailsActivity's helpers. Unlike the likes screen, it returns no sync action: the data
 * comes straight from the request.
 */
package drataren.workmates.social.timeline.ui.reaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.api.ApiReaction;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * The people who reacted to a post.
 */
public class ReactionDetailsActivity extends ProcessActivity {
    private LinearLayout _listView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setTitle("Reactions");
        ScrollView scrollView = new ScrollView(this);
        _listView = new LinearLayout(this);
        _listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(_listView);
        setContentView(scrollView);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Same key that startActivity writes.
        final String postId = getIntent().getStringExtra("$postId");
        return new SubscriptionInfo[]{new DataView<List<People>>() {
            @Override
            protected Observable<List<People>> createDataSource() {
                // The TypeToken keeps the list's element type for Gson, so the response is read as
                // ApiReaction objects. subscribeOn(io) runs the request off the main thread.
                Observable<List<ApiReaction>> reactors = NetworkHelper.rxNetwork.get(new TypeToken<List<ApiReaction>>() {
                }.getType(), WebApiUrl.getReactorsUrl(postId), (List<ApiReaction>) new ArrayList<ApiReaction>())
                        .subscribeOn(Schedulers.io());
                // Emits once both the reactors and the people map have values, and again whenever
                // either changes. observeOn hands each list to the main thread, where showPeople
                // touches views.
                return Observable.combineLatest(reactors, PeopleHelper.obsOrgPeople(), new Func2<List<ApiReaction>, Map<String, People>, List<People>>() {
                    @Override
                    public List<People> call(List<ApiReaction> reactions, Map<String, People> peopleMap) {
                        List<String> ids = new ArrayList<>();
                        if (reactions != null) {
                            // One id is taken per reaction, so a person with several reactions is
                            // listed once per reaction.
                            for (ApiReaction reaction : reactions) ids.add(reaction.authorId);
                        }
                        return LikeDetailsActivity.toPeople(ids, peopleMap);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
            }

            @Override
            protected void onDataChanging(List<People> people) {
                // Reuses the likes screen's row drawing, which first clears the earlier rows.
                LikeDetailsActivity.showPeople(ReactionDetailsActivity.this, _listView, people);
            }
        }};
    }

    public static void startActivity(Context context, String postId) {
        Intent intent = new Intent(context, ReactionDetailsActivity.class);
        intent.putExtra("$postId", postId);
        context.startActivity(intent);
    }
}
