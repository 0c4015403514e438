/*
 * Composes and sends a new inbox thread from a recipient list, a subject and a message. Recipients
 * start from an optional member in the launch intent and are replaced by each result of the people
 * picker, which is combined with the temp people store to build the "To" text. The text watchers
 * and the picker result all call _checkValid, which sets the shared _hasData and _isValid flags
 * that gate the Send action and the discard prompt. Send subscribes to the action lifecycle
 * stream, then starts an AddThreadAction, and closes the screen when that action's own event
 * arrives.
 */
package drataren.workmates.inbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.inbox.action.AddThreadAction;
import drataren.workmates.inbox.model.ThreadModel;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleMapModel;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class CreateThreadActivity extends ProcessActivity {
    /**
     * Lengths are counted with String.length(). Text over a limit can still be typed, but it makes
     * _isValid false and turns the counter red.
     */
    private final int MAX_SUBJECT_LENGTH = 100;
    private final int MAX_MESSAGE_LENGTH = 1000;

    /**
     * Shared by validation and sending. It is cleared and refilled on each picker result, so it
     * always holds the picker's latest selection rather than a merge.
     */
    private final List<String> _memberIds = new ArrayList<>();
    private TextView _txtTo;
    private EditText _edtSubject;
    private EditText _edtMessage;
    private View _subjectView;
    private TextView _txtSubjectCount;
    private TextView _txtMessageCount;
    private HeaderActionView _actionView;

    /**
     * Both flags change only in _checkValid. A recipient from the intent alone therefore leaves
     * sending off until text is typed or the picker returns.
     */
    private boolean _hasData;
    private boolean _isValid;
    private Subscription _createSubscription;
    private Subscription _toSubscription;
    /**
     * Read from the intent and passed through unchanged to MessageActivity after a successful
     * send.
     */
    private boolean _showArchive;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Destroy can come while a send or a picker result is still pending, so both streams are
        // released here.
        lifeCycle.addOnDestroy(new Action0() {
            @Override
            public void call() {
                if (_createSubscription != null && !_createSubscription.isUnsubscribed()) {
                    _createSubscription.unsubscribe();
                }
                // Release the recipient picker subscription, so it stops updating destroyed views.
                if (_toSubscription != null && !_toSubscription.isUnsubscribed()) {
                    _toSubscription.unsubscribe();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.create_thread_activity);

        // These keys must match the ones written in startActivity below.
        String memberId = getIntent().getStringExtra("$memberId");
        String memberName = getIntent().getStringExtra("$memberName");
        // When the extra is absent this defaults to true, the same value the no-argument
        // startActivity passes.
        _showArchive = getIntent().getBooleanExtra("$showArchive", true);
        // A null or empty id is ignored, so the list starts empty and Send stays disabled until
        // the picker supplies members.
        if (!StringHelper.isEmpty(memberId)) _memberIds.add(memberId);

        _txtTo = findViewById(R.id.txtTo);
        _edtSubject = findViewById(R.id.edtSubject);
        _edtMessage = findViewById(R.id.edtMessage);
        _subjectView = findViewById(R.id.subjectView);
        _txtSubjectCount = findViewById(R.id.txtSubjectCount);
        _txtMessageCount = findViewById(R.id.txtMessageCount);
        _actionView = findViewById(R.id.headerActionView);

        int color = getResources().getColor(R.color.colorPrimaryDark);
        _actionView.setTextColor(color);
        _actionView.setTitle("New Message");
        _actionView.setActionText("Send");

        // The listeners are final fields set when the instance is constructed, so they are already
        // non-null when onCreateContentView runs.
        _txtTo.setOnClickListener(_onToClickListener);
        _subjectView.setOnClickListener(_onSubjectClickListener);
        _edtSubject.addTextChangedListener(_onSubjectChangedListener);
        _edtMessage.addTextChangedListener(_onMessageChangedListener);
        _actionView.setActionListener(_onSendAction, _onCancelAction);

        // The name is only shown in the "To" text. The member list itself comes from memberId
        // above.
        if (!StringHelper.isEmpty(memberName)) _txtTo.setText(memberName);
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only if something was entered. Choosing "Discard" leaves through
        // superOnBackPressed, while dismissing it keeps the screen open.
        if (_hasData) {
            new ConfirmDialog(this, R.drawable.attention, "Are you sure you want to discard changes?", "Discard").
                    showForResult().
                    subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            if (result) superOnBackPressed();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls the parent's back handling directly, so leaving after the confirmation does not open
     * the dialog again.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    private final Action0 _onSendAction = new Action0() {
        @SuppressWarnings("Convert2Lambda")
        @Override
        public void call() {
            // Also guards against calls made while the action is disabled.
            if (!_isValid) return;

            final ThreadModel model = new ThreadModel();
            // Copying means a later picker result, which clears _memberIds, cannot change the list
            // already handed to the action.
            model.members = new ArrayList<>(_memberIds);
            model.name = _edtSubject.getText().toString();
            model.content = _edtMessage.getText().toString();
            // The current user is always a member of the new thread
            if (!model.members.contains(AuthenticationStore.getUserId()))
                model.members.add(AuthenticationStore.getUserId());
            UIHelper.hideKeyboard(_actionView);
            UIHelper.showWorkingProgress(_actionView.getContext());

            // Subscribe before starting AddThreadAction at line 178, so the completion event
            // cannot be missed. first() ends the subscription after the AddThreadAction event
            // that carries this screen's model, and onDestroy releases it if that event never comes.
            _createSubscription = ActionEvent.actionLifecycle.observeOn(AndroidSchedulers.mainThread())
                    .first(new Func1<ActionEvent, Boolean>() {
                        @Override
                        public Boolean call(ActionEvent event) {
                            // If the stream completes before a matching event arrives, first()
                            // reports an error, and the error handler below shows the generic
                            // message.
                            return event.action instanceof AddThreadAction && ((AddThreadAction) event.action).getModel() == model;
                        }
                    }).subscribe(new Action1<ActionEvent>() {
                        @Override
                        public void call(ActionEvent actionEvent) {
                            UIHelper.hideProgress();

                            final ThreadModel eventModel = ((AddThreadAction) actionEvent.action).getModel();
                            // Compare by reference, so only the event that carries this screen's
                            // own model closes the screen. Events from other AddThreadActions
                            // are filtered out before reaching here.
                            if (model == eventModel) {
                                finish();

                                // An id of 0 means no thread id was assigned. The screen still
                                // closes, but no analytics event is sent and no conversation is
                                // opened.
                                if (model.id != 0) {
                                    new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.createConversation()).start();
                                    MessageActivity.startActivity(CreateThreadActivity.this, model.id, false, true, _showArchive);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            UIHelper.hideProgress();
                            SnackBarMessage.showError(getResources().getString(R.string.generic_error_msg));
                        }
                    });

            // Started only after the subscription above exists, so a completion emitted right away
            // is still seen.
            new AddThreadAction(model).start();
        }
    };

    private final Action0 _onCancelAction = new Action0() {
        @Override
        public void call() {
            // Going through onBackPressed means Cancel shows the same discard prompt as the back
            // button.
            CreateThreadActivity.this.onBackPressed();
        }
    };

    private final View.OnClickListener _onToClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the newest picker result stream is allowed to update the recipients.
            if (_toSubscription != null && !_toSubscription.isUnsubscribed()) {
                _toSubscription.unsubscribe();
            }
            // combineLatest emits once the picker and the store have each emitted, and again
            // whenever either emits. A later store update therefore rebuilds the "To" text from
            // the last selected ids.
            _toSubscription = Observable.
                    combineLatest(
                            PeopleSelectionListActivity.start(CreateThreadActivity.this, new String[]{AuthenticationStore.getUserId()}, CollectionHelper.toArray(String.class, _memberIds), true),
                            StoreFactory.get(TempPeopleStore.class).obsTempPeople, new Func2<Collection<String>, Map<String, People>, PeopleMapModel>() {
                                @Override
                                public PeopleMapModel call(Collection<String> ids, Map<String, People> peopleMap) {
                                    List<People> list = new ArrayList<>();
                                    // An id with no entry in the map adds null, which keeps list
                                    // aligned with ids by position.
                                    for (String id : ids) {
                                        list.add(peopleMap.get(id));
                                    }

                                    return new PeopleMapModel(ids, list);
                                }
                            }).
                    subscribe(new Action1<PeopleMapModel>() {
                        @Override
                        public void call(PeopleMapModel model) {
                            // The current user is dropped only from the displayed names.
                            // _memberIds below still receives every id the picker returned.
                            List<People> peopleList = PeopleHelper.removePeople(model.list, AuthenticationStore.getUserId());
                            String name = PeopleHelper.getPeopleSubject(peopleList, "To");
                            _txtTo.setText(name);

                            _memberIds.clear();
                            _memberIds.addAll(model.ids);
                            _checkValid();
                        }
                    }, new Action1<Throwable>() {
                        // A picker error is ignored, leaving the recipients and the "To" text as
                        // they were.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    };

    private final View.OnClickListener _onSubjectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UIHelper.showKeyboard(ApplicationState.getCurrentActivity(), _edtSubject);
        }
    };

    private final TextWatcher _onSubjectChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable counts as length 0, so the counter shows the full limit.
            _updateCharCounter(_txtSubjectCount, MAX_SUBJECT_LENGTH, s != null ? s.toString().length() : 0);
            _checkValid();
        }
    };

    private final TextWatcher _onMessageChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            _updateCharCounter(_txtMessageCount, MAX_MESSAGE_LENGTH, s != null ? s.toString().length() : 0);
            _checkValid();
        }
    };

    /**
     * Examples: one member, empty subject and a 5-character message give _hasData true and
     * _isValid true. No members and a typed subject give _hasData true and _isValid false. One
     * member and a 1001-character message give _isValid false.
     */
    private void _checkValid() {
        int subjectLength = _edtSubject.getText() != null ? _edtSubject.getText().toString().length() : 0;
        int messageLength = _edtMessage.getText() != null ? _edtMessage.getText().toString().length() : 0;

        _hasData = !CollectionHelper.isEmpty(_memberIds) || subjectLength > 0 || messageLength > 0;
        // Sending needs at least one member, at least one of subject or message non-empty, and
        // neither over its limit.
        _isValid = !CollectionHelper.isEmpty(_memberIds) && subjectLength <= MAX_SUBJECT_LENGTH && messageLength <= MAX_MESSAGE_LENGTH && (subjectLength > 0 || messageLength > 0);
        _actionView.enableAction(_isValid);
    }

    private void _updateCharCounter(TextView textView, int maxCharLength, int length) {
        // The counter shows the characters remaining. A 100-character subject shows 0 in gray, and
        // a 103-character subject shows -3 in red because -3 is not greater than -1.
        int charLength = maxCharLength - length;
        textView.setText(String.valueOf(charLength));
        int color = charLength > -1 ? getResources().getColor(R.color.gray350) : getResources().getColor(R.color.red);
        textView.setTextColor(color);
    }

    ///Start Activity
    public static void startActivity(Context context) {
        // Opens the screen with no preselected recipient, which starts with Send disabled, and
        // with showArchive true.
        startActivity(context, null, null, true);
    }

    /**
     * A null memberId or memberName is stored as a null extra. onCreateContentView then skips it,
     * since both are checked with StringHelper.isEmpty.
     */
    public static void startActivity(Context context, String memberId, String memberName, boolean showArchive) {
        Intent intent = new Intent(context, CreateThreadActivity.class);
        intent.putExtra("$showArchive", showArchive);
        intent.putExtra("$memberName", memberName);
        intent.putExtra("$memberId", memberId);
        context.startActivity(intent);
    }
}
