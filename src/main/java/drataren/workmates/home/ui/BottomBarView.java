/*
 * Builds the app's bottom tab bar. It picks a layout with or without a home tab from the current
 * settings and wraps each tab in a holder that shares one click listener. A click on a tab other
 * than the selected one runs _selectedView, which repaints every tab in the normal colour, paints
 * the chosen tab in the selected colour, records its view id and reports that id through the
 * Action1 set by setOnItemClick. Other callers address tabs by view id through _getItemViewById to
 * hide them or update their indicators.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;

import rx.functions.Action1;

public class BottomBarView extends LinearLayout{
    /**
     * View id of the selected tab. It starts at 0 until a tab is selected, and it is the value
     * passed to the item callback.
     */
    private int _selectedId;
    private Action1<Integer> _onItemAction;
    private final int _normalColor, _selectedColor;
    private final List<BottomBarViewHolder> _holders = new ArrayList<>();

    private static class BottomBarViewHolder{
        private final BottomBarItemView _itemView;

        public BottomBarViewHolder(BottomBarItemView itemView, View.OnClickListener onItemClick) {
            _itemView = itemView;
            _itemView.setOnClickListener(onItemClick);
        }

        public BottomBarItemView getView() {
            return _itemView;
        }
    }

    /**
     * This is a field initialiser, so it is assigned before the constructor body runs and is
     * non-null when it is handed to the holders.
     */
    private View.OnClickListener _onItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on the tab that is already selected are ignored here; selectItemAction is the
            // way to re-fire the callback for that tab.
            if(v != null && _selectedId != v.getId())
                _selectedView(v instanceof BottomBarItemView ? (BottomBarItemView)v : null);
        }
    };

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The home tab gets a holder only with the full layout. With the other layout, homeView
        // has no holder, so lookups by its id return null.
        if(SettingHelper.showHomePage(SettingStore.instance.getSettingsModel())) {
            LayoutInflater.from(context).inflate(R.layout.view_bottom_bar_full, this);
            _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.homeView), _onItemClick));
        }
        else {
            LayoutInflater.from(context).inflate(R.layout.view_bottom_bar_without_home, this);
        }

        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.taskView), _onItemClick));
        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.feedView), _onItemClick));
        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.moreView), _onItemClick));
        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.inboxView), _onItemClick));
        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.peopleView), _onItemClick));

        // The colours are read after the holders are built. They are only used once a tab is
        // selected.
        _normalColor = getResources().getColor(R.color.darkText);
        _selectedColor = getResources().getColor(R.color.colorPrimary);
    }

    /**
     * Searches the holders one by one and returns null for an id that has no holder. Every public
     * caller checks for that null before using the result.
     */
    private BottomBarItemView _getItemViewById(int id){
        for (BottomBarViewHolder holder: _holders) {
            if(holder.getView().getId() == id)
                return holder.getView();
        }

        return null;
    }

    private void _selectedView(BottomBarItemView itemView){
        if(itemView == null)
            return;

        _selectedId = itemView.getId();

        // Resets every tab first so that only one tab shows the selected colour.
        for (BottomBarViewHolder holder: _holders) {
            BottomBarItemView view = holder.getView();

            if (view != null) {
                view.changeColor(_normalColor);
            }
        }

        itemView.changeColor(_selectedColor);

        if(_onItemAction != null){
            _onItemAction.call(_selectedId);
        }
    }

    public void hideItemView(int id){
        BottomBarItemView itemView = _getItemViewById(id);

        if(itemView != null){
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Re-notifies the listener only when id is already the selected tab, and never changes the
     * selection itself.
     */
    public void selectItemAction(int id){
        if(_selectedId == id && _onItemAction != null){
            _onItemAction.call(_selectedId);
        }
    }

    public int getSelectedItemId(){
        return _selectedId;
    }

    public void showNotification(int id, boolean show){
        BottomBarItemView itemView = _getItemViewById(id);
        if(itemView != null){
            itemView.showNotification(show);
        }
    }

    public void showNotificationCount(int id, int count){
        BottomBarItemView itemView = _getItemViewById(id);
        if(itemView != null){
            itemView.setNotificationCount(count);
        }
    }

    public void setOnItemClick(Action1<Integer> onItemAction){
        _onItemAction = onItemAction;
    }

    /**
     * Unlike a click, this selects the tab and fires the callback even when id is already
     * selected. Ids with no holder are ignored.
     */
    public void setSelectedItemId(int id){
        BottomBarItemView itemView = _getItemViewById(id);
        if(itemView != null){
            _selectedView(itemView);
        }
    }


}
