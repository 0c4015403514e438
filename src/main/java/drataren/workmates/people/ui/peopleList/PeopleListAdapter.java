/*
 * Recycler adapter for people rows that sorts by full name ascending and, by default, keeps only
 * active users whose data matches the filter text. It can also build an alphabet index of the
 * displayed list. When the index is on, each rebuild of the displayed data records, for every
 * distinct first-character key, the position of the first person carrying it. getIndexChars
 * exposes that list for a side index.
 */
package drataren.workmates.people.ui.peopleList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerAdapter;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.model.IndexModel;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action3;

public abstract class PeopleListAdapter extends GeneralRecyclerAdapter<PeopleUIModel, PeopleListViewHolder> {

    /**
     * Index entries in list order, each pairing a position with a letter or "#"; the list is
     * cleared and refilled on every rebuild while the index is on.
     */
    private final List<IndexModel> _lstChars = new ArrayList<>();
    private boolean _enableIndex;

    public PeopleListAdapter() {
        this((Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>>) null, false);
    }

    /**
     * Passes no callback and single selection, then sets the index flag; the no-argument
     * constructor leaves the index off.
     */
    public PeopleListAdapter(boolean enableIndex) {
        this((Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>>) null, false);
        _enableIndex = enableIndex;
    }

    public PeopleListAdapter(Action3<Object, PeopleUIModel, HashSet<PeopleUIModel>> onSelectionChanged, boolean multipleSelection) {
        super(onSelectionChanged, multipleSelection);
    }

    @Override
    protected int onSort(PeopleUIModel lhs, PeopleUIModel rhs) {
        return PeopleHelper.sortByFullNameASC(lhs.people, rhs.people);
    }

    @Override
    protected boolean isMatchedFilter(PeopleUIModel data, String filter) {
        return data.people.isActiveUser() && PeopleHelper.filterPeople(data, filter);
    }

    @Override
    protected List<PeopleUIModel> onBuildDisplayedData(Collection<PeopleUIModel> source) {
        List<PeopleUIModel> peopleList = super.onBuildDisplayedData(source);
        // With the index off, the entries list is neither cleared nor refilled.
        if(!_enableIndex) return peopleList;

        List<String> lstCharsTemp = new ArrayList<>();
        _lstChars.clear();
        int charIndex = 0;
        for (PeopleUIModel people : peopleList) {
            String c;
            // A letter is uppercased and passed through StringHelper.removeAccentString; any other
            // first character, such as a digit, is grouped under "#".
            char firstCharacter = (people.people.fullName.charAt(0));
            if (StringHelper.isLetter(firstCharacter)) {
                c = String.valueOf(firstCharacter).toUpperCase();
                c = StringHelper.removeAccentString(c);
            } else {
                c = "#";
            }
            // Only the first occurrence of each key is recorded. For displayed names Anna, Alex,
            // Ben, 7even, the entries are A at 0, B at 2 and # at 3, because charIndex advances
            // for every row and so stays aligned with the returned list.
            if (!lstCharsTemp.contains(c)) {
                _lstChars.add(new IndexModel(charIndex, c));
                lstCharsTemp.add(c);
            }
            charIndex++;
        }

        return peopleList;
    }

    //region Getter methods
    public List<IndexModel> getIndexChars() {
        // Returns the live list, not a copy, so its contents change on the next rebuild.
        return _lstChars;
    }

    public List<PeopleUIModel> getDisplaySource() {
        // Exposes the base adapter's displayedData, the list as last built after sorting and
        // filtering.
        return displayedData;
    }
    //endregion
}
