/*
 * Shows a paged list of applicants, either all of them or one job's when a job id is set, and lets
 * the user narrow it by search text, status and two date ranges. Every filter change builds a new
 * value in _filter, pushes it into _filterSource, which drives the UI data query, and starts a
 * sync for the latest page. The three header filter slots map by index to the status dialog and
 * the two date dialogs. Each dialog's apply callback updates the header label, the reset button
 * and the filter. Statuses from the store are sorted and bound into the status dialog.
 */
package drataren.workmates.recruit.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.recruit.action.SyncApplicantAction;
import drataren.workmates.recruit.action.SyncApplicantStatusAction;
import drataren.workmates.recruit.action.SyncJobDetailAction;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.Applicant;
import drataren.workmates.recruit.model.ApplicantFilterValue;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.model.ApplicantUIModel;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.recruit.store.RecruitUISource;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class ApplicantFragment extends PagingListFragment<ApplicantUIModel, ApplicantViewHolder> {
    // region Fields
    private final BehaviorSubject<ApplicantFilterValue> _filterSource = BehaviorSubject.create();
    private ApplicantFilterValue _filter = new ApplicantFilterValue();
    /**
     * Header slots by index: 0 status, 1 applied date, 2 last updated date. The dialogs and the
     * item listener rely on this order.
     */
    private final HeaderFilterView.Filter[] _filters = new HeaderFilterView.Filter[] {
            new HeaderFilterView.Filter("Statuses", true),
            new HeaderFilterView.Filter("Applied Date", true),
            new HeaderFilterView.Filter("Last Updated Date", true)};
    private RecruitDateDialog _lastDateDialog;
    private RecruitDateDialog _applyDateDialog;
    private ApplicantFilterDialog _statusDialog;
    private String _jobId;
    //endregion

    // region Supported methods
    @Override
    protected void onInitView() {
        filterView.bindFilter(_filters);
        // Seeds the subject with the default filter so the data query has a value before the user
        // picks anything.
        _filterSource.onNext(_filter);

        // Statuses requested here arrive through the status subscription and fill the status
        // dialog.
        new SyncApplicantStatusAction().start();
        txtEmptyText.setText(getResources().getString(R.string.no_applicant_desc));

        _applyDateDialog = new RecruitDateDialog(getContext());
        _applyDateDialog.setTitle(_filters[1].text);
        _applyDateDialog.setApplyAction(new Action2<RecruitDateDialog.DateType, SelectTimeOffModel>() {
            @Override
            public void call(RecruitDateDialog.DateType type, SelectTimeOffModel model) {
                // A null type leaves the header and the filter untouched. NONE clears this slot's
                // header mark; any other type sets it.
                if (type == null)
                    return;

                if (type != RecruitDateDialog.DateType.NONE)
                    filterView.setCurrentFilter(1, _filters[1].text);
                else
                    filterView.clearCurrentFilter(1);

                // With no date model, the header label has already changed but the filter and the
                // list stay as they were.
                if (model == null)
                    return;

                // Only the applied-date bounds change; search, status and updated-date bounds
                // carry over.
                _filter = new ApplicantFilterValue(_filter.search, _filter.status, model.start, model.end, _filter.updateStart, _filter.updateEnd);
                filterView.showReset(_filter.isSearch());
                _sync();
            }
        });

        _lastDateDialog = new RecruitDateDialog(getContext());
        _lastDateDialog.setTitle(_filters[2].text);
        _lastDateDialog.setApplyAction(new Action2<RecruitDateDialog.DateType, SelectTimeOffModel>() {
            @Override
            public void call(RecruitDateDialog.DateType type, SelectTimeOffModel model) {
                if (type == null)
                    return;

                if (type != RecruitDateDialog.DateType.NONE)
                    filterView.setCurrentFilter(2, _filters[2].text);
                else
                    filterView.clearCurrentFilter(2);

                if (model == null)
                    return;

                // Same as the applied-date case, but only the updated-date bounds are replaced.
                _filter = new ApplicantFilterValue(_filter.search, _filter.status, _filter.applyStart, _filter.applyEnd, model.start, model.end);
                filterView.showReset(_filter.isSearch());
                _sync();
            }
        });

        _statusDialog = new ApplicantFilterDialog(getContext());
        _statusDialog.setApplyListener(new Action1<List<FilterDialog.Filter>>() {
            @Override
            public void call(List<FilterDialog.Filter> filters) {
                // The header shows the slot title with the selected count, or is cleared when
                // nothing is chosen.
                if (!CollectionHelper.isEmpty(filters))
                    filterView.setCurrentFilter(0, ShareHelper.getFilterMenuText(_filters[0].text, filters.size()));
                else
                    filterView.clearCurrentFilter(0);

                // The selection is stored as one string from RecruitHelper.getFilterString. It is
                // split by comma later to reselect the dialog's entries.
                _filter = new ApplicantFilterValue(_filter.search, RecruitHelper.getFilterString(filters), _filter.applyStart, _filter.applyEnd, _filter.updateStart, _filter.updateEnd);
                filterView.showReset(_filter.isSearch());
                _sync();
            }
        });

        filterView.setResetListener(new Action0() {
            @Override
            public void call() {
                // Reset restores a default filter, clears every dialog's selection and resyncs, so
                // _sync pushes the same default again.
                _filter = new ApplicantFilterValue();
                _filterSource.onNext(_filter);

                _statusDialog.clearFilter();
                _applyDateDialog.reset();
                _lastDateDialog.reset();
                _sync();
            }
        });

        filterView.setItemListener(new Action2<Integer, Boolean>() {
            @Override
            public void call(Integer index, Boolean isReset) {
                // Tapping a header slot opens its dialog. The status dialog is first preselected
                // from the stored status string.
                if (index == null || _filter == null)
                    return;

                if (index == 0) {
                    _statusDialog.selectFilters(ShareHelper.getListByComma((_filter.status)));
                    _statusDialog.show();
                } else if (index == 1) {
                    _applyDateDialog.showDialog();
                } else if (index == 2) {
                    _lastDateDialog.showDialog();
                }
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Alongside the list and paging subscriptions, tracks network state and the store's status
        // map.
        return new SubscriptionInfo[] {
                dataView,
                moreDataView,
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return ApplicationState.onNetworkStateChanged;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        // A null network value counts as offline.
                        ApplicantFragment.this.isOffline = isOnline == null || !isOnline;
                        updateUI();
                    }
                },
                new SubscriptionInfo<List<ApplicantStatus>>() {
                    @Override
                    protected Observable<List<ApplicantStatus>> createDataSource() {
                        RecruitStore store = StoreFactory.get(RecruitStore.class);

                        // With no store there is no status source. Otherwise the map's values
                        // become a list ordered by ascending sortOrder.
                        return store == null ? null : store.obsStatuses.map(

                                new Func1<Map<String, ApplicantStatus>, List<ApplicantStatus>>() {
                                    @Override
                                    public List<ApplicantStatus> call(Map<String, ApplicantStatus> applicantStatuses) {
                                        if (applicantStatuses == null)
                                            return null;

                                        List<ApplicantStatus> list = new ArrayList<>(applicantStatuses.values());
                                        Collections.sort(list, new Comparator<ApplicantStatus>() {
                                            @Override
                                            public int compare(ApplicantStatus o1, ApplicantStatus o2) {
                                                return o1.sortOrder - o2.sortOrder;
                                            }
                                        });

                                        return list;
                                    }
                                }
                        );
                    }

                    @Override
                    protected void onDataChanging(List<ApplicantStatus> statuses) {
                        // bindFilter ignores lists once the dialog has rows, so only the first
                        // non-null status list fills it.
                        _statusDialog.bindFilter(statuses);
                    }
                }
        };
    }

    @Override
    protected boolean isSearch() {
        return _filter.isSearch();
    }

    @Override
    protected ActionBase action() {
        // For a job's list, a reload also refreshes the job's detail before syncing its
        // applicants.
        if (!StringHelper.isEmpty(_jobId))
            new SyncJobDetailAction(_jobId).start();

        // LoadChange reloads, LoadMore fetches the next page and Latest the newest; all three
        // carry the current job id and filter.
        return new SyncApplicantAction(_jobId, _filter, LoadType.LoadChange);
    }

    @Override
    protected ActionBase nextAction() {
        return new SyncApplicantAction(_jobId, _filter, LoadType.LoadMore);
    }

    @Override
    protected ActionBase previousAction() {
        if (!StringHelper.isEmpty(_jobId))
            new SyncJobDetailAction(_jobId).start();

        return new SyncApplicantAction(_jobId, _filter, LoadType.Latest);
    }


    @Override
    protected Observable<Boolean> obsMore() {
        RecruitStore store = StoreFactory.get(RecruitStore.class);
        if (store == null)
            return null;

        // Without a job id, paging state comes from the all-applicants pagination; otherwise it
        // comes from this job's entry in the per-job map.
        if (StringHelper.isEmpty(_jobId))
            return store.obsApplicants.map(new Func1<DetectState<Applicant>, Boolean>() {
                @Override
                public Boolean call(DetectState<Applicant> pagination) {
                    return RecruitHelper.hasMoreItems(pagination, _filter);
                }
            });

        return store.obsJobApplicants.map(new Func1<Map<String, DetectState<Applicant>>, Boolean>() {
            @Override
            public Boolean call(Map<String, DetectState<Applicant>> datas) {
                // get yields null when this job has no entry yet, and that null is passed on to
                // hasMoreItems.
                return RecruitHelper.hasMoreItems(datas.get(_jobId), _filter);
            }
        });
    }

    @Override
    protected Observable<Collection<ApplicantUIModel>> obsData() {
        RecruitUISource uiSource = new RecruitUISource();

        // The query follows _filterSource, so each pushed filter re-queries the shown rows.
        return StringHelper.isEmpty(_jobId) ?
                uiSource.getApplicants(_filterSource.asObservable()) :
                uiSource.getJobApplicants(_jobId, _filterSource.asObservable());
    }

    @Override
    protected HeaderAndFooterRecyclerAdapter<ApplicantUIModel, ApplicantViewHolder> getAdapter() {
        return new ApplicantAdapter();
    }

    @Override
    protected boolean isAction(ActionBase action, Throwable error) {
        // Only applicant sync actions count as this list's loads; the error is not inspected.
        return action instanceof SyncApplicantAction;
    }
    //endregion

    //region Common methods
    @Override
    public void executeSearch(String keyword) {
        // The keyword is lower-cased and trimmed, so "  Ana " becomes "ana", and null keeps a null
        // search. The other filter parts are kept.
        _filter = new ApplicantFilterValue( keyword == null ? null : keyword.toLowerCase().trim(), _filter.status, _filter.applyStart, _filter.applyEnd, _filter.updateStart, _filter.updateEnd);
        _sync();
    }

    /**
     * action, nextAction, previousAction, obsMore and obsData read _jobId when called, to choose
     * between all applicants and one job's applicants.
     */
    public void setJobId(String jobId) {
        _jobId = jobId;
    }

    // endregion

    // region Private methods

    private void _sync() {
        // Clears isSync, publishes the filter so the shown rows re-query, then fetches the latest
        // page for that filter.
        isSync = false;
        _filterSource.onNext(_filter);
        new SyncApplicantAction(_jobId, _filter, LoadType.Latest).start();
    }

    // endregion
}
