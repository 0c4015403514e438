/*
 * Giphy picker panel made of a search box, a horizontal result list and an empty view. Typing is
 * debounced by 300 ms before _bindData sends a SyncGiphyDataAction for the key. Results come back
 * through a GiphyStore subscription set up on attach, and only results whose searchKey matches the
 * current key are shown. bindView(true) resets the search to "trending" and shows a hint for three
 * seconds. Detaching unsubscribes and cancels both timers.
 */
package drataren.workmates.shared.ui.giphy;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Timer;
import java.util.TimerTask;

import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.GiphyResult;
import drataren.workmates.shared.store.GiphyStore;
import drataren.workmates.shared.store.SyncGiphyDataAction;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class GiphySearchView extends LinearLayout {
    protected EditText txtSearch;
    protected TextView txtTextSearch;
    protected ImageView imgSearch;
    protected LinearLayout emptyView;
    protected RecyclerView recyclerView;
    protected ViewGroup searchViewContainer;

    /**
     * Last key actually sent; null forces the next _bindData to send.
     */
    protected String preSearchKey;
    /**
     * Key wanted now: "trending" after bindView(true), then whatever is typed.
     */
    protected String searchKey;
    protected GiphyAdapter adapter;
    protected Delegate<GiphyData.GiphyImageData> onItemClick;
    /**
     * Consumed by the next afterTextChanged, the one raised by setText("") in bindView, so
     * clearing the box does not replace the trending key.
     */
    protected boolean isFirstBinding;
    /**
     * Debounce timer, replaced on every keystroke.
     */
    protected Timer timer;
    /**
     * Hides the trending hint after three seconds.
     */
    protected Timer timerTrending;
    /**
     * Also marks an active subscription, so a repeated attach does not subscribe twice.
     */
    protected Subscription subscription;

    public GiphySearchView(Context context) {
        super(context);
        initialize();
    }

    public GiphySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GiphySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This early return also skips the _bindData call below.
        if(subscription != null) return;

        GiphyStore store = StoreFactory.get(GiphyStore.class);
        // Without a store nothing is subscribed, and results sent by _bindData are never shown.
        if (store != null) {
            subscription = store.giphyDataChanged
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<GiphyResult>() {
                        @Override
                        public void call(GiphyResult result) {
                            // Drops stale replies, for example a late result for "cat" arriving
                            // after the user typed "cats".
                            if (!StringHelper.equals(searchKey, result.searchKey)) {
                                return;
                            }

                            // The adapter gets the data either way; the count only decides which
                            // of list and empty view is visible.
                            boolean hasData = result.count > 0;
                            adapter.dataSource(result.data);
                            recyclerView.setVisibility(hasData ? VISIBLE : GONE);
                            emptyView.setVisibility(hasData ? GONE : VISIBLE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogHelper.INSTANCE.error(throwable);
                        }
                    });
        }

        // Sends a key whose debounced request was cancelled on detach.
        _bindData();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (timer != null) timer.cancel();
        if (timerTrending != null) {
            timerTrending.cancel();
            // The hint is hidden here because its cancelled timer will never hide it.
            txtTextSearch.setVisibility(GONE);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Passing false only hides the view; timers and subscription keep running until detach.
     */
    public void bindView(boolean visible) {
        this.setVisibility(visible ? VISIBLE : GONE);
        if(visible){
            // Resetting to null makes _bindData send "trending" even when that was the last key
            // sent.
            preSearchKey = null;
            isFirstBinding = true;
            searchKey = "trending";

            txtSearch.setText("");
            // The box is empty, so the clear icon is removed.
            txtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            txtTextSearch.setVisibility(VISIBLE);

            if(timerTrending != null) timerTrending.cancel();
            timerTrending = new Timer();
            timerTrending.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer thread, so the view change is posted to the UI
                    // thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            txtTextSearch.setVisibility(GONE);
                        }
                    });
                }
            }, 3000);
            _bindData();
        }
    }

    public EditText getTextSearch() {
        return txtSearch;
    }

    /**
     * Resends the last key even if it is unchanged; it is null if nothing has been sent since
     * bindView(true).
     */
    public void refreshData(){
        new SyncGiphyDataAction(preSearchKey, 0).start();
    }

    public void setOnItemClickListener(Delegate<GiphyData.GiphyImageData> onItemClick) {
        this.onItemClick = onItemClick;
    }

    protected void initialize() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.giphy_search_view, this);

        txtTextSearch = (TextView) findViewById(R.id.txtTextSearch);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerGiphyView);
        recyclerView.addItemDecoration(_rightDecoration);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(_onTextChanged);
        txtSearch.setOnTouchListener(_onTextTouchListener);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);

        searchViewContainer = (ViewGroup) findViewById(R.id.searchViewContainer);

        // Each cell is 70dp tall, and its width follows the gif's aspect ratio.
        final int giphyHeight = UIHelper.convertDpToPx(txtTextSearch, 70);

        final GiphyAdapter giphyAdapter = new GiphyAdapter() {
            @Override
            protected GiphyAdapter.GiphyItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                GiphyItemView giphyItemView = new GiphyItemView(parent.getContext());
                giphyItemView.setFixedHeight(giphyHeight);
                // The delegate is read when each cell is created, so cells built before
                // setOnItemClickListener keep the earlier, possibly null, delegate.
                giphyItemView.setItemClickListener(onItemClick);
                return new GiphyAdapter.GiphyItemViewHolder(giphyItemView);
            }
        };

        this.adapter = giphyAdapter;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // With no view cache, off-screen cells go straight to the recycled pool and are rebound on
        // return.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setAdapter(adapter);
    }

    private RecyclerView.ItemDecoration _rightDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a 5dp gap to the right of every item.
            outRect.right = UIHelper.convertDpToPx(recyclerView, 5);
        }
    };

    private TextWatcher _onTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isFirstBinding || editable == null) {
                isFirstBinding = false;
                return;
            }

            searchKey = editable.toString();
            // The clear icon appears only when there is text, and the touch listener relies on its
            // presence.
            int resIcon = StringHelper.isEmpty(searchKey)?0: R.drawable.gray_text_clear;
            txtSearch.setCompoundDrawablesWithIntrinsicBounds(0,0,resIcon,0);

            // Restarting the timer means typing "c", "a", "t" less than 300 ms apart sends one
            // request, for "cat".
            if(timer != null) timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so the request is posted to the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            _bindData();
                        }
                    });
                }
            }, 300);
        }
    };

    // Clears the search text when the clear icon on the right is tapped
    private View.OnTouchListener _onTextTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Index 2 of the compound drawables is the right-hand one.
            Drawable drawableRight = txtSearch.getCompoundDrawables()[2];

            if (drawableRight != null) {
                boolean isTapped = motionEvent.getAction() == MotionEvent.ACTION_DOWN;
                // The tap counts when it falls within the icon's width from the right edge of the
                // box.
                boolean isInBound = motionEvent.getX() >= txtSearch.getWidth() - drawableRight.getBounds().width();
                if (isTapped && isInBound) {
                    // This fires afterTextChanged, so the emptied key is then sent after the usual
                    // debounce.
                    txtSearch.setText("");
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Sends only when the key changed: deleting the last letter of "cat" and retyping it sends
     * nothing more if "cat" was already sent.
     */
    private void _bindData(){
        if(!StringHelper.equals(preSearchKey, searchKey)){
            preSearchKey = searchKey;

            new SyncGiphyDataAction(preSearchKey, 0).start();
        }
    }
}
