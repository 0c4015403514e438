/*
 * Static helpers for paged, searchable lists, plus text formatting, sharing and video conversion.
 * The DetectState functions form a cycle: calPagingModel picks the page index and last-sync date
 * for a request, updateDetectState folds the returned DetectResult into a new state holding
 * separate main and search data, updatePagingFilter flattens that state into display items, and
 * hasMoreItems decides whether another page is requested. The code field ties search data to one
 * search, and search data is reused only while that code matches. Videos are re-encoded to MP4
 * through FFmpeg under a file size limit.
 */
package drataren.workmates.shared.business;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.framework.helper.LogHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ChangedResult;
import drataren.workmates.shared.model.DetectPageModel;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;

import rx.functions.Func0;
import rx.functions.Func1;

public class ShareHelper {

    /**
     * Items whose id is in deleted are removed first, then added and updated are merged with
     * addOrUpdate, so an id that is both deleted and added ends up present. Null items or changes
     * return items unchanged; the set returned by each call is carried forward.
     */
    private static <T extends EntityBase<String>> ImmutableSet<T> updateDetect(ImmutableSet<T> items, ChangedResult<T> changes) {
        if (items == null || changes == null)
            return items;

        ImmutableSet<T> data = items;
        if (!CollectionHelper.isEmpty(changes.deleted)) {
            List<T> removeList = new ArrayList<>();
            for (T obj : data) {
                if (changes.deleted.contains(obj.getId()))
                    removeList.add(obj);
            }

            data = data.removeAll(removeList);
        }

        data = data.addOrUpdate(changes.added);
        data = data.addOrUpdate(changes.updated);
        return data;
    }

    public static List<String> getListByComma(String value) {
        if (value == null) return null;
        return Arrays.asList(value.split(","));
    }

    public static String getFilterMenuText(String menuText, int filterCount) {
        // A count of 2 turns "Filter" into "Filter (2)"; zero or a negative count leaves the text
        // unchanged.
        if (filterCount >= 1)
            menuText = String.format("%s (%s)", menuText, String.valueOf(filterCount));
        return menuText;
    }

    /**
     * Returns true when some non-null text, lowercased, contains every non-null word; words are
     * not lowercased, so they match only if already lower case. Null words or texts, or only null
     * texts, give true. Example: words {"ab","cd"} match texts {"xx","abcd"} because the second
     * text holds both.
     */
    public static boolean searchByWords(String[] words, String[] texts) {
        boolean match = true;
        if (texts != null && words != null) {
            for (String item : texts) {
                String text = item != null ? item.toLowerCase() : null;
                if (text == null)
                    continue;

                for (String word : words) {
                    if (word == null) continue;
                    match = text.contains(word);
                    if (!match)
                        break;
                }

                if (match)
                    break;

            }
        }
        return match;
    }

    public static <T> DetectPageModel calPagingModel(LoadType loadType, int pageSize, PageFilterValue pageFilterValue, DetectState<T> detectState) {
        DetectPageModel pageModel = new DetectPageModel();
        if (detectState == null) return pageModel;

        if (loadType == LoadType.LoadMore) {
            ImmutableSet<T> list = null;
            // Search data counts only when it belongs to the current search, identified by an
            // equal code; otherwise main data is used.
            if (pageFilterValue.isSearch() && pageFilterValue.code == detectState.code)
                list = detectState.searchData;
            else list = detectState.mainData;
            int count = list != null ? list.size() : 0;
            // The index is the number of pages already loaded, rounded up: 45 loaded items with
            // pageSize 20 give ceil(2.25) = 3.
            pageModel.pageIndex = (int) Math.ceil((double) count / pageSize);
        }

        // Latest loads send no date; other loads send the last sync date of the list in use,
        // converted from local time to UTC.
        if (loadType != LoadType.Latest) {
            pageModel.lastDate = (pageFilterValue.isSearch() && pageFilterValue.code == detectState.code) ? detectState.lastSearchDate : detectState.lastDate;
            pageModel.lastDate = DateTimeHelper.localToUtc(pageModel.lastDate);
        }
        return pageModel;
    }

