/*
 * Runs the leave-status editor: a status menu, a mention-aware text field and a set of
 * Anvil-mounted widgets all read and write one shared StatusUIModel, and each listener updates
 * that model and calls Anvil.render so every renderable redraws from it. The constructor binds the
 * menu, keyboard detection, text field and link handling, then _initAnvil mounts the toolbar,
 * schedule and post-to-feed controls. Group members from createDataSource reach onDataChanging and
 * fill the mention list. Pressing update may first ask for confirmation, then _createStatus turns
 * attachments into upload descriptors and starts a CreateStatusAction, and the outcome goes to the
 * subscriber of obsEvents.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.UnsafeLinkWatcher;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.PatternHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.CreateStatusAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.helpers.ScheduleLeaveHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.StatusUIModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.socialPost.store.actions.GenerateArticleAction;
import drataren.workmates.social.ui.widget.StatusMenu;
import drataren.workmates.social.ui.widget.customEditText.EditTextEventArgument;
import drataren.workmates.social.ui.widget.customEditText.EditTextWithSuffix;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Action2;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

public class CreateStatusMainView extends DataView<Collection<PeopleUIModel>> {
    /**
     * Signals sent to whoever subscribed through obsEvents: the cancel button sends CancelClick
     * and a successful status action sends Completed.
     */
    public enum Event {
        CancelClick,
        Completed
    }

    /**
     * Single source of truth for every renderable below; mutate it, then call Anvil.render, or the
     * widgets keep showing old values.
     */
    private StatusUIModel _model;
    private ViewGroup _postingToView;
    private EditTextWithSuffix _txtStatus;
    private Subscriber<? super Event> eventSubscriber;
    private ConfirmDialog _warningChangeStatusDlg;
    /**
     * URLs already sent for an article preview; nothing in this class clears it, so each URL is
     * requested at most once per view instance.
     */
    private List<String> _alreadyParse = new ArrayList<>();
    private boolean _mustApprovePost;
    /**
     * Filled from the leave-date picker result and read when deciding whether the update needs the
     * change-status confirmation.
     */
    private boolean _hasOngoingLeave;
    private StatusMenu _menu;
    /**
     * Passed unchanged into CreateStatusAction on every update.
     */
    private Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();

    /**
     * The three arrays list the same six leave kinds in the same order, one resource per kind, so
     * an edit to one array must be mirrored in the other two.
     */
    private final StatusMenu.OnInitialize _onMenuStatusInitialize = new StatusMenu.OnInitialize() {
        @Override
        public int[] setIcons() {
            return new int[]{
                    R.drawable.ic_out_of_office,
                    R.drawable.ic_sick,
                    R.drawable.ic_remote,
                    R.drawable.ic_vacation,
                    R.drawable.ic_business_trip,
                    R.drawable.ic_parental_leave
            };
        }

        @Override
        public int[] setCovers() {
            return new int[]{
                    R.drawable.office_illustration,
                    R.drawable.sick_illustration,
                    R.drawable.remote_illustration,
                    R.drawable.vacation_illustration,
                    R.drawable.business_illustration,
                    R.drawable.parental_illustration
            };
        }

        @Override
        public int[] getColors() {
            return new int[]{
                    R.color.leave_status_out_of_office,
                    R.color.leave_status_sick,
                    R.color.leave_status_remote,
                    R.color.leave_status_vacation,
                    R.color.leave_status_business_trip,
                    R.color.leave_status_parental
            };
        }
    };

    public CreateStatusMainView(View container, StatusUIModel model, ViewGroup postingToView) {
        // The model is stored before anything else because the dialog, the menu listener and every
        // renderable below read it.
        this._model = model;
        this._postingToView = postingToView;
        this._txtStatus = (EditTextWithSuffix) findViewById(container, R.id.txtMain);
        this._menu = (StatusMenu) findViewById(container, R.id.menuStatus);
        this._menu.setInitialize(_onMenuStatusInitialize);

        // The warning text is computed once from the status at construction time, so picking
        // another status later does not change the dialog's message.
        this._warningChangeStatusDlg = new ConfirmDialog(container.getContext(), R.drawable.attention, ScheduleLeaveHelper.getChangeCurrentStatusWarningMsg(_model.editingEvent.status), "Update");
        // On a menu pick the status, the field hint and the highlight colour are all updated
        // before rendering, so the title, cancel button and update button recolour together.
        this._menu.setSelectionChange(new Delegate() {
            @Override
            public void execute(Object leaveStatusType, Object args) {
                _model.editingEvent.status = (LeaveStatusType) leaveStatusType;
                LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status);
                _txtStatus.setHintTxt(config.hint);
                _model.iconHighlightColor = config.iconPrimaryColor;
                Anvil.render();
            }
        });

        // Keeps the menu's cover picture in step with isCoverExpanded, which the keyboard listener
        // and the title click change.
        AnvilHelper.mount(_menu, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean isCoverExpanded, Boolean wasCoverExpanded) {
                        ((StatusMenu) view).setDisplayCover(isCoverExpanded);
                    }
                }, _model.isCoverExpanded);
            }
        });
        // Preselects the menu entry that matches an existing event's status.
        if(this._model.editingEvent != null)
            this._menu.setMenuByType(this._model.editingEvent.status);

        final View activityRootView = findViewById(container, R.id.rootLayout);
        // Infers whether the soft keyboard is open from how much shorter the root layout is than
        // the window; an open keyboard collapses the cover.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Example: window 2000px, layout 1300px gives 700; if 200dp is 600px, 700
                        // is not below 600, so isCoverExpanded becomes false and the cover hides.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        _model.isCoverExpanded = (heightDiff < UIHelper.dp2Px(200));
                        Anvil.render();
                    }
                });

        RecyclerView mentionListView = (RecyclerView) findViewById(container, R.id.mentionLst);
        // Links the mention suggestion list to the field so typed mentions can show and filter it.
        _txtStatus.addLinkedElements(mentionListView, false, true);
        // Prefilled content is shown only when non-empty; with a people map, raw mention markup
        // becomes spans and the model keeps the span's plain text, so the character count matches
        // what the user sees.
        if (!StringHelper.isEmpty(_model.entity.content)) {
            if (_model.peopleMap != null && !_model.peopleMap.isEmpty()) {
                SpannableStringBuilder contentSpan = SocialItemHelper.rawTextToMentionSpan(_model.entity.content, _model.peopleMap, container.getContext());
                _model.entity.content = contentSpan.toString();
                _txtStatus.setContentTxt(contentSpan);
            } else {
                _txtStatus.setContentTxt(_model.entity.content);
            }
        }
        _txtStatus.eventChangeSource().subscribe(new Action1<EditTextEventArgument>() {
            @Override
            public void call(EditTextEventArgument eventArgument) {
                // Paste and whitespace are the points where a just-finished URL is checked; link
                // parsing is skipped while an image or article is attached, so only one attachment
                // kind is set up at a time.
                switch (eventArgument.event) {
                    case PASTED_EVEN:
                    case WHITE_SPACE_INSERTED:
                        if (!_model.hasImageAttached() && !_model.hasArticleAttached()) {
                            _tryParseLink(eventArgument.content);
                        }
                        break;
                    // Mention-list visibility is tracked in the model because the separator and
                    // the post-to-feed row both depend on it.
                    case ON_SHOW_MENTION_LST:
                        _model.isVisibleMentionList = true;
                        Anvil.render();
                        break;
                    case ON_HIDE_MENTION_LST:
                        _model.isVisibleMentionList = false;
                        Anvil.render();
                        break;
                }
            }
        });
        // The unsafe-link check feeds isContentSafe, which blocks the update button while posting;
        // an error snackbar is shown each time a check fails.
        _txtStatus.addTextChangedListener(
            new UnsafeLinkWatcher() {
                @Override
                public void onCheckResult(Boolean isSafe) {
                    _model.isContentSafe = isSafe;
                    if (!isSafe) {
                        SnackBarMessage.show(container.getContext().getResources().getString(R.string.link_unsafe), SnackBarMessage.MessageType.Error);
                    }
                    Anvil.render();
                }
            }
        );
        AnvilHelper.mount(_txtStatus, new Anvil.Renderable() {
            @Override
            public void view() {
                // Copies the field's text into the entity on every edit, which keeps the character
                // limit and the update state current.
                DSL.onTextChanged(new BaseDSL.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence text) {
                        _model.entity.content = _txtStatus.getContentTxt();
                    }
                });
                // Leaving post mode drops focus from the field, which matches the overlay that
                // covers it in that mode.
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean isCreatePost, Boolean wasCreatePost) {
                        if (!isCreatePost) {
                            view.clearFocus();
                        }
                    }
                }, _model.isCreatePost);
                // The suffix comes from the model; an empty value removes it instead of setting an
                // empty suffix.
                DSL.attr(new Anvil.AttrFunc<CharSequence>() {
                    @Override
                    public void apply(View view, CharSequence suffixText, CharSequence wasSuffixText) {
                        EditTextWithSuffix txtView = (EditTextWithSuffix) view;
                        if (!StringHelper.isEmpty(suffixText)) {
                            txtView.setSuffix(suffixText);
                        } else {
                            txtView.removeSuffix();
                        }
                    }
                }, _model.getSuffixText());
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.mentionListSeparator), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.visibility(_model.isVisibleMentionList);
            }
        });

        _initAnvil(container);
    }

    //region Observable
    public Observable<Event> obsEvents () {
        // Each new subscription replaces the stored subscriber, so only the latest one gets
        // events; events sent while nobody has subscribed are dropped by the null checks, and the
        // stream never completes.
        return Observable.create(new Observable.OnSubscribe<Event>() {
            @Override
            public void call(Subscriber<? super Event> subscriber) {
                eventSubscriber = subscriber;
            }
        });
    }
    //endregion

    //region Override
    @Override
    protected Observable<Collection<PeopleUIModel>> createDataSource() {
        // Loads the members of the entity's group, which become the people available for mentions.
        return PeopleHelper.peoplesInGroup(_model.entity.groupId, new PeopleUISource(), new GroupSocialUISource());
    }

    @Override
    protected void onDataChanging(Collection<PeopleUIModel> peopleUIModels) {
        // Every new batch of group members replaces the mention suggestions in the text field.
        _txtStatus.initMentionLst(peopleUIModels);
    }

    @Override
    protected ActionBase onSyncData() {
        // Returns null, so this view supplies no sync action.
        return null;
    }
    //endregion

    //region Private method
    private void _initAnvil(final View container) {
        // Mounts the remaining widgets; each renderable is rerun on Anvil.render, so every
        // attribute here stays a function of the model.
        final Context context = container.getContext();
        // The attachment overlay appears exactly when the user is not posting to the feed.
        AnvilHelper.mount(findViewById(container, R.id.viewattachmentOverlay), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.visibility(!_model.isCreatePost);
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.txtCancel), new Anvil.Renderable() {
            @Override
            public void view() {
                // Cancel only notifies the event subscriber; closing the screen is left to that
                // subscriber.
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (eventSubscriber != null){
                            eventSubscriber.onNext(Event.CancelClick);
                        }
                    }
                });
                DSL.textColor(SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).iconPrimaryColor);
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.txtTitle), new Anvil.Renderable() {
            @Override
            public void view() {
                // The title shows the display name of the selected status and, when tapped, sets
                // the cover flag to expanded if it is not already.
                DSL.text(SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).statusStr);
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!_model.isCoverExpanded) {
                            _model.isCoverExpanded = true;
                        }
                    }
                });
            }
        });
        AnvilHelper.mount(findViewById(container, R.id.dropdownImg), new Anvil.Renderable() {
            @Override
            public void view() {
                // The dropdown arrow is shown only while the cover is collapsed.
                DSL.visibility(!_model.isCoverExpanded);
            }
        });

        // Read once from resources and used by the update renderable to compute the remaining
        // characters.
        final int max_char = context.getResources().getInteger(R.integer.post_max_char);
        AnvilHelper.mount(findViewById(container, R.id.txtUpdate), new Anvil.Renderable() {
            @Override
            public void view() {
                // Enabled state and half-transparent look follow isAllowPost, which the click
                // handler checks again.
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean isAllowPost, Boolean isAllowPostOld) {
                        view.setEnabled(isAllowPost);
                        view.setAlpha(isAllowPost ? 1.0f : 0.5f);
                    }
                }, _model.isAllowPost());
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!_model.isAllowPost()) {
                            return;
                        }
                        // Confirmation is needed only if the user already has a leave status and
                        // the edit either has no schedule, or is ongoing while the date picker
                        // reported no existing ongoing leave. Example: on leave, picking ongoing
                        // dates with hasOnogingLeave false shows the dialog.
                        boolean isShowWarningDlg = SocialItemUIHelper.isLeaveStatus(AuthenticationStore.getUser().leaveStatus)
                                && (_model.editingEvent == null || _model.editingEvent.isEmpty() || (ScheduleLeaveHelper.isOngoingLeave(_model.editingEvent) && !_hasOngoingLeave));
                        if (isShowWarningDlg) {
                            // The status is created only if the dialog result is true; any other
                            // answer leaves the screen unchanged.
                            _warningChangeStatusDlg.showForResult().subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        _createStatus(context, container);
                                    }
                                }
                            });
                        } else {
                            _createStatus(context, container);
                        }
                    }
                });
                // Example: limit 500 and 520 typed characters give -20, so the button is invalid
                // while posting to the feed.
                int leftChar = max_char - (StringHelper.isEmpty(_model.entity.content) ? 0 : _model.entity.content.length());
                // When not posting, the ternary reduces to true, so only connectivity matters;
                // when posting, the text must also fit the limit and pass the link check.
                boolean isValid = _model.isOnline &&
                        (_model.isCreatePost ? (leftChar >= 0 && _model.isContentSafe) : !_model.isCreatePost);

                DSL.enabled(isValid);
                // Valid state uses the status colour, otherwise gray400.
                DSL.textColor(isValid ? SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).iconPrimaryColor : context.getResources().getColor(R.color.gray400));
            }
        });

        AnvilHelper.bindClickEvent(findViewById(container, R.id.btnSetLeaveDates), new Action1<View>() {
            @Override
            public void call(View view) {
                // The picker is opened with the current event and status; its result replaces the
                // event and updates the ongoing-leave flag used by the confirmation check.
                SelectLeaveDatesActivity.start(container.getContext(), _model.editingEvent, _model.editingEvent.status).subscribe(new Action1<SelectLeaveDatesActivity.CalendarEventWrapper>() {
                    @Override
                    public void call(SelectLeaveDatesActivity.CalendarEventWrapper wrapper) {
                        _model.editingEvent = wrapper.calendarLeaveEvent;
                        _hasOngoingLeave = wrapper.hasOnogingLeave;
                        Anvil.render();
                    }
                });
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.iconScheduledLeave), new Anvil.Renderable() {
            @Override
            public void view() {
                // Keyed on the status, so the icon is retinted when the status changes; an event
                // with dates gets the status colour and an empty one gets null, which removes the
                // tint.
                DSL.attr(new Anvil.AttrFunc<LeaveStatusType>() {
                    @Override
                    public void apply(View view, LeaveStatusType status, LeaveStatusType oldStatus) {
                        ((TransformImage) view).setTransformColor(_model.editingEvent != null && !_model.editingEvent.isEmpty() ? Integer.valueOf(SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).iconPrimaryColor) : null);
                    }
                }, _model.editingEvent.status);
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.txtScheduledLeave), new Anvil.Renderable() {
            @Override
            public void view() {
                // A date range needs an event with both dates; otherwise a prompt to pick dates is
                // shown.
                if (_model.editingEvent != null && _model.editingEvent.leavingOn != null && _model.editingEvent.returningOn != null) {
                    // The year is left out only when both ends fall in the current year, so a
                    // range across a year boundary shows the year on both dates.
                    boolean isCurrentYear = DateTimeHelper.isInCurrentYear(_model.editingEvent.leavingOn) && DateTimeHelper.isInCurrentYear(_model.editingEvent.returningOn);
                    DSL.text(DateTimeHelper.format(_model.editingEvent.leavingOn, isCurrentYear ? "MMM dd" : "MMM dd, yyyy") //Scheduled leave date
                            .concat(" - ")
                            .concat(DateTimeHelper.format(_model.editingEvent.returningOn, isCurrentYear ? "MMM dd" : "MMM dd, yyyy")));
                    DSL.textColor(SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).iconPrimaryColor);
                }
                else {
                    DSL.text(container.getResources().getString(R.string.specify_leave_date));
                }
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.viewDisableOverlay), new Anvil.Renderable() {
            @Override
            public void view() {
                // Covers the editing area while not posting to the feed, like the attachment
                // overlay.
                DSL.visibility(!_model.isCreatePost);
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.switchPostToFeed), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onCheckedChange(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCreate) {
                        // Visibility of the posting-to view is set here directly because it is not
                        // mounted through Anvil.
                        _model.isCreatePost = isCreate;
                        _postingToView.setVisibility(isCreate ? View.VISIBLE : View.GONE);
                    }
                });
                DSL.checked(_model.isCreatePost);
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.viewPostToFeed), new Anvil.Renderable() {
            @Override
            public void view() {
                // The post-to-feed row is shown only while the cover is expanded and no mention
                // suggestions are open.
                DSL.visibility(_model.isCoverExpanded && !_model.isVisibleMentionList);
            }
        });

    }

    private void _createStatus(Context context, View container) {
        // Hides the keyboard and shows progress; the action callback below hides the progress
        // again on every outcome.
        drataren.workmates.shared.utilities.UIHelper.hideKeyboard(context, container);
        drataren.workmates.shared.utilities.UIHelper.showProgress(context, null, "Updating your status...");
        List<ApiFileInfo> attachedImages = new ArrayList<>();
        if (!CollectionHelper.isEmpty(_model.getAttachImages())) {
            // The media list is created on demand so existing entries are kept and appended to.
            if (_model.entity.media == null) {
                _model.entity.media = new ArrayList<>();
            }
            for (ImageFileInfo imageAttach : _model.getAttachImages()) {
                // Null entries and entries without a file are skipped; a non-null thumbnail marks
                // the item as a video for both the upload descriptor and the media record.
                if (imageAttach != null && imageAttach.file != null) {
                    ApiFileInfo fileCreate = new ApiFileInfo();
                    fileCreate.path = imageAttach.file.getPath();
                    fileCreate.extension = imageAttach.extension;
                    fileCreate.hasScale = imageAttach.hasScale;
                    fileCreate.isVideo = imageAttach.thumbnail != null;
                    fileCreate.videoScaleSize = imageAttach.videoScaleSize;
                    SocialMedia media = new SocialMedia();
                    media.resourceId = fileCreate.path;
                    media.thumbnailResourceId = imageAttach.thumbnail;
                    media.durationInSeconds = imageAttach.durationInSecond;
                    _model.entity.media.add(media);
                    attachedImages.add(fileCreate);
                }
            }
        }
        // The entity and the raw-text content travel separately; mention spans from the field are
        // turned back into raw markup for the request.
        CreateStatusAction action = new CreateStatusAction(
                _model.entity.groupId,
                _model.entity,
                attachedImages,
                _mustApprovePost,
                SocialItemHelper.mentionSpanToRawText(_txtStatus.getContentTxtWithSpans()),
                _model.editingEvent,
                _model.isCreatePost,
                _selectedItems);
        // Success notifies Completed; known action errors map to specific messages, and other
        // failures show a general one.
        startAction(action, new Action2<Boolean, Throwable>() {
            @Override
            public void call(Boolean success, Throwable throwable) {
                drataren.workmates.shared.utilities.UIHelper.hideProgress();
                if (success) {
                    if (eventSubscriber != null) {
                        eventSubscriber.onNext(Event.Completed);
                    }
                } else if (throwable instanceof ActionThrowable) {
                    ActionThrowable ex = (ActionThrowable) throwable;
                    // Each error code gets its own message. "Unsafe" shows nothing here, and
                    // failures that are not ActionThrowable get a general message.
                    switch (ex.errorCode){
                        case "400":
                            SnackBarMessage.show("Your leave status is already posted and can’t be deleted!", SnackBarMessage.MessageType.Error);
                            break;
                        case "404":
                            SnackBarMessage.show("Your leave status no longer exist!", SnackBarMessage.MessageType.Error);
                            break;
                        case "Unsafe":
                            break;
                        default:
                            SnackBarMessage.show("Error happen when update status " + throwable.getMessage(), SnackBarMessage.MessageType.Error);
                            break;
                    }
                } else {
                    SnackBarMessage.show("Error happen when update status", SnackBarMessage.MessageType.Error);
                }
            }
        });
    }

    private void _tryParseLink(String text) {
        // Scans for URLs and starts a preview only for the first URL not seen before; the break
        // stops after that one, so a paste with several new links fetches a single preview.
        Matcher matcher = PatternHelper.URL_REGEX.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (_alreadyParse.contains(url)) {
                continue;
            }
            _alreadyParse.add(url);
            // A placeholder with NotComplete is set on the model before the fetch starts, so the
            // attachment is shown at once and later calls skip parsing because an article is now
            // attached.
            ArticleDetails details = new ArticleDetails(url, ArticleDetails.AttachmentType.Website, ArticleDetails.ParseResult.NotComplete);
            _model.setArticleDetails(details);
            new GenerateArticleAction(url).start();

            break;
        }
    }
    //endregion

    //region Properties
    public EditTextWithSuffix getStatusText() {
        return this._txtStatus;
    }

    public void setMustApprovePost(boolean mustApprovePost) {
        // Read when the update is sent, so it must be set before the user presses update to take
        // effect.
        this._mustApprovePost = mustApprovePost;
    }
    //endregion
}
