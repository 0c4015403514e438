/*
 * Hosts the recruit screens in one container: two tab fragments, for jobs and for all applicants,
 * and a per-job applicant fragment pushed on the back stack when a job row is tapped. The header
 * search goes to whichever fragment _currentFragment points at, so every switch of the visible
 * fragment updates that field. Job statuses are synced into a separate RxJava 2 store, and its
 * state is forwarded into RecruitHelper.SUBJECT from onCreateContentView until onDestroyView.
 * JobFragment keeps the current JobFilterValue and rebuilds it on each status, date, reset or
 * search change. _sync then pushes it to the list stream and starts a fresh load.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.recruit.action.SyncJobStatusAction;
import drataren.workmates.kotlin.recruit.model.JobStatus;
import drataren.workmates.recruit.action.SyncJobAction;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.model.JobFilterValue;
import drataren.workmates.recruit.model.JobUIModel;
import drataren.workmates.recruit.store.RecruitStore;
import drataren.workmates.recruit.store.RecruitUISource;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

import io.reactivex.disposables.Disposable;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Recruiting: the job openings and all applicants behind two tabs, with a search in the header.
 * Tapping a job shows that job's applicants.
 */
public class RecruitActivity extends ProcessActivity {
    private BackHeaderView _headerView;
    private TextView _txtJobs;
    private TextView _txtApplicants;
    private JobFragment _jobFragment;
    private ApplicantFragment _applicantFragment;
    /**
     * The fragment that receives header searches, set by _showTab, _showJobApplicants and
     * onBackPressed.
     */
    private PagingListFragment _currentFragment;
    /**
     * Holds the subscription to the Kotlin store's state so onDestroyView can end it.
     */
    private Disposable _jobStatusDisposable;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.recruit_activity);

        _headerView = (BackHeaderView) findViewById(R.id.headerView);
        _headerView.setTitle("Recruit");
        _headerView.showSearch(true);
        // Routes the header's back button through onBackPressed, so it follows the same back-stack
        // rule as the system back key.
        _headerView.setBackAction(this::onBackPressed);
        _headerView.setSearchChangedAction(new Action1<String>() {
            @Override
            public void call(String text) {
                // Null only before the first _showTab. The raw text is passed on, and each
                // fragment normalizes it; JobFragment lowercases and trims.
                if (_currentFragment != null) _currentFragment.executeSearch(text);
            }
        });

        _txtJobs = (TextView) findViewById(R.id.txtJobs);
        _txtApplicants = (TextView) findViewById(R.id.txtApplicants);
        // Both tab fragments are created once and reused on every tab switch, so fields such as
        // JobFragment's current filter outlast switching away and back.
        _jobFragment = new JobFragment();
        _applicantFragment = new ApplicantFragment();
        _txtJobs.setOnClickListener(v -> _showTab(_jobFragment));
        _txtApplicants.setOnClickListener(v -> _showTab(_applicantFragment));

        // The job statuses live in the Kotlin recruit store; RecruitHelper hands them on to the
        // job list and its filter.
        new SyncJobStatusAction().start();
        // The state stream may be null, and then no statuses are forwarded and
        // _jobStatusDisposable stays null.
        io.reactivex.Observable<drataren.workmates.kotlin.recruit.store.RecruitState> obsState =
                drataren.workmates.kotlin.recruit.store.RecruitHelper.INSTANCE.getObsState();
        if (obsState != null) _jobStatusDisposable = obsState.subscribe(RecruitHelper.SUBJECT::onNext);

        // The jobs tab is shown first, which also sets _currentFragment before any search can
        // arrive.
        _showTab(_jobFragment);
    }

    @Override
    protected void onDestroyView() {
        // Disposed before the base teardown, so no state is forwarded after the view is gone.
        if (_jobStatusDisposable != null) _jobStatusDisposable.dispose();
        super.onDestroyView();
    }

    private void _showTab(PagingListFragment fragment) {
        _currentFragment = fragment;
        // The selected state marks the active tab label; per-job pages do not pass through here
        // and leave the labels alone.
        _txtJobs.setSelected(fragment == _jobFragment);
        _txtApplicants.setSelected(fragment == _applicantFragment);
        FragmentManager fm = getSupportFragmentManager();
        // Popping the whole back stack first drops any per-job applicant page, so after a tab
        // switch Back does not return to it.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.contentView, fragment).commit();
    }

    private void _showJobApplicants(Job job) {
        // Each job gets a fresh fragment, unlike the reused tab fragments. Adding it to the back
        // stack lets Back return to the job list, and search is redirected to it meanwhile.
        ApplicantFragment fragment = new ApplicantFragment();
        fragment.setJobId(job.getId());
        _currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.contentView, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // Only job rows push back-stack pages, so after popping one, search goes back to the jobs
        // fragment. With an empty stack Back closes the activity, from either tab.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            _currentFragment = _jobFragment;
            return;
        }
        finish();
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RecruitActivity.class));
    }

    /**
     * Paged job openings, filtered by status and opening date.
     */
    public static class JobFragment extends PagingListFragment<JobUIModel, JobViewHolder> {
        /**
         * Replays the latest filter to the job stream built in obsData. It has no initial value
         * until onInitView pushes one.
         */
        private final BehaviorSubject<JobFilterValue> _filterSource = BehaviorSubject.create();
        /**
         * Replaced, never mutated: each listener builds a new JobFilterValue, copying the parts it
         * leaves unchanged.
         */
        private JobFilterValue _filter = new JobFilterValue();
        /**
         * Index 0 is the status filter and index 1 the date filter; the item listener and both
         * dialog callbacks rely on this order.
         */
        private final HeaderFilterView.Filter[] _filters = new HeaderFilterView.Filter[]{
                new HeaderFilterView.Filter("Statuses", true),
                new HeaderFilterView.Filter("Open Date", true)};
        private JobFilterDialog _statusDialog;
        private RecruitDateDialog _dateDialog;

        @Override
        protected void onInitView() {
            filterView.bindFilter(_filters);
            // Seeds the stream before any change, so the list shows data for the current filter,
            // which may be one kept from an earlier visit to this tab.
            _filterSource.onNext(_filter);
            txtEmptyText.setText("There are no job openings.");

            // Both dialogs are created here, so the status subscriber in setupSubscribers depends
            // on onInitView having run first.
            _statusDialog = new JobFilterDialog(getContext());
            _statusDialog.setApplyListener(new Action1<List<FilterDialog.Filter>>() {
                @Override
                public void call(List<FilterDialog.Filter> filters) {
                    // A non-empty pick labels the status menu with the pick count from
                    // getFilterMenuText, using the "Statuses" text and, for example, 2 for two
                    // picks. A null or empty pick clears the label.
                    if (!CollectionHelper.isEmpty(filters))
                        filterView.setCurrentFilter(0, ShareHelper.getFilterMenuText(_filters[0].text, filters.size()));
                    else
                        filterView.clearCurrentFilter(0);

                    // Only the status part changes, while search text and dates are carried over.
                    // getFilterString turns the picks into the status string the request sends.
                    _filter = new JobFilterValue(_filter.search, RecruitHelper.getFilterString(filters), _filter.start, _filter.end);
                    // Reset shows only while the new filter counts as a search, so picking no
                    // statuses with no other criteria hides it.
                    filterView.showReset(_filter.isSearch());
                    _sync();
                }
            });

            _dateDialog = new RecruitDateDialog(getContext());
            _dateDialog.setTitle(_filters[1].text);
            _dateDialog.setApplyAction(new Action2<RecruitDateDialog.DateType, SelectTimeOffModel>() {
                @Override
                public void call(RecruitDateDialog.DateType type, SelectTimeOffModel model) {
                    // A null type means nothing was applied, and neither label nor filter changes.
                    if (type == null) return;

                    // NONE clears the date label, while any other type marks it with the "Open
                    // Date" text.
                    if (type != RecruitDateDialog.DateType.NONE)
                        filterView.setCurrentFilter(1, _filters[1].text);
                    else
                        filterView.clearCurrentFilter(1);

                    // A null model updates only the label, and the filter keeps its previous
                    // dates.
                    if (model == null) return;

                    // The dialog's start and end replace both dates; isSearch counts the range
                    // only if both are set.
                    _filter = new JobFilterValue(_filter.search, _filter.status, model.start, model.end);
                    filterView.showReset(_filter.isSearch());
                    _sync();
                }
            });

            filterView.setResetListener(new Action0() {
                @Override
                public void call() {
                    // Reset also clears the search text, because the new filter is empty. The
                    // dialogs are cleared so their state matches the empty filter.
                    _filter = new JobFilterValue();
                    _statusDialog.clearFilter();
                    _dateDialog.reset();
                    _sync();
                }
            });

            filterView.setItemListener(new Action2<Integer, Boolean>() {
                @Override
                public void call(Integer index, Boolean isReset) {
                    // Index 0 reopens the status dialog with the current picks, split back out of
                    // the comma-joined string. Index 1 opens the date dialog, and any other index,
                    // or the isReset flag, is ignored.
                    if (index == null) return;

                    if (index == 0) {
                        _statusDialog.selectFilters(ShareHelper.getListByComma(_filter.status));
                        _statusDialog.show();
                    } else if (index == 1) {
                        _dateDialog.showDialog();
                    }
                }
            });
        }

        @Override
        protected SubscriptionInfo[] setupSubscribers() {
            // Besides the base list and load-more views, a third subscriber rebinds the status
            // dialog each time the job status list from RecruitHelper changes.
            return new SubscriptionInfo[]{
                    dataView,
                    moreDataView,
                    new SubscriptionInfo<List<JobStatus>>() {
                        @Override
                        protected Observable<List<JobStatus>> createDataSource() {
                            return RecruitHelper.obsJobStatus();
                        }

                        @Override
                        protected void onDataChanging(List<JobStatus> statuses) {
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
            // The three loads differ only in LoadType, which SyncJobAction passes to the paging
            // helper and the URL; each uses the filter current at the call.
            return new SyncJobAction(_filter, LoadType.LoadChange);
        }

        @Override
        protected ActionBase nextAction() {
            return new SyncJobAction(_filter, LoadType.LoadMore);
        }

        @Override
        protected ActionBase previousAction() {
            return new SyncJobAction(_filter, LoadType.Latest);
        }

        @Override
        protected Observable<Collection<JobUIModel>> obsData() {
            // Built on the filter stream, so the visible list follows every filter pushed by _sync
            // or onInitView.
            return new RecruitUISource().getJobs(_filterSource.asObservable());
        }

        @Override
        protected Observable<Boolean> obsMore() {
            RecruitStore store = StoreFactory.get(RecruitStore.class);
            // Without a RecruitStore, null goes back to the base class in place of a more-items
            // stream.
            if (store == null) return null;

            return store.obsJobs.map(new Func1<DetectState<Job>, Boolean>() {
                @Override
                public Boolean call(DetectState<Job> state) {
                    // Runs on each jobs state emission with the filter current at that moment, not
                    // the one the state was loaded for.
                    return RecruitHelper.hasMoreItems(state, _filter);
                }
            });
        }

        @Override
        protected boolean isAction(ActionBase action, Throwable exception) {
            // Any SyncJobAction matches, whatever its filter or exception.
            return action instanceof SyncJobAction;
        }

        @Override
        protected HeaderAndFooterRecyclerAdapter<JobUIModel, JobViewHolder> getAdapter() {
            return new HeaderAndFooterRecyclerAdapter<JobUIModel, JobViewHolder>() {
                @Override
                protected int onSort(JobUIModel lhs, JobUIModel rhs) {
                    // Newest first by createdOn, which JobUIModel takes from the opening date when
                    // there is one.
                    return DateTimeHelper.compareDate(rhs.createdOn, lhs.createdOn);
                }

                @Override
                protected JobViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                    return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recruit_job_item, parent, false));
                }
            };
        }

        @Override
        public void executeSearch(String keyword) {
            // The keyword is lowercased and trimmed, with blank text becoming "" and null staying
            // null. Status and dates carry over.
            _filter = new JobFilterValue(keyword == null ? null : keyword.toLowerCase().trim(), _filter.status, _filter.start, _filter.end);
            _sync();
        }

        private void _sync() {
            // Order matters: clear the inherited isSync flag, push the filter so the list
            // refilters at once, then start a Latest load for that same filter.
            isSync = false;
            _filterSource.onNext(_filter);
            new SyncJobAction(_filter, LoadType.Latest).start();
        }
    }

    /**
     * A job row: title, status, lead and applicant counts. Tapping shows its applicants; the
     * globe opens the job on the web.
     */
    public static class JobViewHolder extends RecyclerViewHolder<JobUIModel> {
        private TextView _txtTitle, _txtStatus, _txtDesc, _txtApplicant;

        public JobViewHolder(View itemView) {
            super(itemView);
            _txtTitle = (TextView) findViewById(R.id.txtTitle);
            _txtStatus = (TextView) findViewById(R.id.txtStatus);
            _txtDesc = (TextView) findViewById(R.id.txtDesc);
            _txtApplicant = (TextView) findViewById(R.id.txtApplicant);
            itemView.setOnClickListener(v -> {
                // The tap only works when the row's context is the RecruitActivity itself; in any
                // other host, or before binding, it does nothing.
                if (model != null && v.getContext() instanceof RecruitActivity)
                    ((RecruitActivity) v.getContext())._showJobApplicants(model.job);
            });
            findViewById(R.id.txtOpenWeb).setOnClickListener(v -> {
                // Opens the job's web page through RecruitHelper; ignored before the first bind.
                if (model != null) RecruitHelper.openOnWeb(v.getContext(), WebApiUrl.getJobUrl(model.job.getId()));
            });
        }

        @Override
        public void onBindData(JobUIModel model) {
            _txtTitle.setText(model.job.jobTitle);
            _txtStatus.setText(model.status);
            // The status text is set first, then styled by bindJobStatus from the same status
            // title.
            RecruitHelper.bindJobStatus(_txtStatus, model.status);
            // The lead falls back from the lead person's short name to the hiring group's name,
            // and then to null.
            String lead = model.leadPeople != null ? model.leadPeople.getShortName()
                    : model.job.hiringManagerGroup != null ? model.job.hiringManagerGroup.groupName : null;
            String opened = model.createdOn != null ? "Opened " + DateTimeHelper.getNormalDate(model.createdOn) : "";
            // With both parts the text reads "lead - Opened <date>"; with no lead it is just the
            // opened part, which is empty when there is no date.
            _txtDesc.setText(StringHelper.isEmpty(lead) ? opened : String.format("%s - %s", lead, opened));
            // The count text comes from getJobApplicantTitle, and is empty when the job carries no
            // count object.
            _txtApplicant.setText(model.job.applicants != null ? RecruitHelper.getJobApplicantTitle(model.job) : "");
        }
    }
}
