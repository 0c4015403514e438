/*
 * Fills a row of up to three person slots, each a group view with a round image and a first name,
 * from a list of either People or Employee, and opens a detail or list screen when a slot is
 * tapped. Each bind method stores its list in a field that the click listeners read later, so taps
 * act on the last bound data. The click handlers check peoples before employees, so once
 * bindGivenPeople has stored a non-null list it takes priority over any employees list.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.people.ui.peopleList.KudosPeopleListActivity;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class GivenPeopleHolder {
    /**
     * Taken from the root view and used to start the detail and list activities.
     */
    private Context _context;
    /**
     * Title passed to the list activity when the overflow text is tapped; null until setOpenTitle
     * is called.
     */
    private String _title;

    protected ViewGroup firstGroupView;
    protected ViewGroup secondGroupView;
    protected ViewGroup thirdGroupView;
    /**
     * Set by bindGivenPeople and read by the click handlers; stays null when only
     * bindNewGivenPeople is used.
     */
    protected List<People> peoples;
    protected List<Employee> employees;
    protected RoundImageView imgFirstPerson;
    protected RoundImageView imgSecondPerson;
    protected RoundImageView imgThirdPerson;
    protected TextView txtFirstPerson;
    protected TextView txtSecondPerson;
    protected TextView txtThirdPerson;
    protected TextView txtOther;
    /**
     * Horizontal text padding in pixels, converted from 12dp, applied only when two or more people
     * are shown.
     */
    private int padding;

    /**
     * rootView must contain all ten ids looked up below; textColor goes to the three name labels
     * only, so txtOther keeps its layout color until changeTextColor is called.
     */
    public GivenPeopleHolder(View rootView, int textColor) {
        _context = rootView.getContext();
        padding = UIHelper.convertDpToPx(rootView, 12);

        firstGroupView = rootView.findViewById(R.id.firstGroupView);
        secondGroupView = rootView.findViewById(R.id.secondGroupView);
        thirdGroupView = rootView.findViewById(R.id.thirdGroupView);
        imgFirstPerson = rootView.findViewById(R.id.imgFirstPerson);
        imgSecondPerson = rootView.findViewById(R.id.imgSecondPerson);
        imgThirdPerson = rootView.findViewById(R.id.imgThirdPerson);
        txtOther = rootView.findViewById(R.id.txtOther);
        txtFirstPerson = rootView.findViewById(R.id.txtFirstPerson);
        txtSecondPerson = rootView.findViewById(R.id.txtSecondPerson);
        txtThirdPerson = rootView.findViewById(R.id.txtThirdPerson);

        txtFirstPerson.setTextColor(textColor);
        txtSecondPerson.setTextColor(textColor);
        txtThirdPerson.setTextColor(textColor);
        // Tapping the overflow text collects the ids of active people only and opens the list only
        // when more than three remain; for example, four bound people with one inactive give three
        // ids, and nothing opens.
        txtOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> items = new ArrayList<String>();

                if (peoples != null) {
                    for (People people : peoples)
                        if (people.isActive)
                            items.add(people.employeeId);
                } else if (employees != null) {
                    for (Employee employee : employees)
                        if (employee.isActive())
                            items.add(employee.getId());
                }

                if (items.size() > 3)
                    KudosPeopleListActivity.startActivity(_context, items.toArray(new String[items.size()]), _title);
            }
        });
        // Each image opens the detail screen for the person at its slot index (0, 1 or 2) and
        // passes the tapped image along.
        imgFirstPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _openPeopleDetailActivity(0, imgFirstPerson);
            }
        });
        imgSecondPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _openPeopleDetailActivity(1, imgSecondPerson);
            }
        });
        imgThirdPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _openPeopleDetailActivity(2, imgThirdPerson);
            }
        });
    }

    /**
     * Resolves the id at position from peoples, or else from employees, and starts the detail
     * screen only when that entry exists and is active; an index past the end of the list or an
     * inactive person does nothing.
     */
    private void _openPeopleDetailActivity(int position, ImageView image) {
        if (position < 0)
            return;

        String id = null;

        if (peoples != null) {
            People people = peoples.size() > position ? peoples.get(position) : null;

            if (people != null && people.isActive)
                id = people.employeeId;
        } else if (employees != null) {
            Employee employee = employees.size() > position ? employees.get(position) : null;

            if (employee != null && employee.isActive())
                id = employee.getId();
        }

        if (id != null)
            PeopleDetailActivity.startActivity(_context, id, image);
    }

    /**
     * A null person leaves the previous text and image in place; the bind methods hide that slot's
     * group view instead.
     */
    private void _setPeopleInfo(ImageView imageView, TextView textView, People people){
        if (people == null)
            return;

        textView.setText(people.firstName);
        UIHelper.setPeopleImageView(imageView, PeopleHelper.getPeopleImageResourceUrl(people));
    }

    /**
     * Same as the People overload, using the employee's getters and the employee image url.
     */
    private void _setPeopleInfo(ImageView imageView, TextView textView, Employee employee){
        if (employee == null)
            return;

        textView.setText(employee.getFirstName());
        UIHelper.setPeopleImageView(imageView, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));
    }

    public void setOpenTitle(String title){
        _title = title;
    }

    /**
     * Shows one slot per item up to three, and the overflow text from four items on; visibility is
     * set for every count, so a reused holder hides slots left over from a longer list. A null
     * list counts as zero items and hides everything.
     */
    public void bindGivenPeople(List<People> items) {
        int totalItems = items != null ? items.size() : 0;

        firstGroupView.setVisibility(totalItems > 0 ? View.VISIBLE: View.GONE);
        secondGroupView.setVisibility(totalItems > 1 ? View.VISIBLE: View.GONE);
        thirdGroupView.setVisibility(totalItems > 2 ? View.VISIBLE: View.GONE);
        txtOther.setVisibility(totalItems > 3 ? View.VISIBLE: View.GONE);

        People p1 = totalItems > 0 ? items.get(0) : null;
        People p2 = totalItems > 1 ? items.get(1) : null;
        People p3 = totalItems > 2 ? items.get(2) : null;
        // Counts the people beyond the first two, because the third slot's label becomes a
        // summary; for example, five items give 3, shown as "+3".
        int remaining = totalItems - 2;
        peoples = items;

        // Padding is reset on every bind so that a holder which earlier showed several people has
        // no padding when it now shows one.
        txtFirstPerson.setPadding(0, 0, 0, 0);
        txtSecondPerson.setPadding(0, 0, 0, 0);
        txtThirdPerson.setPadding(0, 0, 0, 0);

        if (totalItems == 1) {
            _setPeopleInfo(imgFirstPerson, txtFirstPerson, p1);
        } else if (totalItems == 2) {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, p1);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, p2);
        }else if(totalItems > 2){
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            txtThirdPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, p1);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, p2);
            _setPeopleInfo(imgThirdPerson, txtThirdPerson, p3);

            // With exactly three items remaining is 1, so the third name stays; from four items
            // on, the overflow count is set and the third label is replaced by the summary text.
            if (remaining > 1) {
                txtOther.setText(String.format("+%s", remaining));
                txtThirdPerson.setText(StringHelper.getOtherText(remaining));
            }
        }
    }

    /**
     * Follows the same layout rules as bindGivenPeople, but for Employee items, and stores the
     * list in employees for the click handlers.
     */
    public void bindNewGivenPeople(List<Employee> items) {
        int totalItems = items != null ? items.size() : 0;

        firstGroupView.setVisibility(totalItems > 0 ? View.VISIBLE: View.GONE);
        secondGroupView.setVisibility(totalItems > 1 ? View.VISIBLE: View.GONE);
        thirdGroupView.setVisibility(totalItems > 2 ? View.VISIBLE: View.GONE);
        txtOther.setVisibility(totalItems > 3 ? View.VISIBLE: View.GONE);

        Employee p1 = totalItems > 0 ? items.get(0) : null;
        Employee p2 = totalItems > 1 ? items.get(1) : null;
        Employee p3 = totalItems > 2 ? items.get(2) : null;
        int remaining = totalItems - 2;
        employees = items;

        txtFirstPerson.setPadding(0, 0, 0, 0);
        txtSecondPerson.setPadding(0, 0, 0, 0);
        txtThirdPerson.setPadding(0, 0, 0, 0);

        if (totalItems == 1) {
            _setPeopleInfo(imgFirstPerson, txtFirstPerson, p1);
        } else if (totalItems == 2) {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, p1);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, p2);
        }else if(totalItems > 2){
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            txtThirdPerson.setPadding(padding, 0, padding, 0);

            _setPeopleInfo(imgFirstPerson, txtFirstPerson, p1);
            _setPeopleInfo(imgSecondPerson, txtSecondPerson, p2);
            _setPeopleInfo(imgThirdPerson, txtThirdPerson, p3);

            if (remaining > 1) {
                txtOther.setText(String.format("+%s", remaining));
                txtThirdPerson.setText(StringHelper.getOtherText(remaining));
            }
        }
    }

    /**
     * Applies one color to all four labels, including txtOther, which the constructor does not
     * color.
     */
    public void changeTextColor(int color) {
        txtOther.setTextColor(color);
        txtFirstPerson.setTextColor(color);
        txtThirdPerson.setTextColor(color);
        txtSecondPerson.setTextColor(color);
    }
}
