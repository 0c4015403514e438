/*
 * A compound LinearLayout that inflates people_out_view and shows up to five avatars of the active
 * people out today, along with their count and a label. bindData filters the model's list to
 * active users, fills the image slots in order, then sets every visibility from the resulting
 * count and the model's hasUpComing. Tapping the view opens one of two screens, chosen by
 * hasTimeOff on the last bound model. Taps before any bind are ignored.
 */
package drataren.workmates.people;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.PeopleOutActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.PeopleOutModel;
import drataren.workmates.timeOff.ui.TimeOffPeopleLeaveActivity;

public class PeopleOutView extends LinearLayout {
	private PeopleOutModel _model;
	private ViewGroup _viewContainer;
	private ViewGroup _imageContainer;
	private TextView _txtViewComing;
	private TextView _txtNumberPeopleOut;
	private TextView _txtUnAvailable;
	private ImageView _imgFirst;
	private ImageView _imgSecond;
	private ImageView _imgThird;
	private ImageView _imgFourth;
	private ImageView _imgFifth;

	private OnClickListener _onPeopleOutClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Taps are ignored until bindData has stored a model.
			if (_model == null) return;
			if (_model.hasTimeOff) {
				// The flag passed is true when the people-out list is null or empty.
				TimeOffPeopleLeaveActivity.startActivity(getContext(), CollectionHelper.isEmpty(_model.peopleOuts));

			} else {
				PeopleOutActivity.startActivity(getContext());
			}
		}
	};

	public PeopleOutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	public PeopleOutView(Context context) {
		super(context);
		_init(context);
	}

	public PeopleOutView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_init(context);
	}

	/**
	 * All three constructors come here. Inflating with this view as the root attaches the layout's
	 * children to it, which is why the findViewById calls below find them.
	 */
	private void _init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.people_out_view, this);

		_viewContainer = findViewById(R.id.unAvailableContainer);
		_imageContainer = findViewById(R.id.imageContainer);

		_txtViewComing = findViewById(R.id.txtViewComing);
		_txtNumberPeopleOut = findViewById(R.id.txtNumberPeopleOut);
		_txtUnAvailable = findViewById(R.id.txtUnavailableCount);

		_imgFirst = findViewById(R.id.imgFirst);
		_imgSecond = findViewById(R.id.imgSecond);
		_imgThird = findViewById(R.id.imgThird);
		_imgFourth = findViewById(R.id.imgFourth);
		_imgFifth = findViewById(R.id.imgFifth);

		setOnClickListener(_onPeopleOutClick);
	}

	/**
	 * Reports the container visibility last set by bindData, or the layout's initial visibility
	 * before any bind.
	 */
	public boolean hasShow() {
		return _viewContainer.getVisibility() == View.VISIBLE;
	}

	public void bindData(PeopleOutModel model) {
		// A null model is ignored, leaving the previous model and display in place.
		if (model == null) return;
		_model = model;
		// A null list is treated as empty, giving a count of 0.
		Collection<People> peopleOuts = model.peopleOuts == null ? new ArrayList<People>() : model.peopleOuts;
		int peopleOutCount = 0;
		// Inactive users are skipped and not counted, so the count covers only active users. For
		// example, 7 active people give five images and the text "7".
		for (People people : peopleOuts) {
			if (!people.isActiveUser()) {
				continue;
			}

			// Counts of 5 and above match no case, so those people are counted but get no image.
			switch (peopleOutCount) {
				case 0: {
					UIHelper.setPeopleImageView(_imgFirst, PeopleHelper.getPeopleImageResourceUrl(people));
					break;
				}
				case 1: {
					UIHelper.setPeopleImageView(_imgSecond, PeopleHelper.getPeopleImageResourceUrl(people));
					break;
				}
				case 2: {
					UIHelper.setPeopleImageView(_imgThird, PeopleHelper.getPeopleImageResourceUrl(people));
					break;
				}
				case 3: {
					UIHelper.setPeopleImageView(_imgFourth, PeopleHelper.getPeopleImageResourceUrl(people));
					break;
				}
				case 4: {
					UIHelper.setPeopleImageView(_imgFifth, PeopleHelper.getPeopleImageResourceUrl(people));
					break;
				}
			}

			peopleOutCount++;
		}

		_imageContainer.setVisibility(peopleOutCount > 0 ? View.VISIBLE : View.GONE);
		// The coming-up text is shown only when nobody active is out.
		_txtViewComing.setVisibility(peopleOutCount > 0 ? View.GONE : View.VISIBLE);
		_txtNumberPeopleOut.setText(String.valueOf(peopleOutCount));
		// The label uses "person" for a count of 0 or 1 and "people" for 2 or more; a count of 0
		// may be overwritten below.
		_txtUnAvailable.setText(String.format("%s out today", peopleOutCount > 1 ? "people" : "person"));

		// Each slot is shown only if the count reaches it. Hiding the others keeps images from an
		// earlier, larger bind from staying on screen.
		_imgFirst.setVisibility(peopleOutCount > 0 ? View.VISIBLE : View.GONE);
		_imgSecond.setVisibility(peopleOutCount > 1 ? View.VISIBLE : View.GONE);
		_imgThird.setVisibility(peopleOutCount > 2 ? View.VISIBLE : View.GONE);
		_imgFourth.setVisibility(peopleOutCount > 3 ? View.VISIBLE : View.GONE);
		_imgFifth.setVisibility(peopleOutCount > 4 ? View.VISIBLE : View.GONE);

		// With nobody out but someone upcoming, the label drops the singular wording so it reads
		// "people out today".
		if (peopleOutCount == 0 && model.hasUpComing) {
			_txtUnAvailable.setText("people out today");
		}

		// The whole section is hidden only when nobody is out and hasUpComing is false.
		int visible = peopleOutCount > 0 || model.hasUpComing ? View.VISIBLE : View.GONE;
		_viewContainer.setVisibility(visible);
	}
}
