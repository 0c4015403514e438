/*
 * Shows the details of one message thread: an editable thread name above the list of the thread's
 * other participants, with a control to invite more people. onCreateContentView reads the thread
 * id, name and participant ids from the launching intent, drops the current user from those ids,
 * and builds the views. The list shows every person from PeopleUISource but filters it down to the
 * stored participant ids. The name in the edit box is compared with the stored name, and a rename
 * action is started when the user presses Done or goes back. Choosing people on the selection
 * screen starts an invite action and closes this screen.
 */
package drataren.workmates.inbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.chat.chatList.ui.MemberListAdapter;
import drataren.workmates.inbox.action.InviteThreadAction;
import drataren.workmates.inbox.action.RenameThreadAction;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.HeaderEventView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public class ThreadActivity extends ProcessActivity {

    /**
     * Intent extra keys, written by startActivity and read back in onCreateContentView.
     */
    private static final String $THREAD_ID = "$threadId";
    private static final String $THREAD_NAME = "$threadName";
    private static final String $PEOPLE_IDS = "$peopleIds";

    private String _userId;
    private int _threadId;

    private HeaderEventView _eventView;

    private String _threadName;
    /**
     * Employee ids of the other participants; replaced by the intent's list, so it is null when
     * the launcher passed none, and each use checks for that.
     */
    private List<String> _peopleIds = new ArrayList<>();
    private RecyclerView _recyclerView;
    private ListDataView<PeopleUIModel> _dataView;

    private View _addParticipantView;
    private EditText _edtThreadName;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        this.setContentView(R.layout.thread_activity);

        _userId = AuthenticationStore.getUserId();
        // A missing extra gives thread id 0.
        _threadId = getIntent().getIntExtra($THREAD_ID, 0);
        _threadName = getIntent().getStringExtra($THREAD_NAME);

        // the current user is not listed among the participants
        _peopleIds = getIntent().getStringArrayListExtra($PEOPLE_IDS);
        if (_peopleIds != null) {
            // List.remove(Object) drops only the first occurrence, so a duplicated user id would
            // stay in the list.
            _peopleIds.remove(AuthenticationStore.getUserId());
        }

        _initView();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView};
    }

    private void _initView() {
        _eventView = (HeaderEventView) findViewById(R.id.eventView);
        _eventView.setImageColor(getResources().getColor(R.color.colorPrimaryDark));
        _eventView.setBackAction(_onBackAction);
        _eventView.showExecuteAction(false);
        _eventView.showTitleIcon(false);
        _eventView.showSubTitle(false);
        _eventView.setTitle("Details");

        // Replaced at the end of _initView by the view found in the list header, which is the one
        // that gets the click listener.
        _addParticipantView = findViewById(R.id.addParticipantView);
        _recyclerView = findViewById(R.id.recyclerView);

        //list view
        MemberListAdapter listAdapter = new MemberListAdapter() {
            @Override
            protected MemberItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                MemberItemViewHolder holder = new MemberItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list_item, parent, false));
                holder.setOnDetailClickListener(_onDetailItemClick);
                return holder;
            }

            @Override
            protected boolean isMatchedFilter(PeopleUIModel uiModel, String filter) {
                // The filter text is ignored: a person is shown only if their employeeId is among
                // the participant ids, and a null list shows nobody.
                return _peopleIds != null && _peopleIds.contains(uiModel.people.employeeId);
            }

            @Override
            protected void onBindDataViewHolder(MemberItemViewHolder holder, int position) {
                super.onBindDataViewHolder(holder, position);
                // Hides the divider line on the last data row only.
                holder.hideLineView(position == getDataCount() - 1);
            }

            @Override
            protected int onSort(PeopleUIModel o1, PeopleUIModel o2) {
                boolean isActive1 = o1.people.isActiveUser();
                boolean isActive2 = o2.people.isActiveUser();
                // Two active or two inactive people keep the base adapter's order; otherwise the
                // active one sorts first, so an active person compared with an inactive one
                // returns -1.
                if ((isActive1 && isActive2) || (!isActive1 && !isActive2)) {
                    return super.onSort(o1, o2);
                }
                return isActive1 ? -1 : 1;
            }
        };

        _dataView = new ListDataView<PeopleUIModel>(_recyclerView, listAdapter) {
            private PeopleUISource _peopleUISource = new PeopleUISource();

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return _peopleUISource.peoples();
            }

            @Override
            protected ActionBase onSyncData() {
                // No sync action is supplied for this list.
                return null;
            }
        };

        //create header
        View view = LayoutInflater.from(this).inflate(R.layout.thread_header_view, _recyclerView, false);
        listAdapter.setHeader(view);

        _edtThreadName = (EditText) view.findViewById(R.id.edtThreadName);
        _edtThreadName.setOnEditorActionListener(_onEditorAction);
        _edtThreadName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _edtThreadName.setText(_threadName);

        _addParticipantView = view.findViewById(R.id.addParticipantView);
        _addParticipantView.setOnClickListener(_onAddParticipant);
    }

    /**
     * Back commits any pending name edit before closing, so text typed without pressing Done is
     * still saved.
     */
    private Action0 _onBackAction = new Action0() {
        @Override
        public void call() {
            _changeThreadName();
            finish();
        }
    };

    private TextView.OnEditorActionListener _onEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                _changeThreadName();
            }
            // Returning false leaves the Done action to the platform's default handling as well.
            return false;
        }
    };

    /**
     * A null stored name counts as empty, so clearing the box on an unnamed thread starts no
     * rename. The stored name is updated before the action starts, so pressing Done and then going
     * back with the same text sends the rename only once.
     */
    private void _changeThreadName() {
        if (_threadName == null) {
            _threadName = "";
        }

        String newName = null;
        if (_edtThreadName.getText() != null) {
            newName = _edtThreadName.getText().toString();
        }

        if (!StringHelper.equals(_threadName, newName)) {
            _threadName = newName != null ? newName : "";
            new RenameThreadAction(_threadId, _threadName, _userId).start();
        }
    }

    private View.OnClickListener _onAddParticipant = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_peopleIds == null) {
                return;
            }

            // A copy, so adding the current user does not change the participant ids the list
            // filters on. The user is added here because onCreateContentView removed them.
            List<String> selectedIds = new ArrayList<>(_peopleIds);

            if (!selectedIds.contains(_userId)) {
                selectedIds.add(_userId);
            }

            PeopleSelectionListActivity.start(ThreadActivity.this, CollectionHelper.toArray(String.class, selectedIds), null, true)
                    .subscribe(new Action1<Collection<String>>() {
                        @Override
                        public void call(Collection<String> strings) {
                            // An empty result does nothing; otherwise all returned ids are sent in
                            // one invite and the screen closes.
                            if (CollectionHelper.isEmpty(strings)) {
                                return;
                            }
                            new InviteThreadAction(_threadId, _userId, new ArrayList<>(strings)).start();
                            finish();
                        }
                    });
        }
    };

    private Action2<People, ImageView> _onDetailItemClick = new Action2<People, ImageView>() {
        @Override
        public void call(People people, ImageView imageView) {
            // Only active users open the detail screen; the tapped image view is passed along with
            // the person's id.
            if (people == null || !people.isActiveUser()) {
                return;
            }
            PeopleDetailActivity.startActivity(ThreadActivity.this, people.getId(), imageView);
        }
    };

    /**
     * Writes the three extras read in onCreateContentView; the id list may include the current
     * user, who is removed there.
     */
    public static void startActivity(Activity activity, int threadId, String threadName, ArrayList<String> peopleIds, int requestCode) {
        Intent intent = new Intent(activity, ThreadActivity.class);
        intent.putExtra($THREAD_NAME, threadName);
        intent.putExtra($PEOPLE_IDS, peopleIds);
        intent.putExtra($THREAD_ID, threadId);
        activity.startActivityForResult(intent, requestCode);
    }
}
