/*
 * Static helpers for the recruit screens. They build applicant count text, detect applicant
 * tracking in an app list, style a job status label, join filter keys, and decide whether another
 * page should be requested. openOnWeb chains two requests: first it fetches a URL from the server,
 * then it opens a cookie-backed web request for that URL. SUBJECT is process-wide shared state,
 * and the two job status observables derive from it, so they stay silent until some code pushes a
 * RecruitState into SUBJECT.
 */
package drataren.workmates.recruit.business;

import android.content.Context;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.kotlin.recruit.model.JobStatus;
import drataren.workmates.kotlin.recruit.store.RecruitState;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class RecruitHelper {
    /**
     * Public, static and writable by any caller; obsJobStatus and obsMapJobStatus emit only after
     * the first onNext here.
     */
    public static BehaviorSubject<RecruitState> SUBJECT = BehaviorSubject.create();

    public static String getJobApplicantTitle(Job job) {
        String title = StringHelper.getNumberPluralText(job.applicants.total, "Applicant", "Applicants");

        // The suffix is added only for a positive new count, so newValue 2 appends " (2 New)",
        // while 0 adds nothing.
        if (job.applicants.newValue > 0)
            title += String.format(" (%s New)", String.valueOf(job.applicants.newValue));

        return title;
    }

    /**
     * Returns true at the first model whose code equals "applicantTracking"; a null or empty list
     * gives false.
     */
    public static boolean hasRecruit(List<AppModel> models) {
        if (models == null)
            return false;

        for (AppModel model : models) {
            if (StringHelper.equals(model.code, "applicantTracking"))
                return true;
        }

        return false;
    }

    public static void openOnWeb(Context context, String url){
        // Nothing happens while offline messaging applies or without a context, so no request is
        // started.
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        // The server responds with the actual page URL, which is then opened with cookies
        Observable obsRequest = NetworkHelper.rxNetwork.get(url).flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>() {
            @Override
            public Observable<WebRequest> call(HttpResult<String> res) {
                // A failed first response becomes an error on the chained stream, so the second,
                // cookie-backed request is never built.
                if (!res.isSuccess())
                    return Observable.error(new Throwable());

                // The response body is a JSON string holding the page URL, so it is deserialized
                // as a String rather than used raw.
                String newRequestUrl = (String) JsonHelper.deSerialize(String.class, res.data, null);

                return WebRequestHelper.obsCookieRequest(newRequestUrl + "?hideNavigationBar=true");
            }
        });

        WebRequestHelper.openWebRequestActivity(context, true, obsRequest);
    }

    public static void bindJobStatus(TextView textView, String status){
        if (textView == null)
            return;

        // The comparison ignores case, so "Open" and "OPEN" both get the primary background with
        // white text; any other status gets the job status background with primary text.
        boolean isOpen = StringHelper.compareToIgnoreCase("open", status) == 0;
        int bgColor = isOpen ? R.color.colorPrimary : R.color.job_status_color;
        int textColor = isOpen ? R.color.white : R.color.colorPrimary;
        // A null status hides the view, but the colors below are still applied.
        boolean isShow = status != null;

        UIHelper.setVisibility(textView, isShow);
        textView.setTextColor(textView.getResources().getColor(textColor));
        textView.setBackgroundColor(textView.getResources().getColor(bgColor));
    }

    public static String getFilterString(List<FilterDialog.Filter> filters){
        // A null or empty list yields null, not an empty string.
        if (CollectionHelper.isEmpty(filters))
            return null;

        StringBuilder sb = new StringBuilder();
        boolean started = false;

        for (FilterDialog.Filter filter : filters){
            // The flag puts a comma before every key but the first, so keys "a", "b", "c" give
            // "a,b,c".
            if (started)
                sb.append(",");

            sb.append(filter.key);
            started = true;
        }

        return sb.toString();
    }

    public static <T> boolean hasMoreItems(DetectState<T> state, PageFilterValue filter) {
        // A null state means nothing is loaded yet, so paging is allowed.
        if (state == null)
            return true;

        // In search mode, a state code that differs from the filter's code means the stored search
        // results belong to another query, so more are assumed. Otherwise hasSearchMore decides.
        // Outside search mode, hasMore decides. A non-null state needs a non-null filter.
        return filter.isSearch() ? (state.code != filter.code || state.hasSearchMore)
                : state.hasMore;
    }

    /**
     * SUBJECT replays the latest state to each new subscriber.
     */
    public static Observable<List<JobStatus>> obsJobStatus() {
        return SUBJECT.asObservable()
                .map(RecruitState::getJobStatuses);
    }

    public static Observable<Map<String, JobStatus>> obsMapJobStatus() {
        // A fresh entity map is built from the status list on every state emission.
        return SUBJECT.asObservable().map(state -> ShareHelper.INSTANCE.toEntityMap(state.getJobStatuses()));
    }
}
