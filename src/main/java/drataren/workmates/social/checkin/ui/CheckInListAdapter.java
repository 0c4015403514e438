/*
 * Recycler adapter for picking a check-in place. The base adapter detects changes and filters rows
 * through isMatchedFilter. Each row is a general_recycler_item showing name and address, and
 * clicking a row passes its place to the onSelect callback given at construction.
 */
package drataren.workmates.social.checkin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.SocialLocation;

import rx.functions.Action1;

/**
 * Nearby places, filtered by name or address; a tap picks one.
 */
public class CheckInListAdapter extends DetectChangesRecyclerAdapter<SocialLocation, CheckInListAdapter.LocationViewHolder> {
    private final Action1<SocialLocation> _onSelect;

    public CheckInListAdapter(Action1<SocialLocation> onSelect) {
        _onSelect = onSelect;
    }

    @Override
    protected int onSort(SocialLocation lhs, SocialLocation rhs) {
        // Every pair compares equal, so the adapter adds no ordering of its own.
        return 0;
    }

    @Override
    protected boolean isMatchedFilter(SocialLocation data, String filterValue) {
        // An empty filter matches every place.
        if (StringHelper.isEmpty(filterValue)) return true;
        // Matching is a case-insensitive substring test on name or address. For example, filter
        // "CAF" becomes "caf", which is found in "central cafe", the lower-cased name "Central
        // Cafe". A null name or address never matches a non-empty filter.
        String filter = filterValue.toLowerCase();
        return (data.name != null && data.name.toLowerCase().contains(filter))
                || (data.address != null && data.address.toLowerCase().contains(filter));
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.general_recycler_item, parent, false));
    }

    public class LocationViewHolder extends RecyclerViewHolder<SocialLocation> {
        private TextView _txtMain;
        private TextView _txtSub;

        public LocationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // model is the place bound to this row. A click before binding, or with no
                    // callback, does nothing.
                    if (model != null && _onSelect != null) _onSelect.call(model);
                }
            });
        }

        @Override
        protected void onInitialize() {
            _txtMain = findViewById(R.id.txtMain);
            _txtSub = findViewById(R.id.txtSub);
        }

        @Override
        public void onBindData(SocialLocation data) {
            _txtMain.setText(data.name);
            _txtSub.setText(data.address);
            // An empty address hides the second line, so the row doesn't keep a blank gap.
            _txtSub.setVisibility(StringHelper.isEmpty(data.address) ? View.GONE : View.VISIBLE);
        }
    }
}
