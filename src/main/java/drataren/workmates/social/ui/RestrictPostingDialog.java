/*
 * Shows a full-screen picker for choosing which locations, departments and divisions a post is
 * restricted to. The constructor builds one header row per allowed organization type and pushes
 * that list into a behavior subject. The list view combines it with the people store's
 * organization data, placing each header's active organizations under it, and tapping a header
 * rebuilds the header list with only that section toggled. Back and Cancel compare the adapter's
 * current selection with the one passed in and ask for confirmation before closing if it differs,
 * while Apply hands the selection to the registered callback. The callbacks are read only when a
 * button is tapped, so the setters can be called any time before that.
 */
package drataren.workmates.social.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.people.models.TempOrgData;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictOrgUIModel;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class RestrictPostingDialog extends DialogBase
{
    @Override
    protected boolean isFullScreen()
    {
        return true;
    }

    private TextView _txtBack;
    private TextView _txtCancel;
    private TextView _txtApply;
    private RecyclerView _recyclerView;
    private Action0 _backAction;
    private Action0 _cancelAction;
    private Action1<Map<PostingType, ArrayList<String>>> _applyAction;
    /**
     * Selection the dialog opened with; it seeds the adapter and is the baseline that _hasChanged
     * compares against, and it is only assigned in the constructor.
     */
    private Map<PostingType, ArrayList<String>> _prevSelectedItems;
    /**
     * Set by the header tap handler and reset to -1 by onDataChanged; while it is above -1, the
     * next data change scrolls the list back to the top.
     */
    private int _selectedPosition = -1;
    private RestrictOrgAdapter _adapter;
    private ListDataView<RestrictOrgUIModel> _dataView;
    /**
     * Holds the current header rows; it starts with the constructor's list so the tap handler's
     * getValue has something to copy, and each onNext re-runs the combined source of the data
     * view.
     */
    private BehaviorSubject<List<RestrictOrgUIModel>> _orgSubject = BehaviorSubject.create();
    private AlertDialog _confirmDialog;


    public RestrictPostingDialog(Context context,
                                 boolean canGoBack,
                                 boolean canRestrictLocation,
                                 boolean canRestrictDivision,
                                 boolean canRestrictDepartment,
                                 Map<PostingType, ArrayList<String>> selectedItems)
    {
        super(context, R.layout.restrict_posting_dialog);
        _prevSelectedItems = selectedItems;
        _txtBack = findViewById(R.id.txtBack);
        _txtApply = findViewById(R.id.txtApply);
        _txtCancel = findViewById(R.id.txtCancel);
        _recyclerView = findViewById(R.id.recyclerView);

        // Headers are added in Location, Department, Division order, and the values 0, 1, 2 passed
        // with them are copied onto every row of that section. Each header is added only when its
        // flag is true, so with all three false the list is empty.
        List<RestrictOrgUIModel> models = new ArrayList<>();
        if(canRestrictLocation)
        {
            models.add(new RestrictOrgUIModel("Location", null, PostingType.LOCATION,0,true,true));
        }
        if(canRestrictDepartment)
        {
            models.add(new RestrictOrgUIModel("Department", null, PostingType.DEPARTMENT,1,true,true));
        }

        if(canRestrictDivision)
        {
            models.add(new RestrictOrgUIModel("Division", null, PostingType.DIVISION,2,true,true));
        }

        _orgSubject.onNext(models);

        // Called by the adapter with the tapped header; it builds fresh copies instead of mutating
        // the existing models, so the subject always receives a new list.
        _adapter = new RestrictOrgAdapter(new Action1<RestrictOrgUIModel>()
        {
            @Override
            public void call(RestrictOrgUIModel restrictOrgUIModel)
            {
                if(restrictOrgUIModel == null)
                    return;
                List<RestrictOrgUIModel> newValues = new ArrayList<>();
                int pos = 0;
                List<RestrictOrgUIModel> oldValues = _orgSubject.getValue();
                if(oldValues == null)
                    return;

                // Toggle the tapped section and collapse all others
                for (RestrictOrgUIModel model : oldValues)
                {
                    // pos is incremented before the type check, so it is 1-based: tapping the
                    // second header sets _selectedPosition to 2, which is enough to trigger the
                    // scroll in onDataChanged.
                    pos++;
                    RestrictOrgUIModel newModel = new RestrictOrgUIModel(model.text,model.organization,model.type,model.order,model.isShow);
                    newModel.isExpand = false;
                    if(newModel.type == restrictOrgUIModel.type)
                    {
                        _selectedPosition = pos;
                        // Every copy was just forced closed and only the tapped type flips its
                        // previous state, so at most one section is open and tapping the open
                        // section closes it.
                        newModel.isExpand = !model.isExpand;
                    }

                    newValues.add(newModel);
                }

                _orgSubject.onNext(newValues);
            }
        });
        // Seeds the adapter's selection with the incoming map before the data view is built, so
        // previously chosen organizations appear selected.
        _adapter.updateSelectedItems(_prevSelectedItems);
        _dataView = new ListDataView<RestrictOrgUIModel>(_recyclerView,_adapter){
            @Override
            protected ActionBase onSyncData()
            {
                // No sync action is dispatched; the list uses only what the stores already hold.
                return null;
            }

            @Override
            protected Observable<Collection<RestrictOrgUIModel>> createDataSource()
            {
                StoreFactory.get(SocialStore.class);
                TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);

                if(peopleStore == null)
                    return null;

                // Re-emits whenever either the organization data or the header list changes;
                // combineLatest waits for both, and the subject already holds a value from the
                // constructor.
                return Observable.combineLatest(peopleStore.obsOrganization,
                        _orgSubject.asObservable(),
                        new Func2<TempOrgData, List<RestrictOrgUIModel>, Collection<RestrictOrgUIModel>>()
                        {
                            @Override
                            public Collection<RestrictOrgUIModel> call(TempOrgData tempOrgData,
                                                                       List<RestrictOrgUIModel> items)
                            {

                                List<RestrictOrgUIModel> source = new ArrayList<>();

                                ImmutableSet<Organization> locations = SocialUIHelper.getOldOrg(tempOrgData.locations);
                                ImmutableSet<Organization> divisions = SocialUIHelper.getOldOrg(tempOrgData.divisions);
                                ImmutableSet<Organization> departments = SocialUIHelper.getOldOrg(tempOrgData.departments);

                                // Each header is followed directly by its section's rows, e.g.
                                // headers [Location, Department] with two active locations give
                                // Location, loc1, loc2, Department, then the departments.
                                for(RestrictOrgUIModel model:items)
                                {
                                    source.add(model);
                                    if (model.type == PostingType.LOCATION)
                                    {
                                        _addOrganization(locations, source,model.type, model.order, model.isExpand);
                                    }

                                    if (model.type == PostingType.DEPARTMENT)
                                    {
                                        _addOrganization(departments, source,model.type, model.order, model.isExpand);
                                    }

                                    if (model.type == PostingType.DIVISION)
                                    {
                                        _addOrganization(divisions, source,model.type, model.order, model.isExpand);
                                    }
                                }

                                return source;
                            }
                        });
            }

            @Override
            protected void onDataChanged(Collection<RestrictOrgUIModel> data)
            {
                super.onDataChanged(data);
                // Only a header tap sets the position, so updates that come from the organization
                // store alone do not move the scroll position.
                if(_selectedPosition > -1)
                {
                    _selectedPosition = -1;
                    this.scrollToTop();
                }
            }
        };

        _txtBack.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
        _txtBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An unchanged selection closes straight away; otherwise the form-dirty prompt is
                // shown, and the back callback runs only from the listener given to that prompt.
                if(_hasChanged())
                {
                    _confirmDialog = UIHelper.getFormDirtyDlg(v.getContext(), R.style.AlertDialogTheme, null,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The prompt is closed and its reference dropped before this
                                    // dialog is dismissed and the back callback runs.
                                    _confirmDialog.dismiss();
                                    _confirmDialog = null;
                                    RestrictPostingDialog.this.dismiss();

                                    if(_backAction != null)
                                        _backAction.call();
                                }
                            });
                    _confirmDialog.show();
                }
                else
                {
                    RestrictPostingDialog.this.dismiss();
                    if(_backAction != null)
                        _backAction.call();
                }
            }
        });

        _txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same flow as Back, finishing with the cancel callback instead.
                if(_hasChanged())
                {
                    _confirmDialog = UIHelper.getFormDirtyDlg(v.getContext(), R.style.AlertDialogTheme, null,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    _confirmDialog.dismiss();
                                    _confirmDialog = null;
                                    RestrictPostingDialog.this.dismiss();

                                    if(_cancelAction != null)
                                        _cancelAction.call();
                                }
                            });
                    _confirmDialog.show();
                }
                else
                {
                    RestrictPostingDialog.this.dismiss();
                    if(_cancelAction != null)
                        _cancelAction.call();
                }
            }
        });

        _txtApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Map<PostingType, ArrayList<String>> selectedItems = _adapter.getSelectedItems();
                // A missing or empty selection makes Apply do nothing: the dialog stays open and
                // the callback is not called.
                if(selectedItems == null || selectedItems.size() == 0)
                    return;

                // The callback receives the adapter's map before the dialog is dismissed.
                if(_applyAction != null)
                    _applyAction.call(selectedItems);

                RestrictPostingDialog.this.dismiss();
            }
        });
    }

    /**
     * Compares the adapter's selection with the opening one as ids per type, ignoring order, so
     * prev {LOCATION:[a,b]} and current {LOCATION:[b,a]} count as unchanged. If either map is null
     * it reports no change, so Back and Cancel close without asking.
     */
    private boolean _hasChanged()
    {
        Map<PostingType, ArrayList<String>> selectedItems = _adapter.getSelectedItems();

        if(_prevSelectedItems == null || selectedItems ==null)
            return false;

        // Different numbers of types already mean a change; the per-type loop runs only when both
        // maps have the same number of keys.
        boolean isChanged = _prevSelectedItems.size() != selectedItems.size();

        if(!isChanged)
        {
            for(Map.Entry<PostingType, ArrayList<String>> entry : _prevSelectedItems.entrySet())
            {
                if(!selectedItems.containsKey(entry.getKey()))
                {
                    isChanged = true;
                    break;
                }
                ArrayList<String> prevItems = entry.getValue();
                ArrayList<String> newItems = selectedItems.get(entry.getKey());

                // A null list on either side is skipped rather than counted as a change, and
                // isChanged keeps its value from the previous entry.
                if(prevItems == null || newItems == null)
                    continue;

                // Equal-size lists are then checked id by id with contains, and the first missing
                // id marks the selection changed.
                isChanged = prevItems.size() != newItems.size();

                if(!isChanged)
                {
                    for(String id : prevItems)
                    {
                        if(!newItems.contains(id))
                        {
                            isChanged = true;
                            break;
                        }
                    }
                }

                if(isChanged)
                    break;
            }
        }
        return isChanged;
    }

    /**
     * Appends one row per active organization after its section header, copying the header's type,
     * order and expand flag so each row carries its section's state. Null inputs add nothing, and
     * inactive organizations never appear.
     */
    private void _addOrganization(ImmutableSet<Organization> orgList, List<RestrictOrgUIModel> source, PostingType orgType,int order, boolean isExpand)
    {
        if (orgList == null || source == null)
            return;
        for (Organization org : orgList)
        {
            if (!org.isActive) continue;
            source.add(new RestrictOrgUIModel(null,org, orgType,order,isExpand));
        }
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Registering the data view here lets the base dialog manage its subscription to the
        // combined source.
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * Any callback may stay unset; each button handler checks for null before calling it.
     */
    public void setCancelAction(Action0 cancelAction)
    {
        _cancelAction = cancelAction;
    }

    public void setBackAction(Action0 backAction)
    {
        _backAction = backAction;
    }

    public void setApplyAction(Action1<Map<PostingType, ArrayList<String>>> applyAction)
    {
        _applyAction = applyAction;
    }
}
