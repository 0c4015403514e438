/*
 * Screen for creating a new group or editing an existing one, chosen by the Group passed in the
 * intent extra. The text watchers, the color picker and the store's name-check results each call
 * _enableCreate, which uses _isValidGroup to decide whether Create/Save is enabled.
 * _isCheckingName is the shared flag that blocks saving while a name check is pending or after the
 * name is reported taken. Pressing Create copies the edited fields and header crop data into
 * _group and adds or removes the current user from the members according to the join switch. It
 * then subscribes for the first UpdateGroupAction event before starting that action, and the
 * screen finishes only when the completed event carries the same Group instance. Leaving with
 * unsaved edits asks for confirmation first.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.EventType;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.action.CheckGroupAction;
import drataren.workmates.group.action.UpdateGroupAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.CheckGroupModel;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.model.CameraActionResult;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Action3;
import rx.functions.Func1;

public class CreateGroupActivity extends ProcessActivity
{
    /**
     * Intent extra key under which startActivity stores the group and onCreateContentView reads it
     * back.
     */
    private final static String GROUP_PARAM = "$group";

    //region Fields

    private Group _group;
    /**
     * Name the group had when the screen opened. The name watcher skips the existence check while
     * the field equals it, and onBackPressed compares against it to detect edits.
     */
    private String _groupName;

    private TextView _txtTitle, _txtError, _txtCancel, _txtCreate, _txtAddMember, _txtNameCounter, _txtDescCounter;
    private Switch _joinSwitch;
    private ProgressBar _progressNameValid;
    private ImageView _imgNameValid;
    private ViewGroup _joinGroupView;
    private GroupHeaderImageView _headerImageView;
    private EditText _edtGroupName, _edtGroupDesc;
    private GroupColorView _groupColorView;
    /**
     * Keeps the one-shot listener for the save result so the onDestroy hook can unsubscribe it if
     * the screen closes before the action reports back.
     */
    private Subscription _createSubscription;

    /**
     * True while a name check is needed or pending, and also after a check reports that the name
     * exists. While it is set, _isValidGroup returns false, so Create stays disabled.
     */
    private boolean _isCheckingName;

    /**
     * Input is not cut at these limits. Going over only turns the counter red and disables Create
     * through _isValidGroup.
     */
    private final int MAX_NAME_LENGTH = 40, MAX_DESC_LENGTH = 500;

    //endregion

    //region Events

    private View.OnClickListener _onCancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Cancel goes through onBackPressed, so the discard confirmation applies to it as
            // well.
            onBackPressed();
        }
    };
    private View.OnClickListener _onCreateClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Repeats the same checks that drive the button's enabled state before anything is
            // written into _group.
            if (!_isValidGroup()) return;

            _group.name = _getGroupName();
            _group.description = _getGroupDesc();

            // With the switch on, the current user is added as a Member only when containInGroup
            // finds no existing entry, so repeated saves don't add the user twice.
            if (_joinSwitch.isChecked())
            {
                if (!GroupHelper.containInGroup(_group.memberList, AuthenticationStore.getUserId()))
                {
                    GroupMember groupMember = new GroupMember();
                    groupMember.memberType = MemberType.Member;
                    groupMember.memberId = AuthenticationStore.getUserId();
                    _group.memberList.add(groupMember);
                }
            }
            else
            {
                // With the switch off, the loop finds the first member whose id matches the
                // current user and removes that entry.
                if (_group.memberList != null)
                {
                    GroupMember removedGroupMember = null;
                    for (GroupMember groupMember : _group.memberList)
                    {
                        if (StringHelper.equals(groupMember.memberId, AuthenticationStore.getUserId()))
                        {
                            removedGroupMember = groupMember;
                            break;
                        }
                    }

                    _group.memberList.remove(removedGroupMember);
                }
            }

            // The image path travels to the action separately, while the crop parameter CSVs for
            // the list and header images are stored on the group's header.
            String imagePath = _headerImageView.getImagePath();
            _group.header.listResourceCropParametersCsv = _headerImageView.getSubDropCsv();
            _group.header.headerResourceCropParametersCsv = _headerImageView.getMainDropCsv();

            // The progress indicator is hidden in both the event callback and the error callback
            // below.
            UIHelper.showWorkingProgress(CreateGroupActivity.this);

            // first() keeps only the first lifecycle event whose action is an UpdateGroupAction
            // and then completes, so this listener handles exactly one save result. Results are
            // observed on the main thread because the handlers touch views.
            _createSubscription = ActionEvent.actionLifecycle.observeOn(AndroidSchedulers.mainThread())
                    .first(new Func1<ActionEvent, Boolean>()
                    {
                        @Override
                        public Boolean call(ActionEvent actionEvent)
                        {
                            return actionEvent.action instanceof UpdateGroupAction;
                        }
                    }).subscribe(new Action1<ActionEvent>()
                    {
                        @Override
                        public void call(ActionEvent actionEvent)
                        {
                            UIHelper.hideProgress();
                            if (actionEvent.type == EventType.COMPLETED)
                            {
                                UpdateGroupAction updateGroupAction = (UpdateGroupAction) actionEvent.action;
                                Group group = updateGroupAction.getGroup();
                                // Identity comparison: the screen finishes only when the event's
                                // action carries this screen's own _group object. A completed
                                // UpdateGroupAction for another group hides the progress but
                                // leaves the screen open.
                                if (_group == group) CreateGroupActivity.this.finish();
                            }
                            else SnackBarMessage.showError("An error occurred, please try again.");

                        }
                    }, new Action1<Throwable>()
                    {
                        @Override
                        public void call(Throwable throwable)
                        {
                            UIHelper.hideProgress();
                            // An UnknownHostException shows no snackbar here; any other failure
                            // shows the generic error.
                            if (!(throwable instanceof UnknownHostException))
                                SnackBarMessage.showError("An error occurred, please try again.");
                        }
                    });
            // Started once the screen listens for its end, so a quick answer is not missed.
            new UpdateGroupAction(_group, imagePath).start();
        }
    };


    private View.OnClickListener _onAddMemberClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        }
    };
    private GroupNameWatcher _onGroupNameWatcherListener = new GroupNameWatcher()
    {
        @Override
        public void onCheckResult(String group)
        {
            // Reads the current field text rather than the value passed in, so the check targets
            // what is in the field now.
            String groupName = _getGroupName();

            // Starts a CheckGroupAction only when afterTextChanged has marked the name as needing
            // a check. The group id is sent with the name.
            if (_isCheckingName )
            {
                new CheckGroupAction(groupName, _group.id).start();
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            super.afterTextChanged(s);

            String groupName = _getGroupName();
            int nameLength = groupName.length();

            // An empty name, or the original one, needs no existence check, so the flag clears and
            // the error text is wiped. Any other text sets the flag and disables Create until a
            // check result clears it. Example: editing "Team" to "Team2" sets the flag, and
            // reverting to "Team" clears it.
            if (nameLength == 0 || StringHelper.equals(groupName, _groupName))
            {
                _isCheckingName = false;
                _txtError.setText("");
            }
            else
            {
                _isCheckingName = true;
            }

            _enableCreate();
            // Shows the spinner while a check is due and hides the validity icon until a result
            // arrives.
            _showCheckGroup(_isCheckingName, false);
            _updateCharCounter(_txtNameCounter, MAX_NAME_LENGTH, nameLength);

        }
    };
    private TextWatcher _onGroupDescWatcherListener = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            int descLength = _getGroupDesc().length();
            _updateCharCounter(_txtDescCounter, MAX_DESC_LENGTH, descLength);
            _enableCreate();
        }
    };
    /**
     * The chosen color id is stored on the group, which _isValidGroup requires. The color name is
     * used to look up a hex value for the status bar, and a lookup result of 0 leaves the status
     * bar unchanged.
     */
    private Action2<String, String> _onSelectedColorListener = new Action2<String, String>()
    {
        @Override
        public void call(String colorId, String colorName)
        {
            _group.colorId = colorId;
            _enableCreate();

            int lightHex = GroupHelper.getColorHex(colorName);
            if (lightHex != 0) UIHelper.updateStatusBarColor(CreateGroupActivity.this.getWindow(), lightHex);
        }
    };

    private Action0 _onAddHeaderImageListener = new Action0()
    {
        @Override
        public void call()
        {
            CameraHelper.showPhotoPicker(CreateGroupActivity.this).subscribe(new Action1<CameraActionResult>()
            {
                @Override
                public void call(CameraActionResult result)
                {
                    // Only the first returned file path is used. A null result or an empty path
                    // list passes null to showImagePreview.
                    String file = result != null && !CollectionHelper.isEmpty(result.filePaths) ? result.filePaths.get(0) : null;
                    _headerImageView.showImagePreview(file, null);
                }
            });

        }
    };

    private Action0 _onSubImageListener = new Action0()
    {
        @Override
        public void call()
        {
            CameraHelper.showSmallPhotoPicker(CreateGroupActivity.this).subscribe(new Action1<CameraActionResult>()
            {
                @Override
                public void call(CameraActionResult result)
                {
                    // Edit and Remove map to editing and clearing the sub image; any other action
                    // is ignored.
                    if (result.action == CameraActionResult.CameraAction.Edit) _headerImageView.editSubImage();
                    else if (result.action == CameraActionResult.CameraAction.Remove) _headerImageView.clearSubImage();
                }
            });
        }
    };

    private Action0 _onMainImageListener = new Action0()
    {
        @Override
        public void call()
        {
            CameraHelper.showFullPhotoPicker(CreateGroupActivity.this).subscribe(new Action1<CameraActionResult>()
            {
                @Override
                public void call(CameraActionResult result)
                {
                    // Unlike the sub image handler, any action other than Edit or Remove is
                    // treated as a new photo, and its first file path is previewed.
                    if (result.action == CameraActionResult.CameraAction.Edit) _headerImageView.editMainImage();
                    else if (result.action == CameraActionResult.CameraAction.Remove) _headerImageView.clearImagePreview();
                    else
                    {
                        String file = result != null && !CollectionHelper.isEmpty(result
                                .filePaths) ? result.filePaths.get(0) : null;
                        _headerImageView.showImagePreview(file, null);
                    }
                }
            });

        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.create_group_activity);

        // Anything other than a Group in the extra, including no extra at all, yields a fresh
        // Group. setDefault runs in both cases before the original name is captured.
        Serializable requestData = getIntent().getSerializableExtra(GROUP_PARAM);
        _group = requestData instanceof Group ? (Group) requestData : new Group();
        _group.setDefault();
        _groupName = _group.name;

        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtError = (TextView) findViewById(R.id.txt_error);
        _txtCancel = (TextView) findViewById(R.id.txtCancel);
        _txtCreate = (TextView) findViewById(R.id.txtCreate);
        _txtAddMember = (TextView) findViewById(R.id.btn_add_members);
        _txtNameCounter = (TextView) findViewById(R.id.txt_char_counter);
        _txtDescCounter = (TextView) findViewById(R.id.txt_desc_counter);

        _edtGroupDesc = (EditText) findViewById(R.id.txt_desc);
        _edtGroupName = (EditText) findViewById(R.id.et_group_name);
        _groupColorView = (GroupColorView) findViewById(R.id.groupColorView);
        _joinSwitch = (Switch) findViewById(R.id.swt_join);
        _joinGroupView = (ViewGroup) findViewById(R.id.joinGroupView);

        _imgNameValid = (ImageView) findViewById(R.id.img_name_validation);
        _progressNameValid = (ProgressBar) findViewById(R.id.prg_validation);
        _headerImageView = (GroupHeaderImageView) findViewById(R.id.headerImageView);

        _txtCancel.setOnClickListener(_onCancelClickListener);
        _txtCreate.setOnClickListener(_onCreateClickListener);
        _txtAddMember.setOnClickListener(_onAddMemberClickListener);

        _edtGroupName.addTextChangedListener(_onGroupNameWatcherListener);
        _edtGroupDesc.addTextChangedListener(_onGroupDescWatcherListener);
        _groupColorView.setSelectedActionListener(_onSelectedColorListener);
        _headerImageView.setOnSubImageClickListener(_onSubImageListener);
        _headerImageView.setOnAddImageListener(_onAddHeaderImageListener);
        _headerImageView.setOnMainImageClickListener(_onMainImageListener);

        // A non-empty id means edit mode: the join row is hidden, the title and button label
        // change, and the fields are prefilled. Setting the text fires the watchers, which refresh
        // the counters and the Create state. Because the prefilled name equals _groupName, no name
        // check starts.
        if (!StringHelper.isEmpty(_group.id))
        {
            _joinGroupView.setVisibility(View.GONE);
            _txtTitle.setText(getString(R.string.edit_group_title));
            _txtCreate.setText(getString(R.string.save));
            _joinSwitch.setChecked(GroupHelper.containInGroup(_group.memberList, AuthenticationStore.getUserId()));
            _edtGroupName.setText(_group.name);
            _edtGroupDesc.setText(_group.description);
            _headerImageView.showImagePreview(null, _group.header);
            _updateMemberText(_group.memberList != null ? _group.memberList.size() : 0);
        }
        else
        {
            // New groups default to the creator joining.
            _joinSwitch.setChecked(true);
        }
    }


    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle)
    {
        super.attachedLifeCycle(lifeCycle);

        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>()
        {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data)
            {
                // 998 returns the main image crop, 999 the sub image crop
                if (resultCode == RESULT_OK && (requestCode == 998 || requestCode == 999))
                {
                    // The crop points sent back under "$dropPoint" are applied to whichever header
                    // image the request code names.
                    boolean isMain = requestCode == 998;
                    float[] params = data.getFloatArrayExtra("$dropPoint");
                    if (isMain) _headerImageView.updateMainImage(params);
                    else _headerImageView.updateSubImage(params);
                }
            }
        });

        lifeCycle.addOnDestroy(new Action0()
        {
            @Override
            public void call()
            {
                // Stops a pending save listener so it can no longer call back into this finished
                // screen.
                if (_createSubscription != null && !_createSubscription.isUnsubscribed())
                {
                    _createSubscription.unsubscribe();
                }
            }
        });

    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Reacts to the store's name-existence results. Errors and results for a name other than
        // the current field text are dropped, so a late answer for an earlier name cannot change
        // the state.
        SubscriptionInfo<CheckGroupModel> checkedGroupNameChanged = new SubscriptionInfo<CheckGroupModel>()
        {
            @Override
            protected Observable<CheckGroupModel> createDataSource()
            {
                return StoreFactory.get(GroupStore.class).obsGroupExit;
            }

            @Override
            protected void onDataChanging(CheckGroupModel checkGroupModel)
            {
                if (checkGroupModel != null && !checkGroupModel.isError && StringHelper.equals(checkGroupModel.groupName,
                        _getGroupName()))
                {

                    if (!checkGroupModel.isExist)
                    {
                        _txtError.setText("");
                        _txtError.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        _txtError.setVisibility(View.VISIBLE);
                        _txtError.setText(getString(R.string.group_name_exist_message));
                    }

                    // An existing name keeps the flag true, so Create stays disabled, while a free
                    // name clears it. The validity icon then shows a green or red mark and the
                    // spinner is hidden.
                    _isCheckingName = checkGroupModel.isExist;
                    _showValidGroup(!checkGroupModel.isExist);
                    _showCheckGroup(false, true);
                    _enableCreate();
                }
            }

        };

        SubscriptionInfo<List<GroupColor>> groupColorChanged = new SubscriptionInfo<List<GroupColor>>()
        {

            @Override
            protected Observable<List<GroupColor>> createDataSource()
            {

                // Turns the store's color set into a list sorted ascending by
                // originalOrderFromAPI. An empty set becomes an empty list, so the picker always
                // receives a list.
                return StoreFactory.get(GroupStore.class).obsGroupColors
                        .map(new Func1<ImmutableSet<GroupColor>, List<GroupColor>>()
                        {
                            @Override
                            public List<GroupColor> call(ImmutableSet<GroupColor> colors)
                            {
                                if (!CollectionHelper.isEmpty(colors))
                                {
                                    List<GroupColor> groupColors = colors.toList();
                                    Collections.sort(groupColors, new Comparator<GroupColor>()
                                    {
                                        @Override
                                        public int compare(GroupColor color1, GroupColor color2)
                                        {
                                            return color1.originalOrderFromAPI - color2.originalOrderFromAPI;
                                        }
                                    });

                                    return groupColors;
                                }

                                return new ArrayList<>();
                            }
                        });
            }

            @Override
            protected void onDataChanging(List<GroupColor> groupColorList)
            {
                // Passes the group's current colorId so the picker can mark the existing
                // selection.
                _groupColorView.setColor(groupColorList, _group.colorId);
            }

        };

        return new SubscriptionInfo[]{checkedGroupNameChanged, groupColorChanged};
    }

    //endregion

    @Override
    public void onBackPressed()
    {
        // Since && binds tighter than ||, the screen counts as changed in three cases: the name
        // differs from the original, the description differs from the stored one (a null
        // description counts as empty), or the group is new and its member list is non-empty.
        // Example: editing a group and changing only its description triggers the dialog.
        if (_group != null && (!_getGroupName().equals(_groupName != null ? _groupName : "") || !_getGroupDesc()
                .equals(_group.description != null ? _group.description : "") || StringHelper.isEmpty(_group.id) && !
                CollectionHelper.isEmpty(_group.memberList)))
        {
            ConfirmDialog confirmDialog = new ConfirmDialog(
                    this, R.drawable.attention, "Are you sure you want to discard changes?",
                    "Discard");
            confirmDialog.showForResult().subscribe(new Action1<Boolean>()
            {
                @Override
                public void call(Boolean isConfirmed)
                {
                    // Leaves only on confirmation; declining keeps the screen open with its edits.
                    if (isConfirmed) CreateGroupActivity.super.onBackPressed();

                }
            });
        }
        else super.onBackPressed();
    }

    /**
     * Runs after every input change and name-check result. When disabled, the button is grayed and
     * drawn at half opacity.
     */
    private void _enableCreate()
    {
        boolean enable = _isValidGroup();
        _txtCreate.setEnabled(enable);
        _txtCreate.setTextColor(enable ? getResources().getColor(R.color.colorPrimaryDark) : getResources()
                .getColor(R.color.gray550));
        _txtCreate.setAlpha(enable ? 1.0f : 0.5f);
    }

    private String _getGroupName()
    {
        // A null Editable is treated as empty text, so callers can use length and equals without
        // null checks.
        return _edtGroupName.getText() != null ? _edtGroupName.getText().toString() : "";
    }

    private String _getGroupDesc()
    {
        return _edtGroupDesc.getText() != null ? _edtGroupDesc.getText().toString() : "";
    }

    private boolean _isValidGroup()
    {
        String groupName = _getGroupName();
        String groupDesc = _getGroupDesc();

        int nameLength = groupName.length();
        int descLength = groupDesc.length();

        // Every condition must hold: no pending or failed name check, a description of at most 500
        // characters, a chosen color, and a name of 1 to 40 characters. Example: a 41-character
        // name fails even if everything else is fine.
        return !_isCheckingName && descLength <= MAX_DESC_LENGTH && !StringHelper.isEmpty
                (_group.colorId) && nameLength > 0 && nameLength <= MAX_NAME_LENGTH;
    }

    private void _updateMemberText(int memberCount)
    {
        // The label depends on the mode, and the count is appended only when non-zero. Example: 3
        // members gives the label followed by " (3)".
        String text = getString(StringHelper.isEmpty(_group.id) ? R.string.add_members : R.string.members);
        _txtAddMember.setText(memberCount != 0 ? text + " (" + memberCount + ")" : text);
    }

    private void _showValidGroup(boolean isValid)
    {
        _imgNameValid.setImageResource(isValid ? R.drawable.green_check_circle : R.drawable.red_check_cancel);
    }

    /**
     * The icon and the spinner are toggled separately. Callers pass (true, false) while waiting
     * for a check and (false, true) once a result is shown.
     */
    private void _showCheckGroup(boolean isChecking, boolean isShowValid)
    {
        _imgNameValid.setVisibility(isShowValid ? View.VISIBLE : View.GONE);
        _progressNameValid.setVisibility(isChecking ? View.VISIBLE : View.GONE);
    }

    private void _updateCharCounter(TextView counterText, int maxLength, int textLength)
    {
        // Shows the remaining characters, which go negative past the limit. Example: max 40 with
        // 43 typed shows -3 in red, while exactly 40 shows 0 in gray.
        int charCount = maxLength - textLength;
        counterText.setText(String.valueOf(charCount));
        counterText.setTextColor(charCount > -1 ? getResources().getColor(R.color.gray350) : getResources()
                .getColor(R.color.red));
    }

    /**
     * Passing a null group opens the screen in create mode, because onCreateContentView only
     * accepts an extra that is a Group.
     */
    public static void startActivity(Context context, Group group)
    {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        intent.putExtra(GROUP_PARAM, group);
        context.startActivity(intent);
    }


}
