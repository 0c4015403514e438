/*
 * Lists nearby places for a check-in and hands the chosen one back to whoever called start. start
 * opens the screen and returns an Observable whose subscriber is kept in a static field; tapping a
 * row pushes that place to it, completes it and closes the screen. On each resume the
 * fine-location permission is checked, requested if needed, and then a Places API current-place
 * lookup runs whose results are dispatched through AddLocationAction. The list data view returned
 * from setupSubscribers renders locations, while the search box filters them by lower-cased text
 * and toggles an empty-search view.
 */
package drataren.workmates.social.checkin.ui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.permission.PermissionManager;
import drataren.android.common.ui.LoadingIndicator;
import drataren.workmates.R;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.checkin.store.AddLocationAction;
import drataren.workmates.social.models.SocialLocation;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

public class CheckInListActivity extends ProcessActivity {
	private View _emptySearchView;
	private RecyclerView _recyclerView;
	private ListDataView<SocialLocation> _listDataView;
	/**
	 * Holds the last query in lower case, so filtering and the empty-search check see the same
	 * text.
	 */
	private String _searchText;
	private SearchView _searchView;
	private SearchView.OnQueryTextListener _onFilterChange = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning true marks submit as handled, so the SearchView starts no search of its
			// own; filtering already happens on each text change.
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// A cleared box becomes "", so the filter is reset instead of receiving null.
			_searchText = newText == null ? "" : newText.toLowerCase();
			_listDataView.filter(_searchText);
			// Returning false lets the SearchView keep its default behavior, such as showing
			// suggestions.
			return false;
		}
	};
	/**
	 * The location is only sent if the Observable from start has been subscribed, because that is
	 * what sets singletonSubscriber. It emits one location, completes, then closes the screen.
	 */
	private Action1<SocialLocation> _onSelectLocation = new Action1<SocialLocation>() {
		@Override
		public void call(SocialLocation socialLocation) {
			// The field is null if the Observable from start was never subscribed; the screen
			// still finishes, so the user is not left on it.
			if (singletonSubscriber != null) {
				singletonSubscriber.onNext(socialLocation);
				singletonSubscriber.onCompleted();
			}
			finish();
		}
	};

	//region LifeCycle
	@Override
	protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
		super.attachedLifeCycle(lifeCycle);

		// Runs on each resume, so the place list is reloaded whenever the screen returns to the
		// foreground with permission granted.
		lifeCycle.addOnResume(new Action0() {
			@Override
			public void call() {
				final ActivityBase activity = CheckInListActivity.this;

				if (ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
					// When the system asks for a rationale, the user has denied before, so the
					// message is shown and the request only follows OK; otherwise the request is
					// made directly.
					if(ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(CheckInListActivity.this);
						alertDialog.setMessage("Access to location services is required to check into nearby places.");
						alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								_runLocation(activity);
							}
						});
						alertDialog.show();
					}
					else {
						_runLocation(activity);
					}
				}
				else {
					// Permission already granted, so the lookup runs without asking.
					_loadLocation(activity);
				}
			}
		});
	}

	@Override
	protected SubscriptionInfo[] setupSubscribers() {
		// The list data view is the only subscription this screen hands to ProcessActivity.
		return new SubscriptionInfo[] {
			_listDataView
		};
	}

	@Override
	protected void onCreateContentView(Bundle savedInstanceState) {
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.select_check_in_place_activity);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Check-In");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//Init UI
		_emptySearchView = findViewById(R.id.emptySearchView);
		_recyclerView = findViewById(R.id.recyclerView);

		//Init list data view
		CheckInListAdapter adapter = new CheckInListAdapter(_onSelectLocation);
		// Built here, not at field setup, because it needs the inflated loading indicator and
		// recycler view.
		_listDataView = new CheckInListDataView(this, (LoadingIndicator)findViewById(R.id.loadingIndicator), _recyclerView, adapter) {
			@Override
			protected void onDataChanged(Collection<SocialLocation> locations) {
				super.onDataChanged(locations);
				boolean hasData = !CollectionHelper.isEmpty(locations);
				boolean isSearching = !StringHelper.isEmpty(_searchText);
				// The list stays visible while not searching even when empty; the empty-search
				// view appears only for a search with no results, e.g. query "caf" with zero
				// matches hides the list and shows emptySearchView.
				UIHelper.setVisibility(_recyclerView, hasData || !isSearching);
				UIHelper.setVisibility(_emptySearchView, !hasData && isSearching);
			}
		};
	}
	//endregion

	//region Menu search
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_check_in_place_menu, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.mnuSearch);
		_searchView = (SearchView) searchItem.getActionView();
		_searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		_searchView.setIconifiedByDefault(true);
		_searchView.setOnQueryTextListener(_onFilterChange);
		_searchView.setQueryHint("Where are you");
		// Integer.MAX_VALUE lets the expanded field span the toolbar instead of stopping at its
		// default maximum width.
		_searchView.setMaxWidth(Integer.MAX_VALUE);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow closes the screen without sending any place to the subscriber.
		if (id == android.R.id.home) finish();
		else return super.onOptionsItemSelected(item);
		return true;
	}
	//endregion

	//region Loading events
	private void _runLocation(final ActivityBase activity) {
		PermissionManager
				.runRequestPermissions(activity, "android.permission.ACCESS_FINE_LOCATION")
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean isGranted) {
						// Only a granted result starts the lookup; a denial leaves the list as it
						// was.
						if (!isGranted) return;
						_loadLocation(activity);
					}
				});
	}

	private void _loadLocation(final ActivityBase activity) {
		// Use fields to define the data types to return.
		List<Place.Field> placeFields = new ArrayList<>();
		// Each returned Place carries only these five fields, so they are all SocialLocation can
		// read from it.
		placeFields.add(Place.Field.ID);
		placeFields.add(Place.Field.NAME);
		placeFields.add(Place.Field.RATING);
		placeFields.add(Place.Field.LAT_LNG);
		placeFields.add(Place.Field.ADDRESS);

		FindCurrentPlaceRequest request = FindCurrentPlaceRequest.builder(placeFields).build();
		// A new client is created per lookup; Places must already be initialized for this call to
		// succeed.
		PlacesClient placesClient = Places.createClient(activity);

		Task<FindCurrentPlaceResponse> placeResponse = placesClient.findCurrentPlace(request);
		placeResponse.addOnSuccessListener(new OnSuccessListener<FindCurrentPlaceResponse>() {
			@Override
			public void onSuccess(FindCurrentPlaceResponse response) {
				List<SocialLocation> lstLocation = new ArrayList<>();
				// Places are added in the order the API returns the likelihoods.
				for(PlaceLikelihood item : response.getPlaceLikelihoods()) {
					lstLocation.add(new SocialLocation(item.getPlace()));
				}

				new AddLocationAction(lstLocation).start();
			} })
				.addOnFailureListener(new OnFailureListener(){
					@Override
					public void onFailure(Exception exception) {
						// A failure only shows the error message; the list keeps whatever it
						// already had.
						SnackBarMessage.showError(exception.getMessage());
					}
				});
	}
	//endregion

	//region Public
	private static Subscriber<? super SocialLocation> singletonSubscriber;

	/**
	 * The screen opens immediately, not on subscription; the Observable only stores its subscriber
	 * in the static field, so the caller must subscribe before a place is tapped, and a later
	 * start call's subscriber replaces an earlier one.
	 */
	public static Observable<SocialLocation> start(Context context) {
		context.startActivity(new Intent(context, CheckInListActivity.class));

		return Observable.create(new Observable.OnSubscribe<SocialLocation>() {
			@Override
			public void call(Subscriber<? super SocialLocation> subscriber) {
			singletonSubscriber = subscriber;
			}
		});
	}
	//endregion
}
