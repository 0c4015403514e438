/*
 * Renders one kudos post: a badge with its name and an image loaded from the web API, and up to
 * three people from a bound list, each with a round portrait and first name, plus a "+N" counter
 * when there are more. The list comes either as People through bindGivenPeople or as Employee
 * through bindGivenEmployees. Each bind method stores its list, resizes the dot and shifts the
 * people group by count, then fills the visible slots. Later taps on a portrait or on the counter
 * read those stored lists to open a detail screen or the full list. changeStyle recolours the same
 * child views and does not depend on any binding.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.people.ui.peopleList.KudosPeopleListActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class KudosPostItemView extends LinearLayout {

    protected TextView txtKudos;
    protected ImageView imgKudos;

    protected View givenGroupView;
    protected ViewGroup firstGroupView;
    protected ViewGroup secondGroupView;
    protected ViewGroup thirdGroupView;
    protected RoundImageView imgFirstPerson;
    protected RoundImageView imgSecondPerson;
    protected RoundImageView imgThirdPerson;
    protected TextView txtOther;
    protected TextView txtFirstPerson;
    protected TextView txtSecondPerson;
    protected TextView txtThirdPerson;

    protected View dotView;
    protected ImageView imgGive;
    protected ViewGroup kudosView;
    protected ImageView imgReceive;

    /**
     * Both lists are kept by reference and neither bind method clears the other one. Portrait taps
     * use _employees whenever it is non-null, so after a non-null employee bind, a later people
     * bind does not change which list those taps read.
     */
    private List<People> _list;
    private List<Employee> _employees;

    /**
     * Horizontal padding of 12dp put on each shown name when two or more slots are shown.
     */
    private int padding;

    /**
     * Dot heights: 60dp by default and 82dp when exactly two people are bound.
     */
    private int _dotSize, _twoDotSize;
    private int _textMargin;
    /**
     * Stored as negative values (-10dp and -32dp). They become the top margin of the given group
     * and pull it upward toward the dot.
     */
    private int _margin, _twoMargin;


    public KudosPostItemView(Context context) {

        this(context, null);
    }

    public KudosPostItemView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public KudosPostItemView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the parent attaches the layout's children here and returns
        // that parent, so root is this view, and findViewById on either one finds the same
        // children.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.kudos_post_item_view, this);

        padding = UIHelper.convertDpToPx(root, 12);

        txtKudos = root.findViewById(R.id.txtKudos);
        imgKudos = root.findViewById(R.id.imgKudos);

        givenGroupView = root.findViewById(R.id.givenGroupView);
        firstGroupView = root.findViewById(R.id.firstGroupView);
        secondGroupView = root.findViewById(R.id.secondGroupView);
        thirdGroupView = root.findViewById(R.id.thirdGroupView);
        imgFirstPerson = root.findViewById(R.id.imgFirstPerson);
        imgSecondPerson = root.findViewById(R.id.imgSecondPerson);
        imgThirdPerson = root.findViewById(R.id.imgThirdPerson);
        txtOther = root.findViewById(R.id.txtOther);
        txtFirstPerson = root.findViewById(R.id.txtFirstPerson);
        txtSecondPerson = root.findViewById(R.id.txtSecondPerson);
        txtThirdPerson = root.findViewById(R.id.txtThirdPerson);

        dotView = findViewById(R.id.dotView);
        imgGive = root.findViewById(R.id.imgGive);
        kudosView = root.findViewById(R.id.kudosView);
        imgReceive = root.findViewById(R.id.imgReceive);

        _dotSize = UIHelper.convertDpToPx(this, 60);
        _twoDotSize = UIHelper.convertDpToPx(this, 82);

        _textMargin = UIHelper.convertDpToPx(this, 12);
        _margin = UIHelper.convertDpToPx(this, 10) * -1;
        _twoMargin = UIHelper.convertDpToPx(this, 32) * -1;

        // Acts only when a bound list has more than three entries. The employee list is checked
        // first and the people list second. Only active entries give their ids, so inactive people
        // are left out of the list screen.
        txtOther.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(_employees != null && _employees.size() > 3) {

                    List<String> ids = new ArrayList<>();
                    for(Employee employee : _employees) {

                        if(employee.isActive()) {

                            ids.add(employee.getId());
                        }
                    }

                    KudosPeopleListActivity.startActivity(getContext(), ids.toArray(new String[ids.size()]));
                } else if(_list != null && _list.size() > 3) {

                    List<String> ids = new ArrayList<>();
                    for(People people : _list) {

                        if(people.isActive) {

                            ids.add(people.employeeId);
                        }
                    }

                    KudosPeopleListActivity.startActivity(getContext(), ids.toArray(new String[ids.size()]));
                }
            }
        });

        // Each portrait maps to a fixed slot index (0, 1, 2) and passes the tapped view on to the
        // detail screen launcher.
        imgFirstPerson.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                _openPeopleDetailActivity(0, imgFirstPerson);
            }
        });

        imgSecondPerson.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                _openPeopleDetailActivity(1, imgSecondPerson);
            }
        });

        imgThirdPerson.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                _openPeopleDetailActivity(2, imgThirdPerson);
            }
        });
    }

    /**
     * A null entry returns at once and leaves the slot's earlier text and image as they were.
     */
    private void _setPeopleInfo(ImageView imageView, TextView textView, Employee employee) {

        if (employee == null) {

            return;
        }

        textView.setText(employee.getFirstName());

        String url = EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee);

        UIHelper.setPeopleImageView(imageView, url);
    }

    private void _setPeopleInfo(ImageView imageView, TextView textView, People people) {

        if(people == null) {

            return;
        }

        textView.setText(people.firstName);

        String url = PeopleHelper.getPeopleImageResourceUrl(people);

        UIHelper.setPeopleImageView(imageView, url);
    }

    /**
     * A non-null _employees decides the branch even when the index is past its end. In that case
     * nothing opens and _list is not consulted. An index beyond the list, or an inactive person,
     * is a no-op. For example, with two employees, index 2 finds no entry.
     */
    private void _openPeopleDetailActivity(int index, ImageView imageView) {

        if(_employees != null) {

            Employee employee = null;

            if (_employees.size() > index) {

                employee = _employees.get(index);
            }

            if(employee != null && employee.isActive()) {

                PeopleDetailActivity.startActivity(getContext(), employee.getId(), imageView);
            }
        } else if(_list != null){

            People people = null;

            if (_list.size() > index) {

                people = _list.get(index);
            }

            if(people != null && people.isActive) {

                PeopleDetailActivity.startActivity(getContext(), people.employeeId, imageView);
            }
        }
    }

    /**
     * Each value is written only if the view already has layout params of the right kind.
     * Otherwise that part is silently skipped.
     */
    private void _setKudosSize(int dotSize, int margin) {

        ViewGroup.LayoutParams layoutParams = dotView.getLayoutParams();

        if(layoutParams != null) {

            layoutParams.height = dotSize;
        }

        layoutParams = givenGroupView.getLayoutParams();

        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {

            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = margin;
        }
    }

    /**
     * Gives all three name views the same left and right margin and zero top and bottom margin.
     * The bind methods pass 12dp when more than one person is shown, and 0 otherwise.
     */
    private void _setTextMargin(int margin) {

        ViewGroup.LayoutParams layoutParams = txtFirstPerson.getLayoutParams();

        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {

            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(margin, 0, margin, 0);
        }

        layoutParams = txtSecondPerson.getLayoutParams();

        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {

            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(margin, 0, margin, 0);
        }

        layoutParams = txtThirdPerson.getLayoutParams();

        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {

            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(margin, 0, margin, 0);
        }
    }

    /**
     * The image is cleared first so a reused view does not keep showing the previous badge while
     * the new one loads. A null badge also clears the name and leaves the image empty.
     */
    public void bindBadge(KudosBadge badge) {

        imgKudos.setImageBitmap(null);

        if(badge != null) {

            txtKudos.setText(badge.name);

            ImageHelper.loadImageFromApi(imgKudos, WebApiUrl.getKudosBadgeImageUrl(badge.id), null);
        } else {

            txtKudos.setText(null);
        }
    }

    /**
     * A null list counts as zero entries, so every slot and the counter are hidden.
     */
    public void bindGivenPeople(List<People> people, List<String> employInSite) {

        _list = people;

        int count = people != null ? people.size() : 0;

        _setTextMargin(count > 1 ? _textMargin : 0);

        // Only exactly two people get the taller dot and the larger negative margin. Counts 0, 1
        // and 3 or more use the defaults.
        if(count == 2) {

            _setKudosSize(_twoDotSize, _twoMargin);
        } else {

            _setKudosSize(_dotSize, _margin);
        }

        firstGroupView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        secondGroupView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        thirdGroupView.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
        txtOther.setVisibility(count > 3 ? View.VISIBLE : View.GONE);

        // Only the first three entries are read here. Any entries after that show up only through
        // the counter.
        People firstPerson = count > 0 ? people.get(0) : null;
        People secondPerson = count > 1 ? people.get(1) : null;
        People thirdPerson = count > 2 ? people.get(2) : null;

        // Padding is reset before it is reapplied, because a reused view may still carry the
        // padding from an earlier bind with more people.
        txtFirstPerson.setPadding(0, 0, 0, 0);
        txtSecondPerson.setPadding(0, 0, 0, 0);
        txtThirdPerson.setPadding(0, 0, 0, 0);

        // A count of zero matches no branch, so no slot is filled. Those slots are already GONE.
        if (count == 1) {

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);

        } else if (count == 2) {

            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, secondPerson);

        } else if (count > 2) {

            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            txtThirdPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, secondPerson);
            _setPeopleInfo(imgThirdPerson, txtThirdPerson, thirdPerson);

            // The third slot stands for everyone after the first two
            int other = count - 2;

            // Example with 5 people: other is 3, the counter reads "+3", and the third name is
            // replaced by the text for 3. With 3 people, other is 1, the third name stays, and the
            // counter is hidden because count is not above 3.
            if (other > 1) {

                txtOther.setText(String.format("+%s", String.valueOf(other)));
                txtThirdPerson.setText(StringHelper.getOtherText(other));
            }
        }
    }

    /**
     * The two background values and the icon value are resource ids, and the last three are
     * colours. The same icon is used for both the give and the receive image.
     */
    public void changeStyle(int kudosBackground, int dotBackground, int iconRes, int borderColor, int textColor, int textBackgroundColor) {

        dotView.setBackgroundResource(dotBackground);
        kudosView.setBackgroundResource(kudosBackground);
        imgGive.setImageResource(iconRes);
        imgReceive.setImageResource(iconRes);

        imgFirstPerson.setBorderColor(borderColor);
        imgSecondPerson.setBorderColor(borderColor);
        imgThirdPerson.setBorderColor(borderColor);

        txtKudos.setTextColor(textColor);
        txtFirstPerson.setTextColor(textColor);
        txtSecondPerson.setTextColor(textColor);
        txtThirdPerson.setTextColor(textColor);

        txtKudos.setBackgroundColor(textBackgroundColor);
        txtFirstPerson.setBackgroundColor(textBackgroundColor);
        txtSecondPerson.setBackgroundColor(textBackgroundColor);
        txtThirdPerson.setBackgroundColor(textBackgroundColor);
    }

    /**
     * Same flow as the other bindBadge, but reads the feed model's name and id through getters.
     */
    public void bindBadge(drataren.workmates.kotlin.feed.model.KudosBadge badge) {

        imgKudos.setImageBitmap(null);

        if(badge != null) {

            txtKudos.setText(badge.getName());

            ImageHelper.loadImageFromApi(imgKudos, WebApiUrl.getKudosBadgeImageUrl(badge.getId()), null);
        } else {

            txtKudos.setText(null);
        }
    }

    /**
     * Mirrors bindGivenPeople, with the same count rules and the same "+N" arithmetic. For
     * example, 4 employees show three slots and a "+2" counter.
     */
    public void bindGivenEmployees(List<Employee> employees) {

        _employees = employees;

        int count = employees != null ? employees.size() : 0;

        _setTextMargin(count > 1 ? _textMargin : 0);

        if(count == 2) {

            _setKudosSize(_twoDotSize, _twoMargin);
        } else {

            _setKudosSize(_dotSize, _margin);
        }

        firstGroupView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        secondGroupView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        thirdGroupView.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
        txtOther.setVisibility(count > 3 ? View.VISIBLE : View.GONE);

        Employee firstPerson = count > 0 ? employees.get(0) : null;
        Employee secondPerson = count > 1 ? employees.get(1) : null;
        Employee thirdPerson = count > 2 ? employees.get(2) : null;

        txtFirstPerson.setPadding(0, 0, 0, 0);
        txtSecondPerson.setPadding(0, 0, 0, 0);
        txtThirdPerson.setPadding(0, 0, 0, 0);

        if (count == 1) {

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);

        } else if (count == 2) {

            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, secondPerson);

        } else if (count > 2) {

            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            txtThirdPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, secondPerson);
            _setPeopleInfo(imgThirdPerson, txtThirdPerson, thirdPerson);

            // The third slot stands for everyone after the first two
            int other = count - 2;

            if (other > 1) {

                txtOther.setText(String.format("+%s", String.valueOf(other)));
                txtThirdPerson.setText(StringHelper.getOtherText(other));
            }
        }
    }
}
