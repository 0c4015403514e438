/*
 * Drives a profile edit screen: it binds one person's data into form fields, copies each edit back
 * into a working model and saves it through a chain of network calls. The data source combines
 * organization people with the temporary people store, and only its first non-null result is
 * bound. The host calls bindCoreHrPresent and bindSpotlight to unlock saving, and bindManager,
 * setSkills, showTeamView and bindAboutMeTitle to fill the rest. Field visibility and editability
 * come from the person's permissions, and a core HR flag can lock four job fields. Save uploads an
 * optional picture and spotlight, then updates the profile and refreshes local stores.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.employee.action.UpdateEmployeeAction;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.organization.action.SyncOrgAction;
import drataren.workmates.kotlin.share.helper.SQLiteHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleEditUIModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.LoadPeopleAction;
import drataren.workmates.people.store.actions.UpdatePeopleAction;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.CameraActionResult;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.form.DateField;
import drataren.workmates.shared.ui.form.PhoneNumberField;
import drataren.workmates.shared.ui.form.TextField;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.ui.scrolling.ObservableScrollView;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for the tab bar, for every form field and for the scroll view, so one
 * instance routes all edits and scrolling through the handlers below.
 */
public class PeopleEditDataView extends DataView<PeopleEditUIModel> implements IndicatorBar.OnSelectionChangedListener, TextField.TextFieldChangedListener, ObservableScrollView.Callbacks{
    /**
     * Host activity; it supplies resources, activity results, transitions and finish() for the
     * whole screen.
     */
    private ActivityBase _activity;

    private View _container;
    private String _employeeId;
    /**
     * Working copy being edited; it holds the first non-null model from the data source, and edits
     * are written straight into its people object.
     */
    private PeopleEditUIModel _model;
    private LoadingIndicator _indLoading;
    private View _viewBackDrop;

    private IndicatorBar _indBar;
    private RoundImageView _imgView;

    private View _btnCancel;
    private TextView _btnSave;
    private ObservableScrollView _mainScrollView;
    private View _placeHolderView;
    private View _viewSpotlight;

    private TextField _txtFirstName;
    private TextField _txtLastName;
    private TextField _txtPersonalEmail;
    private TextField _txtPosition;
    private TextField _txtLocation;
    private TextField _txtDepartment;
    private DateField _txtStartDate;
    private TextField _txtWhatYouDoHere;
    private TextField _txtHiddenTalent;
    private TextField _txtDoingBefore;
    private TextField _txtAnotherJob;
    private TextField _txtFavoriteMovie;
    private TextField _txtAnimal;
    private TextField _txtWishToDo;

    private View _editTeamView;
    private RoundImageView _imgEmployeePic;
    private TextView _txtEmployeeName;
    private TextView _txtEmployeePosition;

    private RoundImageView _imgManagerPic;
    private TextView _txtManagerName;
    private TextView _txtManagerPosition;
    private TextView _txtAddManager;
    private ImageView _imgRemoveManager;
    private View _viewManagerWrapper;

    private TextField _txtEmail;
    private TextField _txtSkype;
    private DateField _dateOfBirth;
    private PhoneNumberField _txtMobile;
    private PhoneNumberField _txtWorkPhone;
    private TextField _txtHangout;
    private TextField _txtTwitter;

    private TextField _txtAboutMe;
    private TextField _txtFunThing;
    private TextField _txtResponsibilities;
    private AlertDialog _dirtyCheckDlg;
    /**
     * Request code that the constructor's activity-result handler checks before it accepts a
     * manager id.
     */
    private int EDIT_MANAGER_REQUEST_CODE = 888;

    /**
     * Map kept from the last bindManager call so the add and remove manager handlers can rebind
     * with the same people.
     */
    private Map<String,People> _peopleMap;
    /**
     * Skills set by setSkills and merged into the saved copy by PeopleHelper.cloneUpdate; it stays
     * null until set.
     */
    private List<SkillItem> _skillItems;
    /**
     * Path of a newly picked picture; null or empty means save skips the picture upload.
     */
    private String _profileImgPath = null;
    /**
     * Counts bindCoreHrPresent and bindSpotlight calls; onSyncComplete unlocks saving once it
     * passes one.
     */
    private int _syncCount = 0;
    /**
     * Set by bindCoreHrPresent; while true, position, location, start date and department stay
     * read-only whatever the permissions allow.
     */
    private boolean _isCoreHr = false;
    /**
     * Editability of the four job fields from the permissions, kept so _setCoreHrFields can
     * combine them with the core HR flag in either call order; they default to true until
     * _setPermission runs.
     */
    private boolean _hasPosition = true;
    private boolean _hasLocation = true;
    private boolean _hasStartDate = true;
    private boolean _hasDepartment = true;

