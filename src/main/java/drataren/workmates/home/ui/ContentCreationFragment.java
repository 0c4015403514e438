/*
 * Presents content creation buttons over a background, together with a leave-status banner for the
 * signed-in user. Every button, the background and the back-to-office action report to one
 * Delegate supplied through setGotoTab, passing the stored tab number. Two subscriptions keep the
 * screen current. One follows the user's People entry in TempPeopleStore and shows the banner
 * while a leave status is set. The other follows network state to enable or disable the
 * back-to-office button. setGotoTab must have been called before any click, since callback is used
 * without a null check.
 */
package drataren.workmates.home.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.actions.DeleteCurrentLeaveStatusAction;
import drataren.workmates.social.actions.SyncPeopleStatusAction;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;

import rx.Observable;
import rx.functions.Func1;

public class ContentCreationFragment extends FragmentBase {
    /**
     * Receives null and gotoTab from each click handler in this fragment.
     */
    private Delegate<Integer> callback;

    private int gotoTab;
    private String groupId;

    private View _viewStatus;
    private ImageView _imgStatus;
    private TextView _statusTxt;
    private Button _backToOffice;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_content_creation, container, false);

        FloatingActionButton fabPost = (FloatingActionButton) rootView.findViewById(R.id.fab_post);
        FloatingActionButton fabLeaveStatus = (FloatingActionButton) rootView.findViewById(R.id.fab_leave_status);
        FloatingActionButton fabKudos = (FloatingActionButton) rootView.findViewById(R.id.fab_kudos);
        RelativeLayout contentBackground = (RelativeLayout) rootView.findViewById(R.id.content_background);

        // All four click targets run the same call, passing null and the stored tab to the
        // delegate.
        fabPost.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.execute(null, gotoTab);
            }
        });

        fabLeaveStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.execute(null, gotoTab);
            }
        });

        fabKudos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.execute(null, gotoTab);
            }
        });

        contentBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.execute(null, gotoTab);
            }
        });

        _viewStatus = rootView.findViewById(R.id.viewStatus);
        _imgStatus = (ImageView) rootView.findViewById(R.id.statusIcon);
        _statusTxt = (TextView) rootView.findViewById(R.id.statusTxt);
        _backToOffice = (Button) rootView.findViewById(R.id.btnBackToOffice);

        return rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The two subscriptions are independent; they share only the banner views and the
        // back-to-office button.
        return new SubscriptionInfo[]{
            new DataView<People>() {
                @Override
                protected ActionBase onSyncData() {
                    // Sync step for the first subscription, which dispatches the people status
                    // refresh.
                    return new SyncPeopleStatusAction();
                }

                @Override
                protected Observable<People> createDataSource() {
                    // The store emits a map keyed by user id. Picking the current user's entry
                    // yields null when that user is not in the map, and onDataChanging then
                    // ignores the emission.
                    return StoreFactory.get(TempPeopleStore.class).obsTempPeople
                    .map(new Func1<Map<String, People>, People>() {
                        @Override
                        public People call(Map<String, People> peopleMap) {
                            return peopleMap.get(AuthenticationStore.getUserId());
                        }
                    });
                }

                @Override
                protected void onDataChanging(People people){
                    // A null person leaves the banner as it was.
                    if(people != null){
                        boolean isLeaveStatus = SocialItemUIHelper.isLeaveStatus(people.leaveStatus);

                        _viewStatus.setVisibility(isLeaveStatus? View.VISIBLE : View.GONE);
                        // Resets alpha because the back-to-office click fades the banner to 0;
                        // without this reset, a later leave status would stay invisible.
                        _viewStatus.setAlpha(1);

                        if(isLeaveStatus){
                            // The display config supplies both the icon and the text for the
                            // current leave type.
                            LeaveTypeDisplayConfig display = SocialItemUIHelper.getLeaveDisplayConfig(people.leaveStatus);

                            _imgStatus.setImageResource(display.vectorIconId);
                            _statusTxt.setText(display.statusStr);
                            // The listener is attached only when a leave status is shown.
                            _backToOffice.setOnClickListener(_onBackToOfficeClick);
                        }
                    }
                }
            },
            new SubscriptionInfo<Boolean>() {
                @Override
                protected Observable<Boolean> createDataSource() {
                    return StoreFactory.get(NotificationStore.class).networkState;
                }

                @Override
                protected void onDataChanging(Boolean hasNetwork){
                    // Only a GradientDrawable background can be recoloured this way. Any other
                    // background keeps its colour, while the enabled state below still changes.
                    Drawable btnBackground = _backToOffice.getBackground();
                    if(btnBackground instanceof GradientDrawable){
                        GradientDrawable drawable = (GradientDrawable) btnBackground;
                        drawable.setColor(getResources().getColor(hasNetwork? R.color.colorPrimaryDark : R.color.offline_gray_color));
                    }
                    _backToOffice.setEnabled(hasNetwork);

                    // Shows the offline message on every emission of false, not just the first
                    // one.
                    if(!hasNetwork){
                        NetworkMessageHelper.showOfflineMessage();
                    }
                }
            }
        };
    }

    private View.OnClickListener _onBackToOfficeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Fades the banner over 500 ms instead of hiding it at once; the delete action and the
            // callback start without waiting for the fade to finish.
            _viewStatus.animate().alpha(0).setDuration(500).start();
            new DeleteCurrentLeaveStatusAction().start();
            callback.execute(null, gotoTab);
        }
    };

    /**
     * Stores the delegate and the tab used by all click handlers, along with a group id.
     */
    public void setGotoTab(Delegate<Integer> callback, int gotoTab, String groupId) {
        this.callback = callback;
        this.gotoTab = gotoTab;
        this.groupId = groupId;
    }
}