    /**
     * Builds a fresh state instead of changing lastState, which must not be null. A non-search
     * result replaces or extends main data and drops all search data, setting hasSearchMore to
     * true. A search result keeps main data, lastDate and hasMore as they were and sets only the
     * search fields.
     */
    public static <T extends EntityBase<String>> DetectState<T> updateDetectState(DetectResult<T> result, DetectState<T> lastState, LoadType loadType, long nCode, boolean isSearch) {
        ImmutableSet<T> data = lastState.mainData;
        Date lastDate = lastState.lastDate;
        boolean hasMore = lastState.hasMore;
        ImmutableSet<T> oldData = lastState.mainData;
        ImmutableSet<T> oldSearchData = lastState.searchData;

        ImmutableSet<T> searchData = null;
        boolean hasSearchMore = false;
        Date lastSearchDate = null;

        if (!isSearch) {
            hasSearchMore = true;
            // Results are merged into existing data only for a continued load; shouldReset or a
            // Latest load rebuilds the set from result.items alone.
            if (!result.shouldReset && loadType != LoadType.Latest && oldData != null)
                data = oldData.addOrUpdate(result.items);
            else data = new ImmutableSet<>(result.items);
            hasMore = result.itemsLeft;
            lastDate = result.lastUpdatedOn;
            data = updateDetect(data, result.changes);
        } else {
            // A different nCode means a new search, so older search results are discarded rather
            // than merged.
            if (!result.shouldReset && loadType != LoadType.Latest && oldSearchData != null && nCode == lastState.code)
                searchData = oldSearchData.addOrUpdate(result.items);
            else searchData = new ImmutableSet<>(result.items);
            hasSearchMore = result.itemsLeft;
            lastSearchDate = result.lastUpdatedOn;
            searchData = updateDetect(searchData, result.changes);
        }

        DetectState<T> newState = new DetectState<>();
        newState.lastSearchDate = lastSearchDate;
        newState.hasSearchMore = hasSearchMore;
        newState.searchData = searchData;

        newState.lastDate = lastDate;
        newState.hasMore = hasMore;
        newState.mainData = data;

        newState.code = nCode;
        return newState;
    }

    /**
     * In search mode, matching search hits are added first and their ids remembered, then main
     * items that pass filter and were not already added. Outside search, every main item with a
     * non-null selection is added and filter is never called.
     */
    public static <T extends EntityBase<String>, R> void updatePagingFilter(Collection<R> results, DetectState<T> detectState, PageFilterValue pageFilterValue,
                                                                            Func1<T, R> selector,
                                                                            Func1<R, Boolean> filter) {
        if (detectState == null) return;
        final boolean isSearch = pageFilterValue.isSearch();
        List<String> searchIds = new ArrayList<>();
        if (isSearch && detectState.searchData != null) {
            for (T obj : detectState.searchData) {
                R item = selector.call(obj);
                if (item != null && filter.call(item)) {
                    results.add(item);
                    searchIds.add(obj.getId());
                }
            }
        }

        if (detectState.mainData != null) {
            for (T obj : detectState.mainData) {
                R item = selector.call(obj);
                if (item == null || isSearch && (searchIds.contains(obj.getId()) || !filter.call(item)))
                    continue;
                results.add(item);
            }
        }
    }

    /**
     * With no state yet, loading is assumed to be needed. During search, only a state from the
     * same search (equal code) with hasSearchMore false stops loading; a new search reports more
     * items.
     */
    public static <T> boolean hasMoreItems(DetectState<T> state, PageFilterValue pageFilterValue) {
        if (state == null) return true;

        if (pageFilterValue.isSearch())
            return !(state.code == pageFilterValue.code && !state.hasSearchMore);
        return state.hasMore;
    }

    public static String getFilterString(List<FilterDialog.Filter> filters) {
        if (CollectionHelper.isEmpty(filters)) return null;

        StringBuilder value = new StringBuilder();
        // The flag turns true once a key is written, so a comma precedes every key but the first:
        // keys a and b give "a,b".
        boolean firstItem = false;
        for (FilterDialog.Filter item : filters) {
            if (firstItem) value.append(",");
            firstItem = true;
            value.append(item.key);
        }
        return value.toString();
    }