    public PeopleEditDataView(ActivityBase activity, View container, String employeeId){
        _activity = activity;
        _container = container;
        _employeeId = employeeId;

        // The loading indicator shows at once and stays until both sync binds have arrived in
        // onSyncComplete.
        _indLoading = (LoadingIndicator) findViewById(container, R.id.indLoading);
        _indLoading.showIndicator();
        _viewBackDrop = findViewById(container, R.id.viewBackDrop);

        // Consume all touches while the backdrop is shown
        _viewBackDrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        _imgView = (RoundImageView) findViewById(container, R.id.viewAvatar);
        _btnSave = (TextView) findViewById(container,R.id.btnSave);
        _btnCancel = findViewById(container, R.id.btnCancel);
        _mainScrollView = (ObservableScrollView) findViewById(container, R.id.mainScrollView);
        _placeHolderView = findViewById(container, R.id.placeHolder);
        _viewSpotlight = findViewById(container, R.id.viewSpotlight);
        _txtFirstName = (TextField) findViewById(container, R.id.txtFirstName);
        _txtLastName = (TextField) findViewById(container, R.id.txtLastName);
        _txtPersonalEmail = (TextField) findViewById(container, R.id.txtPersonalEmail);
        _txtPosition = (TextField) findViewById(container, R.id.txtPosition);
        _txtLocation = (TextField) findViewById(container, R.id.txtLocation);
        _txtDepartment = (TextField) findViewById(container, R.id.txtDepartment);
        _txtStartDate = (DateField) findViewById(container, R.id.txtStartDate);
        _txtWhatYouDoHere = (TextField) findViewById(container, R.id.txtWhatYouDoHere);
        _txtHiddenTalent = (TextField) findViewById(container, R.id.txtHiddenTalent);
        _txtDoingBefore = (TextField) findViewById(container, R.id.txtDoingBefore);
        _txtAnotherJob = (TextField) findViewById(container, R.id.txtAnotherJob);
        _txtFavoriteMovie = (TextField) findViewById(container, R.id.txtFavoriteMovie);
        _txtAnimal = (TextField) findViewById(container, R.id.txtAnimal);
        _txtWishToDo = (TextField) findViewById(container, R.id.txtWishTodo);

        _editTeamView = findViewById(container, R.id.editTeamView);
        _imgEmployeePic = (RoundImageView) findViewById(container, R.id.imgEmployeePic);
        _txtEmployeeName = (TextView) findViewById(container, R.id.txtEmployeeName);
        _txtEmployeePosition = (TextView) findViewById(container, R.id.txtEmployeePosition);
        _imgManagerPic = (RoundImageView) findViewById(container, R.id.imgManagerPic);
        _txtManagerName = (TextView) findViewById(container, R.id.txtManagerName);
        _txtManagerPosition = (TextView) findViewById(container, R.id.txtManagerPosition);
        _txtAddManager = (TextView) findViewById(container, R.id.txtAddManager);
        _imgRemoveManager = (ImageView) findViewById(container, R.id.imgRemoveManager);
        _viewManagerWrapper = findViewById(container, R.id.viewManagerWrapper);

        _txtEmail = (TextField) findViewById(container, R.id.txtEmail);
        _txtSkype = (TextField) findViewById(container, R.id.txtSkype);
        _dateOfBirth = (DateField) findViewById(container, R.id.txtDob);
        _txtMobile = (PhoneNumberField) findViewById(container, R.id.txtMobile);
        _txtWorkPhone = (PhoneNumberField) findViewById(container, R.id.txtWorkPhone);
        _txtHangout = (TextField) findViewById(container, R.id.txtGoogleHangouts);
        _txtTwitter = (TextField) findViewById(container, R.id.txtTwitter);

        _txtAboutMe = (TextField) findViewById(container, R.id.txtAboutMe);
        _txtFunThing = (TextField) findViewById(container, R.id.txtFunThing);
        _txtResponsibilities = (TextField) findViewById(container, R.id.txtResponsibilities);

        // Dialog shown on cancel when the model differs from the original; its buttons go to
        // _onKeep and _onDiscard.
        _dirtyCheckDlg = UIHelper.getFormDirtyDlg(container.getContext(),
                R.style.AlertDialogTheme, _onKeep, _onDiscard);

        // Any activity result that is not RESULT_OK with EDIT_MANAGER_REQUEST_CODE is ignored; a
        // matching one only updates the model's manager id and does not redraw the manager views.
        _activity.lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || requestCode != EDIT_MANAGER_REQUEST_CODE) {
                    return;
                }
                _model.people.managerId = data.getStringExtra("manager");
            }
        });

        // Events are wired after every view is found because _initEvent reads the container, the
        // scroll view and the buttons.
        _initEvent();
    }

    /**
     * Returns no sync action, so this view adds no data load of its own.
     */
    @Override
    protected ActionBase onSyncData() {
        return null;
    }

    /**
     * Returns null if the temporary people store is not registered, so there is then no data
     * source.
     */
    @Override
    protected Observable<PeopleEditUIModel> createDataSource() {

        final TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
        if (tempPeopleStore == null) return null;

        return Observable.combineLatest(
                PeopleHelper.obsOrgPeople(),
                tempPeopleStore.obsCurrentPeople,
                new Func2<Map<String, People>, People, PeopleEditUIModel>() {
                    @Override
                    public PeopleEditUIModel call(Map<String, People> orgPeople, People currentPeople) {
                        // The helper resolves which person to edit from the org map, the store's
                        // current person and _employeeId; if none is found, null is emitted and
                        // onDataChanging ignores it.
                        currentPeople = PeopleHelper.getCurrentPeople(orgPeople, currentPeople, _employeeId);
                        if (currentPeople == null) return null;

                        return new PeopleEditUIModel(currentPeople);
                    }
                });
    }

    /**
     * Only the first non-null value is bound; later emissions are dropped so that they cannot
     * overwrite edits already typed into _model.
     */
    @Override
    protected void onDataChanging(PeopleEditUIModel value) {
        if (value != null && _model == null){
            _model = value;
            _bindData();
        }
    }

    @Override
    public void OnTextFieldChanged(View textFieldId, String value) {
        int id = textFieldId.getId();
        if (StringHelper.isEmpty(value)){
            value=null;
        }

        switch (id){
            case R.id.txtFirstName:
                _model.people.firstName = value;
                break;
            case R.id.txtLastName:
                _model.people.lastName = value;
                break;
            case R.id.txtPersonalEmail:
                _model.people.personalEmail = value;
                break;
            case R.id.txtPosition:
                _model.people.positionName = value;
                break;
            case R.id.txtLocation:
                _model.people.locationName = value;
                break;
            case R.id.txtDepartment:
                _model.people.departmentName = value;
                break;

            // Date fields read the picker's date rather than the text and drop the hour and minute
            // before storing it.
            case R.id.txtStartDate:
                _model.people.startDate = DateTimeHelper.removeHourAndMinute(((DateField)textFieldId).getDateValue());
                break;
            // Spotlight edits write into _model.people.spotlight, which bindSpotlight creates or
            // clears depending on the tenant setting.
            case R.id.txtWhatYouDoHere:
                _model.people.spotlight.doingNow = value;
                break;
            case R.id.txtHiddenTalent:
                _model.people.spotlight.hiddenTalent = value;
                break;
            case R.id.txtDoingBefore:
                _model.people.spotlight.doingBefore = value;
                break;
            case R.id.txtAnotherJob:
                _model.people.spotlight.anotherJob = value;
                break;
            case R.id.txtFavoriteMovie:
                _model.people.spotlight.favorites = value;
                break;
            case R.id.txtAnimal:
                _model.people.spotlight.animal = value;
                break;
            case R.id.txtWishTodo:
                _model.people.spotlight.wishToDo = value;
                break;

            case R.id.txtEmail:
                _model.people.email = value;
                break;
            case R.id.txtSkype:
                _model.people.skypeName = value;
                break;
            case R.id.txtDob:
                _model.people.birthDate = DateTimeHelper.removeHourAndMinute(((DateField)textFieldId).getDateValue());
                break;
            case R.id.txtMobile:
                _model.people.cellPhone = value;
                break;
            case R.id.txtWorkPhone:
                _model.people.workPhone = value;
                break;
            case R.id.txtGoogleHangouts:
                _model.people.hangoutsUsername = value;
                break;
            case R.id.txtTwitter:
                _model.people.twitterHandle = value;
                break;

            case R.id.txtAboutMe:
                _model.people.aboutMe = value;
                break;
            case R.id.txtFunThing:
                _model.people.funThingsAboutMe = value;
                break;
            case R.id.txtResponsibilities:
                _model.people.responsibilitiesAtWork = value;
                break;
        }
    }

    /**
     * Touch down and up need no handling; only onScrollChanged moves the tab bar.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    /**
     * Keeps the tab bar no higher than the placeholder's top: with the placeholder at 300, a
     * scroll of 100 gives 300, while a scroll of 450 gives 450, so the bar then moves with the
     * scroll offset.
     */
    @Override
    public void onScrollChanged(int diffY) {
        _indBar.setTranslationY(Math.max(_placeHolderView.getTop(), diffY));
    }

    /**
     * Shows only the child of the personal container at the selected index and hides the rest; an
     * index past the last child hides them all.
     */
    @Override
    public void onSelectedTab(int i) {
        ViewGroup container = (ViewGroup) findViewById(_container, R.id.viewPersonalContainer);

        for (int index = 0; index < container.getChildCount(); index++) {
            View view = container.getChildAt(index);
            view.setVisibility(index == i ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFocusSelectedTab(int i) {

    }

    @Override
    public void onUnSelectedTab(int i) {

    }

    /**
     * Called by the host once the core HR status is known; a null model counts as not present.
     */
    public void bindCoreHrPresent(CoreHrPresentAPIModel model) {
        // Counts toward the two binds that onSyncComplete waits for.
        _syncCount++;

        _isCoreHr = model != null && model.isPresent;
        _setCoreHrFields();
        onSyncComplete();
    }

    /**
     * The second of the two binds counted by _syncCount; it reads _model, so the data must already
     * be bound.
     */
    public void bindSpotlight(SettingsModel model) {
        _syncCount++;

        // A null model or tenant leaves both the spotlight section and the spotlight data as they
        // were, but still counts toward the sync.
        if(model != null && model.tenant != null) {
            _viewSpotlight.setVisibility(model.tenant.isSpotlightEnabled? View.VISIBLE : View.GONE);
            // When spotlight is enabled, the existing spotlight is kept or a new empty one is
            // created so edits have somewhere to go; when it is disabled, it is set to null so
            // save skips the spotlight request.
            _model.people.spotlight = model.tenant.isSpotlightEnabled? _model.people.spotlight == null? new People.Spotlight(): _model.people.spotlight: null;
        }
        onSyncComplete();
    }

    /**
     * Draws the employee and manager cards from the given map and stores the map for the manager
     * click handlers; it expects _model to be bound and the employee to be in the map.
     */
    public void bindManager(Map<String,People> peopleMap) {
        _peopleMap = peopleMap;
        People employee = PeopleHelper.getPeople(peopleMap, _model.people.employeeId);
        UIHelper.setPeopleImageView(_imgEmployeePic, PeopleHelper.getPeopleImageResourceUrl(employee));
        _txtEmployeeName.setText(employee.fullName);
        _txtEmployeePosition.setText(employee.positionName);
        
        View view = findViewById(_container, R.id.dot_line);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A manager id that is missing from the map or points at an inactive user falls to the
        // else branch, which clears the id from the model.
        People manager = PeopleHelper.getPeople(peopleMap, _model.people.managerId);
        boolean canChangeManager = PeopleHelper.canChangeManager(_model.people);

        if(manager != null && manager.isActiveUser()) {
            _txtManagerName.setVisibility(View.VISIBLE);
            _txtManagerName.setText(manager.fullName);
            _txtManagerPosition.setVisibility(View.VISIBLE);
            _txtManagerPosition.setText(manager.positionName);
            UIHelper.setPeopleImageView(_imgManagerPic, PeopleHelper.getPeopleImageResourceUrl(manager));
            _txtAddManager.setVisibility(View.GONE);
            _viewManagerWrapper.setBackground(_activity.getResources().getDrawable(R.drawable.gray_circle_bg));
        } else {
            _model.people.managerId = null;
            _txtManagerName.setVisibility(View.GONE);
            _txtManagerPosition.setVisibility(View.GONE);
            _txtAddManager.setVisibility(View.VISIBLE);
            _txtAddManager.setTextColor(canChangeManager ? _activity.getResources().getColor(R.color.colorPrimaryDark) : _activity.getResources().getColor(R.color.gray450));
            _txtAddManager.setAlpha(canChangeManager ? 1.0f : 0.5f);
            _imgManagerPic.setImageBitmap(null);
            _imgManagerPic.setBackground(_activity.getResources().getDrawable(canChangeManager ? R.drawable.ic_add_manager_blue : R.drawable.ic_add_manager_gray));
            _imgManagerPic.setAlpha(canChangeManager ? 1.0f : 0.5f);
            _viewManagerWrapper.setBackground(null);
        }

        _viewManagerWrapper.setOnClickListener(_onAddManagerClickListener);
        // The remove icon appears only when a manager id remains and the manager may be changed.
        _imgRemoveManager.setVisibility(StringHelper.isEmpty(_model.people.managerId) || !canChangeManager ? View.GONE : View.VISIBLE);
        _imgRemoveManager.setOnClickListener(_onRemoveManagerClickListener);
        // The wrapper stays clickable only when the manager may be changed, so the add and change
        // handler cannot run otherwise.
        _viewManagerWrapper.setEnabled(canChangeManager);
    }

    public void showTeamView(boolean hasTeam) {
        _editTeamView.setVisibility(hasTeam ? View.VISIBLE : View.GONE);
    }

    public void setSkills(List<SkillItem> items) {
        _skillItems = items;
    }

    /**
     * Relabels the about-me, fun-things and responsibilities fields from custom field labels; a
     * null list leaves the default labels. If several fields match the same input, the last one
     * wins.
     */
    public void bindAboutMeTitle(List<FieldDetailModel> customFields) {
        if(customFields == null){
            return;
        }

        for(FieldDetailModel field : customFields) {
            if(PeopleHelper.aboutMe(field.fieldName)) {
                _txtAboutMe.label(field.fieldLabel);
            }

            if(PeopleHelper.funThings(field.fieldName)) {
                _txtFunThing.label(field.fieldLabel);
            }

            if(PeopleHelper.responseAtWork(field.fieldName)) {
                _txtResponsibilities.label(field.fieldLabel);
            }
        }
    }

    /**
     * Hides the touch-blocking backdrop and enables save only once _syncCount is above one, that
     * is after both bindCoreHrPresent and bindSpotlight in either order; a single call keeps the
     * backdrop up.
     */
    private void onSyncComplete(){
        _viewBackDrop.setVisibility(_syncCount > 1 ? View.GONE : View.VISIBLE);

        if (_syncCount > 1){
            _indLoading.hideIndicator();

            _btnSave.setEnabled(true);
            _btnSave.setAlpha(1.0f);
            _btnSave.setTextColor(_activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Fills every field from _model and only then attaches the change listener, so setting the
     * values does not write back into the model through OnTextFieldChanged.
     */
    private void _bindData(){
        UIHelper.setPeopleImageView(_imgView, PeopleHelper.getPeopleImageResourceUrl(_model.people), false);

        // The work email field is shown read-only and gets no listener, so its value is never
        // edited here.
        _txtEmail.value(_model.people.email).enableText(false);
        _txtLastName.value(_model.people.lastName).setOnTextFieldChangedListener(this);
        _txtFirstName.value(_model.people.firstName).setOnTextFieldChangedListener(this);
        _txtPersonalEmail.value(_model.people.personalEmail).setOnTextFieldChangedListener(this);
        _txtMobile.setNumber(_model.people.cellPhone).setOnTextFieldChangedListener(this);
        _txtWorkPhone.setNumber(_model.people.workPhone).setOnTextFieldChangedListener(this);
        _txtSkype.value(_model.people.skypeName).setOnTextFieldChangedListener(this);
        _txtHangout.value(_model.people.hangoutsUsername).setOnTextFieldChangedListener(this);
        _txtPosition.value(_model.people.positionName).setOnTextFieldChangedListener(this);
        _txtLocation.value(_model.people.locationName).setOnTextFieldChangedListener(this);
        _txtDepartment.value(_model.people.departmentName).setOnTextFieldChangedListener(this);

        // The cap is today's midnight plus ONE_DAY_TIME minus one millisecond, which lands just
        // before the next midnight, so today can be picked as a birth or start date but tomorrow
        // cannot.
        Date maxDate= DateTimeHelper.getTodayMidnight();
        _dateOfBirth.setDateValue(_model.people.birthDate).setMaxDate(maxDate.getTime() + DateTimeHelper.ONE_DAY_TIME - 1).setOnTextFieldChangedListener(this);
        _txtStartDate.setDateValue(_model.people.startDate).setMaxDate(maxDate.getTime() + DateTimeHelper.ONE_DAY_TIME - 1).setOnTextFieldChangedListener(this);
        _txtAboutMe.value(_model.people.aboutMe).setOnTextFieldChangedListener(this);
        _txtFunThing.value(_model.people.funThingsAboutMe).setOnTextFieldChangedListener(this);
        _txtResponsibilities.value(_model.people.responsibilitiesAtWork).setOnTextFieldChangedListener(this);
        _txtTwitter.value(_model.people.twitterHandle).setOnTextFieldChangedListener(this);

        // Spotlight values are filled only when a spotlight exists, but the listeners are attached
        // in every case.
        if(_model.people.spotlight != null) {
            _txtWhatYouDoHere.value(_model.people.spotlight.doingNow);
            _txtHiddenTalent.value(_model.people.spotlight.hiddenTalent);
            _txtDoingBefore.value(_model.people.spotlight.doingBefore);
            _txtAnotherJob.value(_model.people.spotlight.anotherJob);
            _txtFavoriteMovie.value(_model.people.spotlight.favorites);
            _txtAnimal.value(_model.people.spotlight.animal);
            _txtWishToDo.value(_model.people.spotlight.wishToDo);
        }
        _txtWhatYouDoHere.setOnTextFieldChangedListener(this);
        _txtHiddenTalent.setOnTextFieldChangedListener(this);
        _txtDoingBefore.setOnTextFieldChangedListener(this);
        _txtAnotherJob.setOnTextFieldChangedListener(this);
        _txtFavoriteMovie.setOnTextFieldChangedListener(this);
        _txtAnimal.setOnTextFieldChangedListener(this);
        _txtWishToDo.setOnTextFieldChangedListener(this);

        // Permissions run last so they can override the enabled state set while filling the
        // fields.
        _setPermission();
    }

    /**
     * Checks every rule without stopping early so that each bad field is marked invalid: personal
     * email is optional but must be well formed if present, and first name, last name and start
     * date are required.
     */
    private boolean _isValid(){
        if (_model == null || _model.people == null) return false;
        boolean result=true;

        if(!StringHelper.isEmpty(_model.people.personalEmail) && !StringHelper.isValidEmail(_model.people.personalEmail)){
            result=false;
            _txtPersonalEmail.setInvalid();
        }
        if(StringHelper.isEmpty(_model.people.firstName)) {
            result=false;
            _txtFirstName.setInvalid();
        }
        if(StringHelper.isEmpty(_model.people.lastName)) {
            result=false;
            _txtLastName.setInvalid();
        }
        if(_model.people.startDate==null){
            result=false;
            _txtStartDate.setInvalid();
        }

        // The spotlight length checks run only if the earlier rules passed, because && stops at
        // the first false.
        return result
                && _txtWhatYouDoHere.isValidLength()
                && _txtHiddenTalent.isValidLength()
                && _txtDoingBefore.isValidLength()
                && _txtAnotherJob.isValidLength()
                && _txtFavoriteMovie.isValidLength()
                && _txtAnimal.isValidLength()
                && _txtWishToDo.isValidLength();
    }

    /**
     * Wires the avatar picker, the tab bar, scroll tracking and the two buttons; it is called once
     * from the constructor.
     */
    private void _initEvent(){
        findViewById(_container,R.id.viewAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraHelper.showPhotoPicker(_activity).subscribe(new Action1<CameraActionResult>() {
                    @Override
                    public void call(CameraActionResult cameraActionResult) {
                        setProfilePicture(cameraActionResult);
                    }
                });
            }
        });

        _indBar = (IndicatorBar) findViewById(_container, R.id.indPerson);
        _indBar.addOnSelectionChanged(this);
        _indBar.setEnableIndicator(true);
        // Starts on the first tab, which in turn shows only the first child of the personal
        // container through onSelectedTab.
        _indBar.setCurrentItem(0);

        _mainScrollView.setCallbacks(this);
        // Runs the scroll handler again after each layout pass, because the placeholder's top can
        // change once the views are measured.
        _mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(_mainScrollView.getScrollY());
            }
        });

        _btnCancel.setOnClickListener(_onClick);
        _btnSave.setOnClickListener(_onClick);
    }

    /**
     * Takes the first returned file; a null result or an empty path list leaves the current
     * picture and path unchanged.
     */
    private void setProfilePicture(CameraActionResult cameraActionResult) {
        if(cameraActionResult == null || CollectionHelper.isEmpty(cameraActionResult.filePaths)) return;
        _profileImgPath = cameraActionResult.filePaths.get(0);
        // Decodes the image scaled to the avatar's current size.
        Bitmap bitmap = ImageHelper.decodeFile(_profileImgPath, _imgView.getWidth(), _imgView.getHeight());
        if(bitmap != null) {
            _imgView.setImageBitmap(bitmap);
        } else {
            if(cameraActionResult.action == CameraActionResult.CameraAction.Choose_File) {
                Toast.makeText(_activity,"Can't load image", Toast.LENGTH_SHORT).show();
            }
            // A failed decode resets the path to empty so save does not upload it; the toast
            // appears only when a file was chosen, not for other camera actions.
            _profileImgPath = "";
        }
    }

    /**
     * Discarding closes the keyboard before finishing the activity, which drops the edits.
     */
    private DialogInterface.OnClickListener _onDiscard= new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            UIHelper.hideKeyboard(_activity, _imgView);
            _activity.finish();
        }
    };

    private DialogInterface.OnClickListener _onKeep= new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            _dirtyCheckDlg.dismiss();
        }
    };

    /**
     * Shared handler for cancel and save, chosen by the clicked view's id.
     */
    private View.OnClickListener _onClick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCancel:
                    // Cancel compares the edited person with the original: it asks before
                    // discarding changes and finishes at once when nothing differs.
                    if (PeopleHelper.isDirty(_model.originalPeople, _model.people)){
                        _dirtyCheckDlg.show();
                    } else {
                        _activity.finish();
                    }
                    break;
                case R.id.btnSave:
                    if(_isValid()){
                        UIHelper.hideKeyboard(_activity, _btnSave);
                        UIHelper.showProgress(_activity, null, "Updating your profile...");

                        // The clone carries the chosen skills and is trimmed, so the model shown
                        // in the form is left untouched if saving fails.
                        People newPeople = PeopleHelper.cloneUpdate(_model.people, _skillItems);
                        PeopleHelper.trim(newPeople);

                        // Picture and spotlight are sent before the profile update
                        Observable.concat(
                             StringHelper.isEmpty(_profileImgPath) ?
                                     Observable.empty() :
                                     NetworkHelper.rxNetwork.apiPostImage(WebApiUrl.getUpdateProfilePictureUrl(newPeople.getId()),
                                                                             null,
                                                                             _profileImgPath,
                                                                             People.MAX_PROFILE_IMAGE_WIDTH,
                                                                             People.MAX_PROFILE_IMAGE_HEIGHT).ignoreElements(),
                             newPeople.spotlight != null ?
                                    NetworkHelper.rxNetwork.put(WebApiUrl.getUpdateSpotlightUrl(newPeople.employeeId),
                                    JsonHelper.serialize(newPeople.spotlight.trim())).ignoreElements() :
                                     Observable.empty(),
                            NetworkHelper.rxNetwork.put(WebApiUrl.getUpdateProfileUrl(newPeople.getId()),
                                    JsonHelper.serialize(newPeople.normalize())))
                                .subscribeOn(Schedulers.newThread())
                                .map(new Func1<HttpResult<String>, NewPeople>() {
                                    @Override
                                    public NewPeople call(HttpResult<String> result) {
                                        return result != null && result.isSuccess() ? JsonHelper.deSerialize(NewPeople.class, result.data, null) : null;
                                  }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        new Action1<NewPeople>() {
                                            @Override
                                            public void call(NewPeople newPeople) {
                                                UIHelper.hideProgress();

                                                // A null result means the profile update failed, so
                                                // the error toast shows and the screen stays open
                                                // for another try.
                                                if(newPeople != null) {
                                                    Employee employee = EmployeeHelper.INSTANCE.getEmployee(newPeople);
                                                    EmployeeDetail employeeDetail = EmployeeHelper.INSTANCE.getEmployeeDetail(newPeople);

                                                    // Employee records refresh only when both can be
                                                    // built from the response: the position id and skill
                                                    // permission are copied, and skills are written to
                                                    // SQLite, using an empty list when none came back.
                                                    if (employeeDetail != null && employee != null) {
                                                        employeeDetail.setPositionId(newPeople.positionId);
                                                        employee.setPositionId(newPeople.positionId);
                                                        boolean canUpdateSkill = newPeople.skills!= null && newPeople.skills.canUpdate;
                                                        employeeDetail.setCanUpdateSkill(canUpdateSkill);

                                                        List<String> skillIds = newPeople.skills != null? newPeople.skills.skillIds : new ArrayList<String>();
                                                        skillIds = skillIds == null ? new ArrayList<String>() : skillIds;
                                                        SQLiteHelper.INSTANCE.updateSkill(employee.getId(), skillIds);

                                                        new SyncOrgAction().start();
                                                        new LoadPeopleAction(newPeople).start();
                                                        new UpdateEmployeeAction(employeeDetail, employee).start();
                                                    }

                                                    // The people store is updated for every successful
                                                    // save, even when the employee records could not be
                                                    // built.
                                                    new UpdatePeopleAction(newPeople).start();

                                                    _activity.finish();
                                                } else {
                                                    Toast.makeText(_activity, _activity.getString(R.string.error_saving_profile)
                                                            , Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                UIHelper.hideProgress();
                                                Toast.makeText(_activity, _activity.getString(R.string.error_saving_profile)
                                                        , Toast.LENGTH_LONG).show();
                                            }
                                        });
                    } else {
                        Toast.makeText(_activity, "Please correct all fields and try again!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Readable fields decide which inputs are shown and editable fields decide which can be typed
     * in; without a permissions object all fields keep their defaults.
     */
    private void _setPermission(){
        if (_model.people.permissions == null) return;

        UIHelper.setVisibility(_txtLastName, PeopleHelper.lastNamePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtFirstName, PeopleHelper.firstNamePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtPosition, PeopleHelper.positionPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtLocation, PeopleHelper.locationPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtDepartment, PeopleHelper.departmentPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_dateOfBirth, PeopleHelper.birthDayPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtStartDate, PeopleHelper.startDatePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtEmail, PeopleHelper.emailPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtMobile, PeopleHelper.cellPhonePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtWorkPhone, PeopleHelper.workPhonePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtPersonalEmail, PeopleHelper.personalEmailPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtSkype, PeopleHelper.skypeNamePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtHangout, PeopleHelper.hangOutPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtAboutMe, PeopleHelper.aboutMePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtFunThing, PeopleHelper.funThingsPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtResponsibilities, PeopleHelper.responseAtWorkPermission(_model.people.permissions.readableFields));

        _txtLastName.enableText(PeopleHelper.lastNamePermission(_model.people.permissions.editableFields));
        _txtFirstName.enableText(PeopleHelper.firstNamePermission(_model.people.permissions.editableFields));
        _dateOfBirth.enableText(PeopleHelper.birthDayPermission(_model.people.permissions.editableFields));
        _txtPersonalEmail.enableText(PeopleHelper.personalEmailPermission(_model.people.permissions.editableFields));
        _txtMobile.enable(PeopleHelper.cellPhonePermission(_model.people.permissions.editableFields));
        _txtWorkPhone.enable(PeopleHelper.workPhonePermission(_model.people.permissions.editableFields));
        _txtSkype.enableText(PeopleHelper.skypeNamePermission(_model.people.permissions.editableFields));
        _txtHangout.enableText(PeopleHelper.hangOutPermission(_model.people.permissions.editableFields));
        _txtTwitter.enableText(PeopleHelper.twitterPermission(_model.people.permissions.editableFields));
        _txtAboutMe.enableText(PeopleHelper.aboutMePermission(_model.people.permissions.editableFields));
        _txtFunThing.enableText(PeopleHelper.funThingsPermission(_model.people.permissions.editableFields));
        _txtResponsibilities.enableText(PeopleHelper.responseAtWorkPermission(_model.people.permissions.editableFields));
        // These four are stored rather than applied, because _setCoreHrFields has to combine them
        // with the core HR flag.
        _hasPosition = PeopleHelper.positionPermission(_model.people.permissions.editableFields);
        _hasLocation  = PeopleHelper.locationPermission(_model.people.permissions.editableFields);
        _hasStartDate = PeopleHelper.startDatePermission(_model.people.permissions.editableFields);
        _hasDepartment  = PeopleHelper.departmentPermission(_model.people.permissions.editableFields);

        _setCoreHrFields();
    }

    /**
     * A field is editable only if core HR is absent and its permission allows it; it runs from
     * both _setPermission and bindCoreHrPresent, so the last call reflects both inputs.
     */
    private void _setCoreHrFields(){
        _txtPosition.enableText(_isCoreHr ? false : _hasPosition);
        _txtLocation.enableText(_isCoreHr ? false : _hasLocation);
        _txtStartDate.enableText(_isCoreHr ? false : _hasStartDate);
        _txtDepartment.enableText(_isCoreHr ? false : _hasDepartment);
    }

    private View.OnClickListener _onAddManagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Choosing a manager needs the network, so when offline a message shows instead.
            if (ApplicationState.isOffline()) {
                NetworkMessageHelper.showOfflineMessage();
                return;
            }

            // Opens the manager picker with the current manager and employee ids; the returned
            // "manager" extra replaces the model's manager and the cards are redrawn from the
            // stored map.
            _activity.startActivityForResult(SelectManagerActivity.buildIntent(_activity, _model.people.managerId, _employeeId),
                    new Action0() {
                        @Override
                        public void call() {
                            _activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    }).subscribe(new Action1<Instrumentation.ActivityResult>() {
                @Override
                public void call(Instrumentation.ActivityResult activityResult) {
                    Intent intent = activityResult.getResultData();
                    _model.people.managerId = intent.getStringExtra("manager");
                    bindManager(_peopleMap);
                }
            });
            _activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    };

    private View.OnClickListener _onRemoveManagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the id and rebinding shows the add-manager placeholder and hides the remove
            // icon.
            _model.people.managerId = null;
            bindManager(_peopleMap);
        }
    };
}
