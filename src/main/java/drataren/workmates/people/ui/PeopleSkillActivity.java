/*
 * Lets the user pick skills from a searchable list, add new skill names when the store allows it,
 * and return the selection to the caller. startActivityResult passes the skill names already held
 * under "$skills", and the adapter receives them. The data view combines the store's skill model
 * with names added on this screen, and each emission decides which of the list, add, error and
 * no-result views is shown. The header action is enabled only while something is selected;
 * confirming returns a SkillResultModel under the same "$skills" key with RESULT_OK.
 */
package drataren.workmates.people.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.SkillResultModel;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.actions.SyncSkillAction;
import drataren.workmates.shared.listener.DelayTextChangedWatcher;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class PeopleSkillActivity extends ProcessActivity {
    private HeaderActionView _actionView;
    private TextView _txtSkill;
    private EditText _edtSearch;
    private View _noResultView;
    private ImageView _imgClear;
    private ImageView _imgSearch;
    private TextView _txtErrorSkill;
    private View _addSkillView;
    private RecyclerView _recyclerView;
    private PeopleSkillAdapter _adapter;
    private ListDataView<SkillItem> _dataView;
    /**
     * Mirrors the store's canCreate flag and is refreshed on every combined emission. It gates the
     * add and error views and picks the search hint.
     */
    private boolean _allowAdd = false;
    /**
     * True while at least one skill is selected; set by the adapter callback and checked before
     * the result is returned.
     */
    private boolean _allowSave = false;
    /**
     * Replaced by the intent extra and may be null when the activity is started without it.
     */
    private List<String> _prevSkills = new ArrayList<>();
    /**
     * Names added on this screen, kept in the order they were added; also the list that
     * _containsSkill checks for duplicates.
     */
    private List<String> _extraSkills = new ArrayList<>();
    /**
     * Seeded with an empty list, so combineLatest can emit as soon as the store emits, before any
     * name is added here.
     */
    private BehaviorSubject<ArrayList<String>> _source = BehaviorSubject.create(new ArrayList<>());

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.people_skill_activity);

        _prevSkills = getIntent().getStringArrayListExtra("$skills");

        _actionView = findViewById(R.id.headerActionView);
        _actionView.setActionText(getResources().getString(R.string.add));
        _actionView.setTitle(getResources().getString(R.string.add_skill));
        _actionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        _txtSkill = findViewById(R.id.txtSkill);
        _edtSearch = findViewById(R.id.edtSearch);
        _addSkillView = findViewById(R.id.addSkillView);
        _imgClear = findViewById(R.id.imgClear);
        _imgSearch = findViewById(R.id.imgSearch);
        _noResultView = findViewById(R.id.noResultView);
        _recyclerView = findViewById(R.id.recyclerView);
        _txtErrorSkill = findViewById(R.id.txtErrorSkill);

        // Runs after a selection change in the adapter. With 3 selected skills the action is
        // enabled and shows 3; with none it is disabled and shows 0.
        _adapter = new PeopleSkillAdapter(_prevSkills, new Action0() {
            @Override
            public void call() {
                List<SkillItem> selectedSkills = _adapter.getSelectedSkills();
                _allowSave = !CollectionHelper.isEmpty(selectedSkills);

                _actionView.enableAction(_allowSave);
                _actionView.setNumber(_allowSave ? selectedSkills.size() : 0);
            }
        });

        _dataView = new ListDataView<SkillItem>(_recyclerView, _adapter) {
            @Override
            protected ActionBase onSyncData() {
                // Returned as the sync action for this list, so skills can be refreshed in the
                // store.
                return new SyncSkillAction();
            }

            @Override
            protected Observable<Collection<SkillItem>> createDataSource() {
                PeopleStore peopleStore = StoreFactory.get(PeopleStore.class);
                return Observable.combineLatest(peopleStore.obsSkillModel, _source, new Func2<CreateSkillModel, List<String>, Collection<SkillItem>>() {
                    @Override
                    public Collection<SkillItem> call(CreateSkillModel createSkillModel, List<String> extraSkills) {
                        // A null model yields _allowAdd false and an empty store list, so only
                        // locally added names can appear.
                        _allowAdd = createSkillModel != null ? createSkillModel.canCreate : false;
                        List<SkillItem> skills = new ArrayList<>();
                        if(createSkillModel != null && createSkillModel.skills != null) {
                            skills.addAll(createSkillModel.skills);
                        }

                        // Append locally added skills that the store does not know yet
                        if(extraSkills != null && extraSkills.size() > 0){
                            List<SkillItem> items = new ArrayList<>();
                            boolean found;
                            // Store skills come first, and local names are appended only when no
                            // store skill matches them case-insensitively. Store "Java" plus local
                            // ["java", "Kotlin"] gives Java, Kotlin.
                            for(String name : extraSkills){
                                found = false;
                                for(SkillItem item : skills){
                                    if(StringHelper.equalsIgnoreCase(item.name, name)){
                                        found = true;
                                        break;
                                    }
                                }

                                if(!found){
                                    SkillItem skillItem = new SkillItem();
                                    skillItem.name = name;
                                    items.add(skillItem);
                                }
                            }

                            skills.addAll(items);
                        }
                        return skills;
                    }
                });
            }

            @Override
            protected void onDataChanged(Collection<SkillItem> data) {
                super.onDataChanged(data);

                // The local allowAdd comes from _adapter.hasSkill, so it is true when the adapter
                // already holds the search text; the field _allowAdd is the store's permission.
                // With no items, filter "Go" and permission, the add view shows if the adapter
                // lacks "Go" and the error text shows if it has it. Without permission, the
                // no-result view shows instead.
                String searchText = _edtSearch.getText().toString();
                boolean hasFilter = !StringHelper.isEmpty(searchText);
                boolean hasItem = data != null && data.size() > 0;
                searchText = searchText != null ? searchText.trim() : searchText;

                boolean allowAdd = _adapter.hasSkill(searchText);
                _txtSkill.setText(searchText);
                _edtSearch.setHint(getResources().getString(_allowAdd ? R.string.skill_hint_text : R.string.search_hint));

                _addSkillView.setVisibility(!hasItem && !allowAdd && hasFilter && _allowAdd ? View.VISIBLE : View.GONE);
                _txtErrorSkill.setVisibility(!hasItem && allowAdd && hasFilter && _allowAdd ? View.VISIBLE : View.GONE);
                _recyclerView.setVisibility(hasItem ? View.VISIBLE : View.GONE);
                _noResultView.setVisibility(!hasItem && hasFilter && !_allowAdd ? View.VISIBLE : View.GONE);
            }
        };

        _actionView.setActionListener(new Action0() {
            @Override
            public void call() {
                // Ignores the action while nothing is selected.
                if(!_allowSave){
                    return;
                }

                ArrayList<SkillItem> data = _adapter.getSelectedSkills();
                SkillResultModel result = new SkillResultModel();
                result.skills = data;

                Intent intent = new Intent();
                // The input names and the output result share the "$skills" key, so the caller
                // reads the SkillResultModel back under that key.
                intent.putExtra("$skills", result);
                setResult(RESULT_OK, intent);
                UIHelper.hideKeyboard(_edtSearch);
                finish();
            }
        }, new Action0() {
            @Override
            public void call() {
                UIHelper.hideKeyboard(_edtSearch);
                finish();
            }
        });

        _addSkillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String skillName = _txtSkill.getText().toString();
                // Skips an empty name and names already added on this screen, compared
                // case-insensitively. Clearing the search text also resets the filter through the
                // text watcher.
                if(!StringHelper.isEmpty(skillName) && !_containsSkill(skillName)){
                    _extraSkills.add(skillName);
                    _adapter.addSkill(skillName);
                    _edtSearch.setText(null);

                    // A copy is pushed, so later additions never change a list that has already
                    // been emitted, and the combined source re-runs with the new name.
                    _source.onNext(new ArrayList<>(_extraSkills));
                }
            }
        });

        _edtSearch.addTextChangedListener(new DelayTextChangedWatcher() {
            @Override
            protected void onDelayChanged(String text) {
                // Runs after the watcher's delay instead of on every keystroke; the clear icon
                // shows only while there is text.
                _adapter.filter(text);
                _imgClear.setVisibility(StringHelper.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        });

        _imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _edtSearch.setText(null);
                UIHelper.hideKeyboard(_edtSearch);
            }
        });

        _imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showKeyboard(PeopleSkillActivity.this, _edtSearch);
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _dataView
        };
    }

    /**
     * Checks only names added on this screen, compared case-insensitively; store skills are
     * handled by the combined source.
     */
    private boolean _containsSkill(String skillName){
        for(String name : _extraSkills){
            if(StringHelper.equalsIgnoreCase(name, skillName)){
                return true;
            }
        }
        return false;
    }

    /**
     * The previous skills travel as a string list, while the result comes back in onActivityResult
     * under the same key and request code.
     */
    public static void startActivityResult(Activity activity, ArrayList<String> prevSkills, int requestCode){
        Intent intent = new Intent(activity, PeopleSkillActivity.class);
        intent.putStringArrayListExtra("$skills", prevSkills);
        activity.startActivityForResult(intent, requestCode);
    }
}