    public static void share(Context context, String message, Func0<PendingIntent> pendingIntentFactoryAction) {
        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        PendingIntent pendingIntent = null;
        if (pendingIntentFactoryAction != null)
            pendingIntent = pendingIntentFactoryAction.call();

        context.startActivity(Intent.createChooser(sendIntent, "Share using...", (pendingIntent != null) ? pendingIntent.getIntentSender() : null));
    }

    public static String getDurationText(Double duration) {
        if (duration == null) return null;

        // Rounds to whole seconds first: 3725.4 gives 1 hour, 2 minutes, 5 seconds, shown as
        // "01:02:05"; 125 gives "02:05" with no hours field.
        long totalSeconds = Math.round(duration);

        long minutes = (totalSeconds / (60)) % 60;
        long hours = totalSeconds / (60 * 60);
        long seconds = totalSeconds % 60;

        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Re-encodes local videos to H.264 MP4 in the temp directory and rewrites each ApiFileInfo in
     * place to point at the new file. Returns false as soon as FFmpeg fails or a converted file
     * exceeds the size limit; an empty list returns true.
     */
    public static boolean convertVideoToMp4(List<ApiFileInfo> files) {
        boolean success = true;
        for (ApiFileInfo file : files) {
            if (!StringHelper.isEmpty(file.resourceId))
                continue;

            // An existing mp4 within the size limit is kept; an oversized one falls through and is
            // re-encoded if it is a video not yet converted.
            if (StringHelper.equals(file.extension, "mp4")) {
                File source = new File(file.path);
                if (source.exists() && isValidFileSize(source.length())) {
                    continue;
                }
            }

            if (!file.isVideo || file.hasConvert) continue;

            String fileName = StringHelper.createUniqueString();
            File target = FileHelper.createEmptyFile(FileHelper.Directory.TEMP, fileName);

            // -y lets FFmpeg overwrite the empty target file created above; the optional -s takes
            // a size such as one from getVideoScaleSize.
            List<String> commandConvert = new ArrayList<>(Arrays.asList("-y", "-i", file.path, "-vcodec", "libx264"));
            if (!StringHelper.isEmpty(file.videoScaleSize))
                commandConvert.addAll(Arrays.asList("-s", file.videoScaleSize));
            commandConvert.addAll(Arrays.asList("-f", "mp4"));
            commandConvert.add(target.getAbsolutePath());

            LogHelper.INSTANCE.info("START_CONVERT");

            int rc = FFmpeg.execute(commandConvert.toArray(new String[0]));
            LogHelper.INSTANCE.info("END_CONVERT CODE", rc);
            if (rc != 0) {
                Config.printLastCommandOutput(Log.INFO);
                return false;
            }

            File source = new File(file.path);
            // The source is deleted only after a successful encode, and hasConvert keeps a later
            // call from converting this entry again.
            if (source.exists()) source.delete();

            file.extension = "mp4";
            file.hasConvert = true;
            file.path = target.getAbsolutePath();
            success = isValidFileSize(target.length());
            if (!success)
                break;
        }

        return success;
    }

    /**
     * Scales the longer side down to maxSize with truncation: 1920x1080 with maxSize 1280 gives
     * rate 0.667 and "1280x720". Non-square frames within the limit give null, meaning no resize;
     * a square frame is scaled so both sides equal maxSize.
     */
    public static String getVideoScaleSize(int maxSize, int videoWidth, int videoHeight) {
        float scaleRate;
        if (videoWidth > videoHeight && videoWidth > maxSize)
            scaleRate = (float) maxSize / videoWidth;
        else if (videoHeight > videoWidth && videoHeight > maxSize)
            scaleRate = (float) maxSize / videoHeight;
        else if (videoWidth == videoHeight) {
            scaleRate = (float) maxSize / videoWidth;
        } else scaleRate = 1;

        if (scaleRate == 1f)
            return null;

        videoWidth = (int) (videoWidth * scaleRate);
        videoHeight = (int) (videoHeight * scaleRate);
        return String.format("%sx%s", videoWidth, videoHeight);
    }

    public static String getApplicationId() {
        return "com.hrcloud.toyota";
    }

    public static boolean isValidFileSize(long fileSize) {
        // The limit is 30 MiB, 31,457,280 bytes; a file of exactly that size still passes.
        if (fileSize > (30 * 1024 * 1024))
            return false;
        return true;
    }

}
