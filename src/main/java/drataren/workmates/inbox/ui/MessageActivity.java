/*
 * Shows one conversation thread. The intent extras pick the thread. Two data views feed the
 * message list and the header from store observables. The composer sends text, photo or GIF
 * messages through the MessageContext that the message store emits for this thread. _context stays
 * null until the first matching emission, so resume syncing, paging back, sending and the
 * send-label colour all wait on it. Thread updates set _isSurvey and _enableSend, which gate the
 * header, the composer and the survey stream fed to the message source.
 */
package drataren.workmates.inbox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.inbox.action.ArchiveThreadAction;
import drataren.workmates.inbox.action.DeleteThreadAction;
import drataren.workmates.inbox.action.LoadThreadAction;
import drataren.workmates.inbox.action.ReadThreadAction;
import drataren.workmates.inbox.action.StartMessageAction;
import drataren.workmates.inbox.action.UnarchiveThreadAction;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.business.MessageHelper;
import drataren.workmates.inbox.business.MessageUISource;
import drataren.workmates.inbox.business.ThreadUISource;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.CameraActionResult;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ActionDialog;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.ui.view.HeaderEventView;
import drataren.workmates.shared.utilities.Animation.PhotoViewHelper;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class MessageActivity extends ProcessActivity {
    /**
     * Static flag set to the caller's showArchive value when a conversation is archived from here.
     * It outlives this activity and is visible to other classes.
     */
    public static boolean isArchived = false;
    private ImageView _imgCamera;
    private EditText _edtMessage;
    private TransformImage _imgGif;
    private GiphySearchView _giphySearchView;
    private TextView _txtText;
    private TextView _txtSend;
    private HeaderEventView _eventView;

    private PagingDataView<MessageUIModel> _messageDataView;
    private DataView<ThreadUIModel> _threadDataView;
    private boolean _isAdd;
    private boolean _showNotification;
    private boolean _showArchive;
    /**
     * Optional message id from the intent. When present and the app is offline, it drives the
     * one-time offline notice.
     */
    private String _messageId;
    /**
     * Shared by the message view and the action-lifecycle subscriber, so the offline notice fires
     * at most once per activity.
     */
    private boolean _hasShowInternet;
    /**
     * Starts from the $isArchive extra and is replaced by the thread's archived state on each
     * thread update. It decides which archive option the menu offers.
     */
    private boolean _archive;
    /**
     * True only for a non-survey thread where every other participant is inactive, or there are
     * none. While true, the message field is disabled, a send tap only clears the field, and GIF
     * and camera taps do nothing.
     */
    private boolean _enableSend;
    /**
     * Set from the first MessageStore emission whose thread id matches _threadId; null before
     * that.
     */
    private MessageContext _context;
    private String _userId;
    private int _threadId;
    private MessageAdapter _adapter;
    private RecyclerView _recyclerView;
    private String _threadName;

    /**
     * Request code passed to ThreadActivity. A RESULT_OK reply with it closes this activity too.
     */
    private final int CLOSE_MESSAGE_REQUEST_CODE = 999;
    private boolean _isSurvey = true;
    private ArrayList<String> _peopleIds = new ArrayList<>();
    /**
     * Survey flag stream passed to the message UI source. The BehaviorSubject hands its latest
     * value to late subscribers, and distinctUntilChanged drops repeats, so thread updates re-emit
     * only when the flag flips.
     */
    private BehaviorSubject<Boolean> _surveySource = BehaviorSubject.create();
    private Observable<Boolean> _obsSurvey = _surveySource.asObservable().distinctUntilChanged();

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // On each resume, asks the context for newer messages. This is skipped until the store has
        // emitted this thread.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                if (_context != null) {
                    _context.syncLatestMessage();
                }
            }
        });

        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && requestCode == CLOSE_MESSAGE_REQUEST_CODE) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.message_activity);

        _userId = AuthenticationStore.getUserId();

        Intent data = getIntent();
        // Extras are read before the views are built, since the data sources and the sync action
        // read _threadId and _isAdd. A missing thread id falls back to 0.
        _threadId = data.getIntExtra("$threadId", 0);
        _messageId = data.getStringExtra("$messageId");
        _isAdd = data.getBooleanExtra("$isAdd", false);
        _archive = data.getBooleanExtra("$isArchive", false);
        _showArchive = data.getBooleanExtra("$showArchive", true);

        _initView();
        _initDataView();
        // Clears this thread's pending notifications, marks it read and starts the message
        // session, then logs the view for analytics.
        FCMService.clearNotifications(this, _threadId);
        new ReadThreadAction(_threadId).start();
        new StartMessageAction(_threadId).start();
        new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.viewConversationDetail()).start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Returns the two data views built in _initDataView plus two inline subscribers. The
        // settings view shows the GIF button only when the tenant's administrator settings enable
        // Giphy. The action-lifecycle listener watches thread loads.
        return new SubscriptionInfo[]{
                _messageDataView,
                _threadDataView,
                new DataView<ExtraSettingModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<ExtraSettingModel> createDataSource() {
                        return SettingStore.instance.obsExtraSetting;
                    }

                    @Override
                    protected void onDataChanging(ExtraSettingModel model) {
                        // Any null link in model.tenant.administratorSettings counts as disabled,
                        // so the GIF button stays hidden until settings arrive.
                        boolean isEnable = model != null && model.tenant != null && model.tenant.administratorSettings != null
                                && model.tenant.administratorSettings.isGiphyEnabled;
                        UIHelper.setVisibility(_imgGif, isEnable);
                    }
                },
                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent data) {
                        if (data == null || !(data.action instanceof LoadThreadAction)) {
                            return;
                        }
                        LoadThreadAction action = (LoadThreadAction) data.action;
                        // Only a LoadThreadAction for this thread counts. It also needs a
                        // requested message id, a notice not yet shown and an offline app.
                        if (_hasShowInternet || action.getThreadId() != _threadId || StringHelper.isEmpty(_messageId) || !ApplicationState.isOffline()) {
                            return;
                        }
                        _hasShowInternet = true;
                        NetworkMessageHelper.forceShowOfflineMesasge();
                    }
                }
        };
    }

    private void _initView() {
        int primaryDark = getResources().getColor(R.color.colorPrimaryDark);
        _eventView = (HeaderEventView) findViewById(R.id.eventView);
        _eventView.showTitleIcon(false);
        _eventView.setImageColor(primaryDark);
        _txtSend = (TextView) findViewById(R.id.txtSend);
        _edtMessage = (EditText) findViewById(R.id.edtMessage);
        _imgGif = (TransformImage) findViewById(R.id.imgGif);
        _txtText = (TextView) findViewById(R.id.txtText);
        _imgCamera = (ImageView) findViewById(R.id.imgCamera);
        _recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        _giphySearchView = (GiphySearchView) findViewById(R.id.giphySearchView);

        _eventView.setBackAction(_onBackAction);
        _eventView.setHeaderAction(_onHeaderAction);
        _eventView.setExecuteAction(_onExecuteAction);
        _txtText.setOnClickListener(_onTextClick);
        _txtSend.setOnClickListener(_onSendClick);
        _imgGif.setOnClickListener(_onImageGifClick);
        _imgCamera.setOnClickListener(_onImageCameraClick);
        _giphySearchView.setOnItemClickListener(_onGifItemClick);
        _edtMessage.addTextChangedListener(_onMessageChangedListener);

        // Turning off change animations stops updated rows from cross-fading when an existing
        // message is redrawn.
        RecyclerView.ItemAnimator animator = _recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void _initDataView() {
        _adapter = new MessageAdapter(this, AuthenticationStore.getUserId()) {
            @Override
            protected void onCreateViewHolderEvent(MessageAdapter.MessageItemViewHolder holder) {
                holder.setOnItemClickListener(_onItemClickListener);
            }
        };
        (_messageDataView = new PagingDataView<MessageUIModel>(_recyclerView, _adapter) {
            private MessageUISource uiSource = new MessageUISource();

            @Override
            protected Observable<Collection<MessageUIModel>> createDataSource() {
                return StoreFactory.get(MessageStore.class)
                        .obsMessageChanged
                        .flatMap(new Func1<MessageContext, Observable<? extends Collection<MessageUIModel>>>() {
                            @Override
                            public Observable<? extends Collection<MessageUIModel>> call(MessageContext messageContext) {
                                // The store emits contexts for every thread. Other threads map to
                                // an empty stream so this list shows only its own messages, and
                                // the matching context is kept for sending and syncing.
                                if (messageContext == null || messageContext.getThreadId() != _threadId) {
                                    return Observable.empty();
                                }
                                _context = messageContext;
                                return uiSource.dataSource(_context, _obsSurvey);
                            }
                        });
            }

            @Override
            protected void onDataChanging(Collection<MessageUIModel> data) {
                super.onDataChanging(data);
                // Checks whether the requested message is among the loaded ones, and forces the
                // offline notice once if it is missing while offline. With data [a, b] and
                // _messageId c, the loop finds no match and the notice shows.
                if (data == null || StringHelper.isEmpty(_messageId) || _hasShowInternet || !ApplicationState.isOffline()) {
                    return;
                }

                boolean notFound = true;
                for (MessageUIModel item : data) {
                    if (StringHelper.equals(item.item.id, _messageId)) {
                        notFound = false;
                        break;
                    }
                }
                if (!notFound) {
                    return;
                }

                _hasShowInternet = true;
                NetworkMessageHelper.forceShowOfflineMesasge();
            }

            @Override
            protected void onDataChanged(Collection<MessageUIModel> data) {
                super.onDataChanged(data);
                if (CollectionHelper.isEmpty(data)) {
                    return;
                }
                // After a non-empty update, a list scrolled or selected at its last item follows
                // new messages to the end. One at its first item stays at the top.
                ScrollType scrollType = getScrollType();
                if (scrollType == ScrollType.LAST || isSelectAtLast()) {
                    scrollToEnd();
                } else if (scrollType == ScrollType.FIRST || isSelectAtFirst()) {
                    scrollToTop();
                }
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }

            @Override
            protected ActionBase onNextAction() {
                return null;
            }

            @Override
            protected ActionBase onPreviousAction() {
                return null;
            }
        })
                        .setScrollAction(new Action1<PagingDataView.ScrollType>() {
                            @Override
                            public void call(PagingDataView.ScrollType type) {
                                // Reaching the top asks the context for earlier messages.
                                if (type == PagingDataView.ScrollType.FIRST && _context != null) {
                                    _context.syncPreviousMessage();
                                }
                            }
                        });
        RecyclerView.LayoutManager manager = _recyclerView.getLayoutManager();
        // Stacking from the end keeps a short conversation against the bottom of the list.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).setStackFromEnd(true);
        }

        _threadDataView = new DataView<ThreadUIModel>() {
            private ThreadUISource _uiSource = new ThreadUISource();
            @Override
            protected ActionBase onSyncData() {
                // Loads this thread, passing along the $isAdd extra.
                return new LoadThreadAction(_threadId, _isAdd);
            }

            @Override
            protected Observable<ThreadUIModel> createDataSource() {
                return _uiSource.obsThreadById(_threadId);
            }

            @Override
            protected void onDataChanging(ThreadUIModel data) {
                if (data == null) {
                    return;
                }
                // Each thread update refreshes the survey flag, name, archive state and
                // participant ids. _peopleIds is built from the full employee list for
                // ThreadActivity, while the subtitle and the send check use the list without the
                // current user.
                _isSurvey = data.isSurvey;
                _threadName = data.item.name;
                _archive = data.item.archived;
                _peopleIds = PeopleHelper.getPeopleIds(data.employees);
                // hasSubject is true when the name is empty. Such threads get the title "No
                // Subject" at half alpha.
                boolean hasSubject = StringHelper.isEmpty(_threadName);
                List<People> peoples = PeopleHelper.removePeople(data.employees, AuthenticationStore.getUserId());

                // The send state is set before the survey flag is pushed. The header shows its
                // title icon only for non-survey threads.
                _checkSend(peoples, _isSurvey);
                _surveySource.onNext(_isSurvey);

                _eventView.showTitleIcon(!_isSurvey);
                _eventView.setAlphaTitle(hasSubject ? 0.5f : 1f);
                _eventView.setSubTitle(_getPeopleName(peoples));
                _eventView.setTitle(hasSubject ? "No Subject" : _threadName);
            }
        };
    }

    private Action0 _onBackAction = new Action0() {
        @Override
        public void call() {
            // When a context exists, tells it the screen is being left before finishing.
            if (_context != null) {
                _context.exit();
            }
            finish();
        }
    };

    private Action0 _onHeaderAction = new Action0() {
        @Override
        public void call() {
            // Survey threads ignore header taps. Others open ThreadActivity for a result, so it
            // can close this screen as well.
            if (_isSurvey) {
                return;
            }
            ThreadActivity.startActivity(MessageActivity.this, _threadId, _threadName, _peopleIds, CLOSE_MESSAGE_REQUEST_CODE);
        }
    };

    private Action0 _onExecuteAction = new Action0() {
        @Override
        public void call() {
            // The archive state is captured when the menu opens, so the label and the chosen
            // action agree even if a thread update changes _archive meanwhile.
            final boolean isArchive = _archive;
            OptionDialog dialog = new OptionDialog(MessageActivity.this);
            dialog.setArchiveText(isArchive ? "Unarchive Conversation" : "Archive Conversation");
            dialog.setArchiveAction(new Action0() {
                @Override
                public void call() {
                    // Unarchiving keeps the screen open and shows a notice. Archiving records
                    // _showArchive in the static flag, then closes the screen.
                    if (isArchive) {
                        new UnarchiveThreadAction(_threadId).start();
                        SnackBarMessage.showNotification("Conversation unarchived!");
                    } else {
                        MessageActivity.isArchived = _showArchive;
                        new ArchiveThreadAction(_threadId).start();
                        finish();
                    }
                }
            });
            dialog.setDeleteAction(new Action0() {
                @Override
                public void call() {
                    // Deletion needs a second confirmation. Only its execute action deletes the
                    // thread and closes the screen.
                    ActionDialog dialog = new ActionDialog(MessageActivity.this);
                    dialog.setText(LocalizeUtil.localize.deleteThreadMessage(), LocalizeUtil.localize.delete(), LocalizeUtil.localize.takeMeBack());
                    dialog.setExecuteAction(new Action0() {
                        @Override
                        public void call() {
                            new DeleteThreadAction(_threadId).start();
                            finish();
                        }
                    });
                    dialog.show();
                }
            });
            dialog.show();
        }
    };

    private View.OnClickListener _onSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While _enableSend is true, a send tap only clears the field. Otherwise, empty text
            // or a missing context sends nothing. A sent message plays the sound, scrolls to the
            // end and clears the field.
            if (_enableSend) {
                _edtMessage.setText("");
                return;
            }
            String content = _edtMessage.getText().toString();
            if (_context == null || StringHelper.isEmpty(content)) {
                return;
            }
            _context.sendMessage(MessageHelper.getMessage(_userId, content));
            SettingHelper.playSentMessage(_edtMessage.getContext());
            _messageDataView.scrollToEnd();
            _edtMessage.setText("");
        }
    };

    private View.OnClickListener _onImageGifClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_enableSend) {
                return;
            }
            _toggleGiphySearch();
        }
    };

    private View.OnClickListener _onImageCameraClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_enableSend) {
                return;
            }
            // Sends only the first picked file, as an image message. Its width and height are
            // decoded from the file and its MIME type is fixed to image/jpg. Nothing is sent
            // before the context exists.
            CameraHelper.showPhotoPicker(MessageActivity.this)
                    .subscribe(new Action1<CameraActionResult>() {
                        @Override
                        public void call(CameraActionResult result) {
                            //only get first file
                            if (result == null || CollectionHelper.isEmpty(result.filePaths) || _context == null) {
                                return;
                            }
                            String filePath = result.filePaths.get(0);
                            File file = new File(filePath);
                            String fileName = file.getName();
                            String mimeType = "image/jpg";
                            ImageHelper.DecodeSize size = ImageHelper.decodeSize(filePath);
                            _context.sendMessage(MessageHelper.getFileMessage(_userId, filePath, fileName, mimeType, size.width, size.height));
                        }
                    });
        }
    };

    private Delegate<GiphyData.GiphyImageData> _onGifItemClick = new Delegate<GiphyData.GiphyImageData>() {
        @Override
        public void execute(Object sender, GiphyData.GiphyImageData item) {
            if (_context == null) {
                return;
            }
            // Sends the chosen GIF by URL and size, then closes the search panel.
            _context.sendMessage(MessageHelper.getGifMessage(_userId, item.url, item.width, item.height));
            _toggleGiphySearch();
        }
    };

    private TextWatcher _onMessageChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The send label is tinted dark only when a context exists and the text is non-empty.
            // A null Editable counts as empty.
            String content = s != null ? s.toString() : null;
            int colorId = _context != null && !StringHelper.isEmpty(content) ? R.color.colorPrimaryDark : R.color.gray300;
            _txtSend.setTextColor(getResources().getColor(colorId));
        }
    };

    private Delegate<MessageUIModel> _onItemClickListener = new Delegate<MessageUIModel>() {
        @Override
        public void execute(Object sender, MessageUIModel model) {
            // Unsynchronized files open from the local path and synchronized ones from the server
            // resource URL. GIFs open from their URL, and other messages ignore the click.
            if (model.isFile) {
                if (!model.item.isSynchronized()) {
                    PhotoViewHelper.show(MessageActivity.this, null, model.item.filePath);
                } else {
                    PhotoViewHelper.show(MessageActivity.this, WebApiUrl.getResourceUrl(model.info.resource), null);
                }
            } else if (model.isGif) {
                PhotoViewHelper.show(MessageActivity.this, model.info.url, null);
            }
        }
    };

    private View.OnClickListener _onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the text label closes an open GIF panel before focusing the field and
            // showing the keyboard.
            if (_giphySearchView.getVisibility() == View.VISIBLE) {
                _toggleGiphySearch();
            }
            _edtMessage.requestFocus();
            UIHelper.showKeyboard(MessageActivity.this, _edtMessage);
        }
    };

    private void _toggleGiphySearch() {
        // Visibility is read before toggling. Closing the panel tints the controls primary, shows
        // the message field and hides the keyboard. Opening it tints them gray, hides the message
        // field and focuses the search box with the keyboard. Both ways end scrolled to the end.
        boolean isVisible = _giphySearchView.getVisibility() == View.VISIBLE;
        int color = getResources().getColor(isVisible ? R.color.colorPrimary : R.color.gray500);
        _txtText.setTextColor(color);
        _imgGif.setTransformColor(color);

        _giphySearchView.bindView(!isVisible);
        _edtMessage.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (!isVisible) {
            _giphySearchView.getTextSearch().requestFocus();
            UIHelper.showKeyboard(MessageActivity.this, _giphySearchView.getTextSearch());
        } else {
            UIHelper.hideKeyboard(MessageActivity.this, _giphySearchView.getTextSearch());
        }

        _messageDataView.scrollToEnd();
    }

    private String _getPeopleName(List<People> peoples) {
        // Survey threads always show "Survey Bot". Otherwise no people gives "No People", and one
        // person gives that person's short name. More people have their first names joined with
        // commas, so Ann and Bo give "Ann, Bo".
        if (_isSurvey) {
            return "Survey Bot";
        }

        int count = peoples != null ? peoples.size() : 0;
        if (count < 2) {
            return count == 0 ? "No People" : peoples.get(0).getShortName();
        }
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            People people = peoples.get(i);
            if (i > 0) {
                nameBuilder.append(", ");
            }
            nameBuilder.append(people.firstName);
        }
        return nameBuilder.toString();
    }

    private void _checkSend(List<People> peoples, boolean isSurvey) {
        // Survey threads leave _enableSend false. Otherwise it becomes true only when every listed
        // person is inactive. Three people with one inactive give 1 != 3, so false; an empty or
        // null list gives 0 == 0, so true. The message field is enabled exactly when the flag is
        // false.
        _enableSend = !isSurvey;
        if (_enableSend) {
            int count = peoples == null ? 0 : peoples.size();
            int inactiveCount = 0;
            for (int i = 0; i < count; i++) {
                if (!peoples.get(i).isActiveUser()) {
                    inactiveCount++;
                }
            }
            _enableSend = (inactiveCount == count);
        }
        _edtMessage.setEnabled(!_enableSend);
    }

    public static void startActivity(Context context, int threadId, boolean isArchive) {
        // Opens a thread with no target message, not as an add, and with showArchive true.
        startActivity(context, threadId, isArchive, false, true);
    }

    public static void startActivity(Context context, int threadId, boolean isArchive, boolean isAdd, boolean showArchive) {
        // Passes a null message id, so the offline checks stay off for this entry point.
        Intent intent = getIntent(context, threadId, null, isArchive, isAdd, showArchive);
        context.startActivity(intent);
    }

    /**
     * These keys must match those read in onCreateContentView. A null messageId turns off the
     * offline checks.
     */
    public static Intent getIntent(Context context, int threadId, String messageId, boolean isArchive, boolean isAdd, boolean showArchive) {
        Intent activityIntent = new Intent(context, MessageActivity.class);

        activityIntent.putExtra("$showArchive", showArchive);
        activityIntent.putExtra("$messageId", messageId);
        activityIntent.putExtra("$threadId", threadId);
        activityIntent.putExtra("$isArchive", isArchive);
        activityIntent.putExtra("$isAdd", isAdd);
        return activityIntent;
    }
}
