/*
 * Shows and edits the due-soon reminder: a time chosen on hour, minute and AM/PM wheels, and the
 * weekdays it repeats on, chosen with seven toggle buttons. The activity reads a TaskSettingModel
 * passed in the launch intent, sets the wheels from its 24-hour time string, and selects days from
 * its bitmask, where Monday is 1 and each following day doubles up to Sunday at 64. The day
 * buttons form a chain of Node objects, so the connector strip between two neighbours is
 * highlighted only while both are selected. On save, the wheel picks and the day bitmask are sent
 * in a PUT request, and the screen closes when the server answers 204.
 */
package drataren.workmates.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.TaskSettingModel;
import drataren.workmates.setting.ui.picker.LoopListener;
import drataren.workmates.setting.ui.picker.LoopView;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingTimeActivity extends SettingsObserverActivity implements View.OnClickListener {

    /**
     * The top hour value. The hour wheel lists 01 to 12.
     */
    private static final int DEFAULT_MAX_HOUR = 12;
    /**
     * The top minute value. Stepped by 15, the minute wheel lists 00, 15, 30 and 45.
     */
    private static final int DEFAULT_MAX_MIN = 45;

    LoopView hourLoopView;
    LoopView minLoopView;
    LoopView meridianLoopView;
    private Button btn_cancel;
    private Button btn_save;

    private Button butT;
    private Button butF;
    private Button butS;
    private Button butW;
    private Button butSa;
    private Button butM,butTg,butWg,butThg,butFg,butMg;
    private Button butTh;
    ArrayList<String> hourList = new ArrayList<String>();
    ArrayList minList = new ArrayList();
    ArrayList<String> meridianList = new ArrayList<String>();
    /**
     * Written by the wheel listeners. When initPickerViews runs, all three positions are still 0,
     * so each wheel starts on its first entry until onCreateContentView moves it.
     */
    private int hourPos = 0;
    private int minPos = 0;
    private int meridianPos = 0;
    private int viewTextSize = 30;

    /**
     * One Node per weekday, built in onCreateContentView. Their isSelected flags are what
     * getDaysString reads on save.
     */
    private Node node_fri;
    private Node node_mon;
    private Node node_sat;
    private Node node_sun;
    private Node node_thu;
    private Node node_tue;
    private Node node_wed;
    private Button but_sag;

    /**
     * Puts the model under the "setting_time" key, which onCreateContentView reads back with
     * getSerializableExtra. The model therefore has to be Serializable.
     */
    public static void startActivity(Activity activity, TaskSettingModel taskSettingModel)
    {
        Intent intent = new Intent(activity, SettingTimeActivity.class);
        intent.putExtra("setting_time", taskSettingModel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.set_time_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Set Time");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before the model's time is applied below, because that step looks up positions
        // in hourList, minList and meridianList, which initPickerViews fills.
        initialiseTimeWheel();
        btn_cancel = findViewById(R.id.btnCancel);

        btn_save = findViewById(R.id.btnTimeSave);
        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);


        // days
        this.butS = (Button) findViewById(R.id.dayS);
        this.butM = (Button) findViewById(R.id.dayM);
        this.butT = (Button) findViewById(R.id.dayT);
        this.butW = (Button) findViewById(R.id.dayW);
        this.butTh = (Button) findViewById(R.id.dayTh);
        this.butF = (Button) findViewById(R.id.dayF);
        this.butSa = (Button) findViewById(R.id.daySa);

        butMg = (Button) findViewById(R.id.dayMG);
        butTg = (Button) findViewById(R.id.dayTg);
        butWg = (Button) findViewById(R.id.dayWg);
        butThg = (Button) findViewById(R.id.dayThg);
        butFg = (Button) findViewById(R.id.dayFg);
        but_sag = (Button) findViewById(R.id.daySag);

        // Reads the model that startActivity put into the intent.
        TaskSettingModel taskSettingModel = (TaskSettingModel) getIntent().getSerializableExtra("setting_time");
        SimpleDateFormat time24Hours = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        try {
            Calendar cal = Calendar.getInstance();

            // The stored time is parsed as "HH:mm:ss". For example, "14:30:00" gives hour of day
            // 14 and minute 30.
            cal.setTime(time24Hours.parse(taskSettingModel.dueSoonReminderNotificationTime));

            String meridian = SettingHelper.getMeridian(cal.get(Calendar.HOUR_OF_DAY));
            // The 24-hour hour is run through DateTimeHelper.getHourByMeridian. A result of 0 is
            // then shown as 12 on the 01 to 12 wheel.
            Integer hr = DateTimeHelper.getHourByMeridian(Integer.toString(cal.get(Calendar.HOUR_OF_DAY)), "AM");
            if(hr == 0)
                hr = 12;
            // Only minutes 00, 15, 30 and 45 match an entry in minList.
            String min = String.format("%02d", cal.get(Calendar.MINUTE));

            hourLoopView.setInitPosition(hourList.indexOf(String.format("%02d", hr)));
            minLoopView.setInitPosition(minList.indexOf(min));
            meridianLoopView.setInitPosition(meridianList.indexOf(meridian));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Each day gets its toggle button plus the connector strips on its left and right. Monday
        // has no left strip and Sunday has no right strip, so the chain runs Monday to Sunday.
        this.node_mon = new Node(this.butM, null, this.butMg);
        this.node_tue = new Node(this.butT, this.butMg, this.butTg);
        this.node_wed = new Node(this.butW, this.butTg, this.butWg);
        this.node_thu = new Node(this.butTh, this.butWg, this.butThg);
        this.node_fri = new Node(this.butF, this.butThg, this.butFg);
        this.node_sat = new Node(this.butSa, this.butFg, this.but_sag);
        this.node_sun = new Node(this.butS, this.but_sag, null);
        // Neighbours must be linked before any setSelected call, because setSelected reads _left
        // and _right whenever the matching strip is non-null.
        this.node_mon.setLinks(null, this.node_tue);
        this.node_tue.setLinks(this.node_mon, this.node_wed);
        this.node_wed.setLinks(this.node_tue, this.node_thu);
        this.node_thu.setLinks(this.node_wed, this.node_fri);
        this.node_fri.setLinks(this.node_thu, this.node_sat);
        this.node_sat.setLinks(this.node_fri, this.node_sun);
        this.node_sun.setLinks(this.node_sat, null);

        // The stored repeat days are a decimal bitmask. For example, "65" decodes to {1, 64},
        // which selects Monday and Sunday.
        Set<Integer> selectedDays = getSelectedDay(Integer.parseInt(taskSettingModel.dueSoonRepeatedReminderRepeatedDays));

        if(selectedDays.contains(1)) this.node_mon.setSelected(true);
        if(selectedDays.contains(2)) this.node_tue.setSelected(true);
        if(selectedDays.contains(4)) this.node_wed.setSelected(true);
        if(selectedDays.contains(8)) this.node_thu.setSelected(true);
        if(selectedDays.contains(16)) this.node_fri.setSelected(true);
        if(selectedDays.contains(32)) this.node_sat.setSelected(true);
        if(selectedDays.contains(64)) this.node_sun.setSelected(true);
        // Each day button flips its own node. The node then repaints the button and any connector
        // strip it shares with a selected neighbour.
        butS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                node_sun.setSelected(!node_sun.isSelected);
            }
        });
        butM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                node_mon.setSelected(!node_mon.isSelected);
            }
        });
        butT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                node_tue.setSelected(!node_tue.isSelected);
            }
        });
        butW.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                node_wed.setSelected(!node_wed.isSelected);
            }
        });
        butTh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                node_thu.setSelected(!node_thu.isSelected);
            }
        });
        butF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                node_fri.setSelected(!node_fri.isSelected);
            }
        });
        butSa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                node_sat.setSelected(!node_sat.isSelected);
            }
        });
    }

        /**
         * A day in the Monday to Sunday chain. It pairs the day button with the connector buttons
         * on either side and with the neighbouring nodes, so selecting a day can colour the strip
         * between it and a selected neighbour.
         */
        class Node
        {
            boolean isSelected;
            Button btn;
            Button _linkleft;
            Button _linkRight;

            Node _left;
            Node _right;

            Node(Button btn, Button linkleft, Button linkRight)
            {
                this.btn = btn;
                this._linkleft = linkleft;
                this._linkRight = linkRight;
            }

            void setLinks(Node left, Node right)
            {
                this._left = left;
                this._right = right;
            }

            /**
             * When the day is deselected, the strips next to selected neighbours go back to the
             * background colour. When it is selected, those strips take the highlight colour. A
             * strip next to an unselected neighbour is left untouched. isSelected is set only
             * after repainting, and the checks read only the neighbours' flags.
             */
            void setSelected(boolean valBool)
            {
                if (!valBool) {
                    int color = ContextCompat.getColor(SettingTimeActivity.this, R.color.background_sub_color);
                    // A non-null _linkleft implies that _left was set by setLinks, because only
                    // Monday lacks both. This check therefore also guards the dereference.
                    if ((this._linkleft != null) && (this._left.isSelected)) {
                        this._linkleft.setBackgroundColor(color);
                    }
                    if ((this._linkRight != null) && (this._right.isSelected)) {
                        this._linkRight.setBackgroundColor(color);
                    }
                    this.btn.setBackground(getDrawable(R.drawable.checkboxunselected));
                    this.btn.setTextColor(ContextCompat.getColor(SettingTimeActivity.this, R.color.text_primary_color));
                }
                else {
                    if ((this._linkleft != null) && (this._left.isSelected)) {
                        this._linkleft.setBackgroundColor(Color.parseColor("#60B3C6"));
                    }
                    if ((this._linkRight != null) && (this._right.isSelected)) {
                        this._linkRight.setBackgroundColor(Color.parseColor("#60B3C6"));
                    }
                    this.btn.setBackground(getDrawable(R.drawable.checkboxselected));
                    this.btn.setTextColor(ContextCompat.getColor(SettingTimeActivity.this, android.R.color.white));
                }
                this.isSelected = valBool;
            }
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Looks up the three wheels, fills their lists through initPickerViews, and registers
     * listeners that copy each selection into hourPos, minPos and meridianPos.
     */
    public void initialiseTimeWheel() {
        hourLoopView = (LoopView) findViewById(R.id.picker_hour);
        minLoopView = (LoopView) findViewById(R.id.picker_min);
        meridianLoopView = (LoopView) findViewById(R.id.picker_meridiem);
        // Turns off looping on the AM/PM wheel, which has only two entries.
        meridianLoopView.setNotLoop();

        hourLoopView.setTextSize(viewTextSize);
        minLoopView.setTextSize(viewTextSize);

        minLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                minPos = item;
            }
        });

        meridianLoopView.setTextSize(viewTextSize);

        /*
         * set checked listener
         */

        hourLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                hourPos = item;
            }
        });

        meridianLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                meridianPos = item;
            }
        });

        initPickerViews(); // init hour and meridian picker view
    }

    /*
     * init hour and meridian picker view
     */
    private void initPickerViews() {
        for (int i = 1; i <= DEFAULT_MAX_HOUR; i++) {
            hourList.add(format2LenStr(i));
        }
        // The list is handed to the wheel before the start position is set. Later setInitPosition
        // calls from onCreateContentView replace these starting positions.
        hourLoopView.setArrayList(hourList);
        hourLoopView.setInitPosition(hourPos);

        for (int i = 0; i <= DEFAULT_MAX_MIN; i+=15) {
            minList.add(format2LenStr(i));
        }
        minLoopView.setArrayList(minList);
        minLoopView.setInitPosition(minPos);


        meridianList.add("AM");
        meridianList.add("PM");

        meridianLoopView.setArrayList(meridianList);
        meridianLoopView.setInitPosition(meridianPos);
    }

    /**
     * Left-pads values under 10 with a zero. For example, 7 gives "07" and 12 gives "12", which
     * matches the "%02d" strings used to look up the wheel positions.
     */
    public static String format2LenStr(int num) {
        return (num < 10) ? "0" + num : String.valueOf(num);
    }
    /**
     * Decodes a bitmask into the set of its bit values, lowest first. Each pass checks the lowest
     * bit, adds 2^i when it is set, then halves the value. For example, 5 gives 1 (bit 0 set, then
     * 4/2 = 2), then bit 1 is clear (2/2 = 1), then 4 (bit 2 set), giving {1, 4}. Zero or a
     * negative input gives an empty set.
     */
    private Set<Integer> getSelectedDay(int data)
    {
        Set<Integer> set = new LinkedHashSet<>();
        int i = 0;

        while (data > 0) {

            if (data % 2 == 1)
            {
                int value = (int) Math.pow(2, i);
                set.add(value);
                data--;
            }

            i = i + 1;
            data = data / 2;
        }

        return set;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnCancel) {
            finish();
        }
        else if (id == R.id.btnTimeSave) {

            if(getDaysString().length() != 0){

                // The time string is the hour converted by DateTimeHelper.getHourByMeridian from
                // the selected hour text and AM/PM, then ":", the selected minute, and seconds
                // fixed at "00". It is read from the wheels' current selections, not from the
                // stored positions.
                String time = DateTimeHelper.getHourByMeridian(hourList.get(hourLoopView.getSelectedItem()), meridianList.get(meridianLoopView.getSelectedItem())) +
                        ":" + minList.get(minLoopView.getSelectedItem()) + ":00";

                // Sends notificationTime and repeatedDays as JSON. The request runs on a new
                // thread, and results are handled on the main thread so the screen can be updated
                // or finished.
                NetworkHelper.rxNetwork.put(WebApiUrl.getSetSettingsDueSoonReminders(), JsonHelper.getJsonString("notificationTime", "repeatedDays",
                        time  , getDaysString()))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<HttpResult<String>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                UIHelper.hideProgress();
                                SnackBarMessage.show(getString(R.string.generic_error_msg),
                                        SnackBarMessage.MessageType.Error);
                            }

                            @Override
                            public void onNext(HttpResult<String> res) {
                                // A 204 closes the screen and a 403 shows the generic error. Any
                                // other code leaves the screen open with no message.
                                switch (res.responseCode) {
                                    case 204:
                                        finish();
                                        break;
                                    case 403:
                                        SnackBarMessage.show(getString(R.string.generic_error_msg),
                                                SnackBarMessage.MessageType.Error);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Adds up the bit for each selected day, Monday 1 through Sunday 64. For example, Monday,
     * Wednesday and Sunday give 1 + 4 + 64 = 69, which is returned as "69". That is the same
     * encoding getSelectedDay decodes.
     */
    private String getDaysString(){

         int val = 0;
         if(this.node_mon.isSelected)
            val = (int)Math.pow(2.0, 0);
         if(this.node_tue.isSelected)
            val += (int)Math.pow(2.0, 1);
         if(this.node_wed.isSelected)
            val += (int)Math.pow(2.0, 2);
         if(this.node_thu.isSelected)
            val += (int)Math.pow(2.0, 3);
         if(this.node_fri.isSelected)
            val += (int)Math.pow(2.0, 4);
         if(this.node_sat.isSelected)
            val += (int)Math.pow(2.0, 5);
         if(this.node_sun.isSelected)
            val += (int)Math.pow(2.0, 6);

         return String.valueOf(val);
    }

}
