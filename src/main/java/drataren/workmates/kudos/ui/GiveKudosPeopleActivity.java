/*
 * Screen for choosing the people who will receive kudos. It reads a group id, an optional badge
 * and preselected ids from the launching intent. It builds a searchable people list whose adapter
 * tracks the selection, plus a horizontal strip of the chosen people. The strip's data comes from
 * _obsSelectedIds combined with the temp people store's map, so it rebuilds whenever the selection
 * or the people data changes. giveKudos either opens the badge screen for a result or, when a
 * badge was passed in, returns the chosen ids and badge to the caller.
 */
package drataren.workmates.kudos.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kudos.models.IKudosPeopleUIModel;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class GiveKudosPeopleActivity extends SettingsObserverActivity implements IKudosPeopleUIModel
{
	/**
	 * Links the startActivityForResult call in giveKudos to the check in _onActivityResult; the
	 * two must use the same value.
	 */
	private final int CLOSE_KUDOS_REQUEST_CODE = 999;

	private KudosPeopleView _kudosPeopleView;
	private KudosPeopleAdapter _adapter;
	private KudosPeopleListView _kudosPeopleListView ;
	private KudosBadge _kudosBadge;
	private String _groupId;
	private boolean _isSearching;
	private String _loginUserId;
	private RecyclerView _selectedRecyclerView;
	private DetectChangesRecyclerAdapter<People, KudosPeopleSelectedViewHolder> _selectedAdapter;
	private ListDataView<People> _kudosSelectedPeopleListView;
	/**
	 * A BehaviorSubject replays its latest list to each new subscriber, so the strip's data source
	 * still receives the selection pushed at the end of onCreateContentView, even if it subscribes
	 * afterwards.
	 */
	private BehaviorSubject<List<String>> _obsSelectedIds = BehaviorSubject.create();

	@Override
	protected void onCreateContentView(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.give_kudos_people_activity);
		UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.background_kudos_color));

		this._loginUserId = AuthenticationStore.getUserId();

		// The "$groupId" key must match the key written by buildIntent, by startActivity and by
		// giveKudos for the badge screen.
		this._groupId = getIntent().getStringExtra("$groupId");
		// This is null when the screen is opened through startActivity, and that sends giveKudos
		// down the badge-picking path.
		this._kudosBadge = (KudosBadge)getIntent().getSerializableExtra("kudosBadge");

		List<String> selectedIds = (List<String>)getIntent().getSerializableExtra("peopleIds");

		// isIndirect is true only for a non-empty group id that differs from the company id. For
		// example, a null group id gives false, and the general search hint is used.
		boolean isIndirect = !StringHelper.isEmpty(this._groupId) && !StringHelper.equals(this._groupId, GroupHelper.getCompanyId());
		View kudosContainerView = findViewById(R.id.kudosContainer);
		String searchHint = !isIndirect ?  getResources().getString(R.string.search_hint) : getResources().getString(R.string.search_group_hint);
		this._kudosPeopleView = new KudosPeopleView(kudosContainerView, this, searchHint);

		this._adapter = new KudosPeopleAdapter(selectedIds, _onItemSelectedListener)
		{
			@Override
			protected boolean isMatchedFilter(People model, String filterText)
			{
				// Inactive users and the logged-in user are never listed; everyone else is matched
				// against the search text by PeopleHelper.filterPeople.
				return !model.isActiveUser()
						? false
						: !StringHelper.equals(GiveKudosPeopleActivity.this._loginUserId, model.getId())
							&& PeopleHelper.filterPeople(model, filterText);
			}

		};

		View kudosContentView = findViewById(R.id.kudosContentView);
		this._kudosPeopleListView = new KudosPeopleListView(kudosContentView, this._adapter , this._groupId);

		this._selectedRecyclerView  = (RecyclerView) findViewById(R.id.recyclerBottomView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		this._selectedAdapter = new DetectChangesRecyclerAdapter<People, KudosPeopleSelectedViewHolder>()
		{
			@Override
			protected int onSort(People model1, People model2)
			{
				// Every pair compares as equal.
				return 0;
			}

			@Override
			public KudosPeopleSelectedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
			{
				View view = LayoutInflater
								.from(GiveKudosPeopleActivity.this)
								.inflate(R.layout.kudos_selected_people_item_view, viewGroup, false);
				KudosPeopleSelectedViewHolder viewHolder =  new KudosPeopleSelectedViewHolder (view);
				// A click on a strip item goes to _onItemCloseClickListener, which takes that
				// person out of the adapter's selection.
				viewHolder.setOnClickListener(GiveKudosPeopleActivity.this._onItemCloseClickListener);
				return viewHolder;
			}
		};

		_kudosSelectedPeopleListView = new ListDataView<People>(null, this._selectedRecyclerView, this._selectedAdapter, linearLayoutManager)
		{
			@Override
			protected Observable<Collection<People>> createDataSource()
			{
				// combineLatest emits only after both sources have emitted once, and then again on
				// each change of either. For example, ids [a, b] with a map that holds only a
				// yield [a], because ids for which getPeople returns null are skipped.
				return Observable.combineLatest(_obsSelectedIds, StoreFactory.get(TempPeopleStore.class).obsTempPeople, new Func2<List<String>, Map<String, People>, Collection<People>>()
				{
					@Override
					public Collection<People> call(List<String> peopleIds, Map<String, People> peopleMap)
					{
						ArrayList<People> people = new ArrayList<People>();
						// A null id list yields an empty strip rather than an error.
						if(peopleIds == null)
							return people;;
						for(String id: peopleIds)
						{
							People model = PeopleHelper.getPeople(peopleMap,id);
							if(model != null)
								people.add(model);
						}
						return people;
					}
				});
			}

			@Override
			protected ActionBase onSyncData()
			{
				return null;
			}
		};

		// Next starts enabled only when the intent brought at least one preselected id.
		this._kudosPeopleView.enableNextButton(!CollectionHelper.isEmpty(this._adapter.getSelectedIds()));
		// Seeds the subject so the strip shows the preselected people before any tap.
		this._obsSelectedIds.onNext(this._adapter.getSelectedIds());
	}

	@Override
	protected SubscriptionInfo[] setupSubscribers()
	{
		return new SubscriptionInfo[]{
			this._kudosPeopleListView,
				this._kudosSelectedPeopleListView,
				this.settingsSubscriber
		};
	}

	@Override
	protected void attachedLifeCycle(DatabindLifeCycle inLifeCycle)
	{
		inLifeCycle.addOnResume(_onResume());
		inLifeCycle.addOnActivityResult(_onActivityResult());
	}

	/**
	 * The adapter calls this on each selection. It publishes the adapter's current ids so the
	 * strip rebuilds, drops search focus, and enables Next only while the selection is non-empty.
	 */
	private Action1<People> _onItemSelectedListener = new Action1<People>()
	{
		@Override
		public void call(People people)
		{
			ArrayList<String> peopleIds = GiveKudosPeopleActivity.this._adapter.getSelectedIds();

			GiveKudosPeopleActivity.this._obsSelectedIds.onNext(peopleIds);
			GiveKudosPeopleActivity.this._kudosPeopleView.clearSearchFocus();
			GiveKudosPeopleActivity.this._kudosPeopleView.enableNextButton(!CollectionHelper.isEmpty(peopleIds));
		}
	};

	private Delegate<People> _onItemCloseClickListener = new Delegate<People>()
	{
		@Override
		public void execute(Object sender, People people)
		{
			// A null person is ignored.
			if(people != null)
			{
				GiveKudosPeopleActivity.this._adapter.removePeople(people);
				GiveKudosPeopleActivity.this._adapter.notifyDataSetChanged();
			}
		}
	};

	private Action3<Integer, Integer, Intent> _onActivityResult()
	{
		return new Action3<Integer, Integer, Intent>()
		{
			@Override
			public void call(Integer requestCode, Integer resultCode, Intent data)
			{
				// An OK result from the badge screen closes this picker too, so the user does not
				// land back on it.
				if(requestCode == CLOSE_KUDOS_REQUEST_CODE && resultCode == Activity.RESULT_OK)
				{
					finish();
				}
			}
		};
	}

	private Action0 _onResume()
	{
		return new Action0()
		{
			@Override
			public void call()
			{
				// On each resume the return button is enabled only while at least one person is
				// selected.
				GiveKudosPeopleActivity.this._kudosPeopleView.enableReturnButton(!CollectionHelper.isEmpty(GiveKudosPeopleActivity.this._adapter.getSelectedIds()));
			}
		};
	}

	/**
	 * The extra keys here mirror the ones read in onCreateContentView.
	 */
	public static Intent buildIntent(Context context, String groupId, ArrayList<String>  listChoices, KudosBadge kudosBadge)
	{
		Intent intent = new Intent(context, GiveKudosPeopleActivity.class);
		intent.putExtra("peopleIds", listChoices);
		intent.putExtra("kudosBadge", kudosBadge);
		intent.putExtra("$groupId", groupId);
		return intent;
	}

	/**
	 * No people ids or badge are passed, so the screen starts with no selection and giveKudos
	 * opens the badge screen.
	 */
	public static void startActivity(Context context, String groupId)
	{
		Intent intent = new Intent(context, GiveKudosPeopleActivity.class);
		intent.putExtra("$groupId", groupId);
		context.startActivity(intent);
	}

	@Override
	public void quit()
	{
		this.finish();
	}

	@Override
	public void search(String keyword)
	{
		this._kudosPeopleListView.filter(keyword);
	}

	@Override
	public boolean getSearching()
	{
		return this._isSearching;
	}

	@Override
	public void setSearching(boolean isSearching)
	{
		this._isSearching = isSearching;
	}

	@Override
	public void giveKudos()
	{
		// A missing badge means the badge is chosen next, on GiveKudosBadgeActivity. A badge
		// passed in means the caller only wanted people, so the result goes straight back.
		if(this._kudosBadge == null)
		{
			Intent intent = GiveKudosBadgeActivity.buildIntent(this, this._adapter.getSelectedIds());
			intent.putExtra("$groupId", this._groupId);
			this.startActivityForResult(intent, CLOSE_KUDOS_REQUEST_CODE);
		}
		else
		{
			Intent data = new Intent();
			// Uses the same keys as buildIntent, so the caller reads the result the way this
			// screen reads its own intent.
			data.putExtra("peopleIds", this._adapter.getSelectedIds());
			data.putExtra("kudosBadge", this._kudosBadge);
			this.setResult(RESULT_OK, data);
			this.finish();
		}
	}
}
