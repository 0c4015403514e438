/*
 * Lets the user edit one employee's profile, chosen by the employee id passed in the launch
 * intent, with a skill section whose tags can be added or removed. Each subscription returned by
 * setupSubscribers binds one store stream into PeopleEditDataView or the skill section. Skills
 * start as a copy of the store's skills for this employee in _selectedSkills. Once the user adds
 * or removes a tag, _hasChanged stops later store emissions from replacing that local list. Both
 * add and remove paths rewrite _selectedSkills, push it to the data view and then rebuild the tag
 * rows with _rebindSkillData.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.ExtraPeopleUIModel;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.SkillResultModel;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.people.ui.PeopleSkillActivity;
import drataren.workmates.people.ui.SkillContentView;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.TenantStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.setting.store.actions.SyncCoreHrPresentModel;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.view.TagItemView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func1;
import rx.functions.Func2;

public class PeopleEditActivity extends ProcessActivity {
    /**
     * Intent extra key that carries the employee id; startActivity writes it and
     * onCreateContentView reads it back.
     */
    private static final String EMPLOYEE_ID = "$employeeId";

    private String _employeeId;

    private PeopleEditDataView _peopleDataView;
    private IndicatorBar _indicatorBar;
    /**
     * Set on the first local add or remove; from then on the skill subscription no longer calls
     * _bindSkillData, so a late store emission cannot wipe the user's edits.
     */
    private boolean _hasChanged;
    /**
     * Working list of skills shown as tags; final so the same instance can be handed to the data
     * view on each change.
     */
    private final ArrayList<SkillItem> _selectedSkills = new ArrayList<>();
    private SkillContentView _skillContentView;
    private TextView _txtEmptySkill;
    private View _addSkillView;
    private View _indicatorPost;
    /**
     * The skill section is visible only when both this tenant flag and _canUpdateSkill are true;
     * each is set by a different subscription.
     */
    private boolean _skillEnabled;
    private boolean _canUpdateSkill;
    private View _viewSkill;
    private View _txtSkype;
    private View _txtGoogleHangouts;
    private View _indicatorProfile;

    /**
     * Removes the first selected skill whose name matches the tag's name per StringHelper.equals,
     * then redraws the tags.
     */
    private Action1<String> _onRemoveSkillAction = new Action1<String>() {
        @Override
        public void call(String skillName) {
            int skillIndex =-1;

            for (int i = 0; i < _selectedSkills.size(); i++) {
                if (StringHelper.equals(skillName, _selectedSkills.get(i).name)) {
                    skillIndex = i;
                    break;
                }
            }

            // The name is not in the list, so nothing changes and _hasChanged stays as it was.
            if (skillIndex <= -1)
                return;

            _hasChanged = true;

            _selectedSkills.remove(skillIndex);
            _peopleDataView.setSkills(_selectedSkills);
            _rebindSkillData();
        }
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        lifeCycle.addOnStop(_onStop());
        // Receives the skills picked in PeopleSkillActivity, which is launched with the same
        // request code 901 from the add-skill click handler.
        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == RESULT_OK && requestCode == 901) {
                    Serializable result = data.getSerializableExtra("$skills");
                    // Any other extra type, including a missing one, is ignored.
                    if (!(result instanceof SkillResultModel))
                        return;

                    ArrayList<SkillItem> vailableSkills = new ArrayList<>();

                    List<SkillItem> listSkill = ((SkillResultModel) result).skills;
                    // Only appends picked skills whose name is not already selected, compared with
                    // equalsIgnoreCase; for selected [A, B] and result [B, C], only C is added,
                    // after the existing ones.
                    for (SkillItem i : listSkill) {
                        boolean isSkillSelected = false;
                        for (SkillItem j : _selectedSkills) {
                            if (StringHelper.equalsIgnoreCase(i.name, j.name)) {
                                isSkillSelected = true;
                                break;
                            }
                        }

                        if (!isSkillSelected)
                            vailableSkills.add(i);
                    }

                    // Set even when every picked skill was already selected, which still locks out
                    // store updates to the skill list.
                    _hasChanged = true;
                    _selectedSkills.addAll(vailableSkills);
                    _peopleDataView.setSkills(_selectedSkills);
                    _rebindSkillData();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.people_edit_activity);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Must be read before PeopleEditDataView is built, since the id is passed to its
        // constructor and used by the skill subscription.
        _employeeId = getIntent().getStringExtra(EMPLOYEE_ID);
        _peopleDataView = new PeopleEditDataView(this, findViewById(R.id.rootLayout), _employeeId);
        _viewSkill = findViewById(R.id.viewSkill);
        _addSkillView = findViewById(R.id.addSkillView);
        _txtEmptySkill = this.<TextView>findViewById(R.id.txtEmptySkill);
        _skillContentView = this.<SkillContentView>findViewById(R.id.skillContentView);

        _indicatorPost= findViewById(R.id.indicatorPost);
        _indicatorProfile = findViewById(R.id.indicatorProfile);
        _indicatorBar = this.<IndicatorBar>findViewById(R.id.indPerson);

        // Setting is read synchronously once at creation; with social networks off, the post and
        // profile indicators, the indicator bar and its placeholder are hidden and the bar is
        // disabled.
        if (!SettingStore.instance.getSettingsModel().tenant.areSocialNetworksEnabled) {
            _indicatorPost.setVisibility(View.GONE);
            _indicatorProfile.setVisibility(View.GONE);
            findViewById(R.id.indPerson).setVisibility(View.GONE);
            findViewById(R.id.placeHolder).setVisibility(View.GONE);
            _indicatorBar.setEnableIndicator(false);
        }

        _txtSkype = findViewById(R.id.txtSkype);
        _txtGoogleHangouts = findViewById(R.id.txtGoogleHangouts);

        _addSkillView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Passes only the names of current skills to the picker.
                ArrayList<String> listSkill = new ArrayList<>();
                for (SkillItem i : _selectedSkills) {
                    listSkill.add(i.name);
                }

                PeopleSkillActivity.startActivityResult(PeopleEditActivity.this, listSkill, 901);
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers () {
        // Each entry pairs a data source with a handler; DataView entries also supply a sync
        // action through onSyncData, while the plain SubscriptionInfo entries only read existing
        // streams.
        return new SubscriptionInfo[] {
            _peopleDataView,
            new DataView<SettingsModel>() {
                @Override
                protected Observable<SettingsModel> createDataSource() {
                    return SettingStore.instance.settingModel(true);
                }

                @Override
                protected void onDataChanging(SettingsModel settingsModel) {
                    _peopleDataView.bindSpotlight(settingsModel);
                    _peopleDataView.showTeamView(settingsModel.tenant.showCompanyNetwork);

                    // Both messaging fields follow the same tenant flag.
                    _txtSkype.setVisibility(settingsModel.tenant.isMessagingEnabled ? View.VISIBLE : View.GONE);
                    _txtGoogleHangouts.setVisibility(settingsModel.tenant.isMessagingEnabled ? View.VISIBLE : View.GONE);

                    _peopleDataView.showTeamView(settingsModel.tenant.showCompanyNetwork);
                }

                @Override
                protected ActionBase onSyncData() {
                    return new GetSettingsAction();
                }
            },
            new DataView<Map<String, People>>() {
                private TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);

                @Override
                protected Observable<Map<String, People>> createDataSource() {
                    // The organisation people map is used to fill the manager field.
                    return PeopleHelper.obsOrgPeople();
                }

                @Override
                protected void onDataChanging(Map<String, People> dataSource) {
                    _peopleDataView.bindManager(dataSource);
                }

                @Override
                protected ActionBase onSyncData() {
                    return new SyncPeopleListAction();
                }
            },
            new SubscriptionInfo<ExtraPeopleUIModel>() {
                @Override
                protected Observable<ExtraPeopleUIModel> createDataSource() {
                    return Observable.combineLatest(StoreFactory.get(PeopleStore.class).obsPeopleSkill, StoreFactory.get(PeopleStore.class).obsSkillModel, new Func2<Map<String, PeopleSkill>, CreateSkillModel, ExtraPeopleUIModel>() {
                        @Override
                        public ExtraPeopleUIModel call(Map<String, PeopleSkill> peopleSkillMap, CreateSkillModel createSkillModel) {
                            // Skills are looked up for the edited employee only.
                            PeopleSkill skill = peopleSkillMap.get(_employeeId);

                            List<SkillItem> skillPeoples = new ArrayList<>();
                            if (skill != null && createSkillModel != null && createSkillModel.skills != null && skill.skillIds != null && !CollectionHelper.isEmpty(skill.skillIds) && !CollectionHelper.isEmpty((createSkillModel.skills))) {
                               // Resolves ids to catalogue items in the order of skillIds, taking
                               // the first catalogue item with a matching id; ids with no match
                               // are dropped, so skillIds [s2, s9] against catalogue [s1, s2]
                               // gives only the s2 item.
                               for (String id : skill.skillIds) {
                                   for (SkillItem itemSkill: createSkillModel.skills) {
                                       if (StringHelper.equals(id, itemSkill.id)) {
                                           skillPeoples.add(itemSkill);
                                           break;
                                       }
                                   }
                               }
                            }
                            // Built even when no skills match, so _bindSkillData still learns
                            // whether the person can be updated.
                            return new ExtraPeopleUIModel(skill, skillPeoples);
                        }
                    });
                }

                @Override
                protected void onDataChanging(ExtraPeopleUIModel extraPeopleUIModel) {
                    if (!_hasChanged) {
                        _bindSkillData(extraPeopleUIModel);
                    }
                }
            },
            new DataView<CoreHrPresentAPIModel>() {
                @Override
                protected Observable<CoreHrPresentAPIModel> createDataSource() {
                    return SettingStore.instance.coreHrPresentAPIModelObservable();
                }

                @Override
                protected void onDataChanging(CoreHrPresentAPIModel coreHrPresentAPIModel) {
                    _peopleDataView.bindCoreHrPresent(coreHrPresentAPIModel);
                }

                @Override
                protected ActionBase onSyncData() {
                    return new SyncCoreHrPresentModel();
                }
            },
            new SubscriptionInfo<ExtraSettingModel>() {
                @Override
                protected Observable<ExtraSettingModel> createDataSource() {
                    return SettingStore.instance.obsExtraSetting;
                }

                @Override
                protected void onDataChanging(ExtraSettingModel extraSettingModel) {
                    // Missing setting or tenant counts as disabled.
                    _skillEnabled = extraSettingModel != null && extraSettingModel.tenant != null && extraSettingModel.tenant.isEmployeeSkillSectionEnabled;

                    _viewSkill.setVisibility((_canUpdateSkill && _skillEnabled) ? View.VISIBLE : View.GONE);
                }
            },
            new SubscriptionInfo<List<FieldDetailModel>>() {
                @Override
                protected Observable<List<FieldDetailModel>> createDataSource() {
                    TenantStore tenantStore = StoreFactory.get(TenantStore.class);

                    // When no TenantStore is available the source is null and no titles are bound.
                    return tenantStore == null
                            ? null
                            : tenantStore.obsField.map(new Func1<ImmutableSet<FieldDetailModel>, List<FieldDetailModel>>() {
                        @Override
                        public List<FieldDetailModel> call(ImmutableSet<FieldDetailModel> field) {
                            return field.toList();
                        }
                    });
                }

                @Override
                protected void onDataChanging(List<FieldDetailModel> fieldDetailModels) {
                    _peopleDataView.bindAboutMeTitle(fieldDetailModels);
                }
            }
        };
    }

    /**
     * Temporary files are removed every time the activity stops.
     */
    private Action0 _onStop() {
        return new Action0() {
            @Override
            public void call() {
                FileHelper.deleteTempFiles();
            }
        };
    }

    /**
     * Rebuilds all tag rows from _selectedSkills; called after every change to the list.
     */
    private void _rebindSkillData() {
        boolean isEmpty = CollectionHelper.isEmpty(_selectedSkills);
        _txtEmptySkill.setVisibility(isEmpty ? View.VISIBLE: View.GONE);
        _skillContentView.setVisibility(isEmpty ? View.GONE: View.VISIBLE);

        // Uses the view's width from its last layout; with a width of 0 each tag ends up on its
        // own row.
        int screenWidth = _skillContentView.getWidth();
        Context context = _skillContentView.getContext();

        LinearLayout layout = null;

        _skillContentView.removeAllViews();

        // Tags are laid out in horizontal rows; a new row starts when the remaining width is too small
        int oldPos = 0;
        for (SkillItem skill : _selectedSkills) {
            TagItemView tagItemView = new TagItemView(context);
            ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tagItemView.setRemoveAction(_onRemoveSkillAction);
            tagItemView.setLayoutParams(param);
            tagItemView.setText(skill.name);

            int tagItemSpace = tagItemView.measureWidth(skill.name);

            // Starts a new row when the tag is wider than the space left; oldPos starts at 0 so
            // the first tag always opens a row. With width 1000 and tags 400, 500 and 300, the
            // first opens a row leaving 600, the second fits leaving 100, and the third opens a
            // second row leaving 700.
            if (tagItemSpace > oldPos) {
                layout = new LinearLayout(context);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                _skillContentView.addView(layout);

                oldPos = screenWidth;
            }

            oldPos -= tagItemSpace;
            layout.addView(tagItemView);
        }
    }

    private void _bindSkillData(ExtraPeopleUIModel skillPeople) {
        // Edit rights come from the people model in the combined stream; a null model or people
        // means no rights.
        _canUpdateSkill = skillPeople!= null && skillPeople.people != null && skillPeople.people.canUpdate;
        _viewSkill.setVisibility((!_canUpdateSkill|| !_skillEnabled) ? View.GONE : View.VISIBLE);
        // Without edit rights the section stays hidden and the current skill list is left
        // untouched.
        if (!_canUpdateSkill) return;

        // Replaces rather than merges, so the list mirrors the store exactly until the user edits
        // it.
        _selectedSkills.clear();

        if (!CollectionHelper.isEmpty(skillPeople.skills))
            _selectedSkills.addAll(skillPeople.skills);
        _peopleDataView.setSkills(_selectedSkills);
        _rebindSkillData();
    }

    //region -- Static ----
    public static void startActivity(Context context, String employeeId){
        Intent intent = new Intent(context, PeopleEditActivity.class);
        intent.putExtra(EMPLOYEE_ID, employeeId);

        context.startActivity(intent);
    }

    //endregion
}
