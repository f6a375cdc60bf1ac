/*
 * Shows a form field whose text is a time picked from a dialog rather than typed. Tapping the
 * input or giving it focus opens TimePickerFragment, which starts at the current clock time and
 * writes the chosen time back into the input as text, formatted for the device's 24-hour setting.
 * The field's value is that text, and validate accepts any value. In read-only mode the input is
 * disabled and both listeners are removed, so the dialog cannot open.
 */
package com.welvavex.templatelibrary.formcontrols;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.templatelibrary.templatebeans.Field;
import com.welvavex.templatelibrary.templatebeans.Node;
import com.welvavex.templatelibrary.templatebeans.Rule;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FormTimePicker extends FormWidget {

    protected DatePickerDialog _datePicker;
    protected Activity activity;
    protected EditText _input;
    protected TextView _label;
    List<Rule> ruleList;
    protected Field field;
    String readonly;
    DateFormat sdfDestination;

    public FormTimePicker(Activity activity, Node node, String readonly) {
        super(activity, node);
        sdfDestination = android.text.format.DateFormat
                .getMediumDateFormat(activity);
        this.activity = activity;
        field = node.getField();
        this.readonly = readonly;
        ruleList = field.getRules();
        // 20dp converted to pixels
        int px = (int) (20 * activity.getResources().getDisplayMetrics().density + 0.5f);

        _label = new TextView(activity);
        _label.setHeight(px);
        _label.setPadding(px, 0, px, 0);
        _label.setText(getDisplayText());
        _label.setLayoutParams(FormActivity.defaultLayoutParams);
        _label.setTextColor(Color.WHITE);

        _input = new EditText(activity);
        _input.setLayoutParams(FormActivity.defaultLayoutParams);
        _input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Input arrives only through the dialog, opened on click or focus.
        _input.setCursorVisible(false);
        _input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectTime();
            }
        });
        _input.setBackgroundResource(android.R.drawable.editbox_background);
        _input.setTextColor(Color.BLACK);
        _input.setHeight(px * 2);
        _input.setPadding(px, 0, px, 0);

        // Gaining focus also opens the picker, so moving into the field shows it without a second
        // tap; a tap on an already focused field goes through the click listener.
        _input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    selectTime();
                }
            }
        });

        Calendar newCalendar = Calendar.getInstance();

        _layout.addView(_label);
        _layout.addView(_input);
        if (readonly != null && readonly.equalsIgnoreCase("yes")) {
            _input.setEnabled(false);
            _input.setOnClickListener(null);
            _input.setOnFocusChangeListener(null);
        }

    }

    public void selectTime() {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.widget = this;
        Bundle args = new Bundle();
        // The node key is kept in the fragment arguments so a recreated fragment can find its
        // widget again.
        args.putString("key", node.getKey());
        newFragment.setArguments(args);
        newFragment.show(activity.getFragmentManager(), "TimePicker");
    }

    /**
     * Static so the system can recreate it without an outer instance; the widget field is set
     * directly by selectTime and is null after such a recreation.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        FormTimePicker widget;


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Made again by the system after a rotation or a restore: the field is the one of
            // the form made again.
            if (widget == null) {
                // Looked up in FormActivity._map by the saved key; if that key is gone the widget
                // stays null and onTimeSet ignores the chosen time.
                widget = (FormTimePicker) FormActivity._map.get(getArguments().getString("key"));
            }
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The picker starts at the current time, not at the time already in the field.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    android.text.format.DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Nothing to write into when the widget could not be found.
            if (widget == null) {
                return;
            }
            Date currentDate = new Date();
            String currentTime = getTime(hourOfDay, minute, currentDate);
            widget._input.setText(currentTime);
        }

        /**
         * Examples: in 24-hour mode 9 and 5 give "09:05"; in 12-hour mode 14:05 gives "02:05 PM",
         * 12:30 stays "12:30 PM", and 0:15 keeps hour 0 as "00:15 AM".
         */
        private String getTime(int hour, int minute, Date currentDate) {
            String currentTime = "";
            // Uses the application context's 24-hour setting, the same setting the dialog was
            // built with.
            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(ApplicationContextProvider.getContext());
            if (is24HourFormat) {
                currentTime = (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
            } else {
                String am_pm;
                if (hour >= 12) {
                    am_pm = " PM";

                    if (hour > 12) {
                        hour = hour - 12;
                    }
                } else {
                    am_pm = " AM";
                }

                currentTime = ((hour < 10 ? "0" : "") + hour + ":");
                currentTime = currentTime + ((minute < 10 ? "0" : "") + minute);
                currentTime = currentTime + am_pm;
            }
            return currentTime;

        }
    }


    /**
     * Returns the text as shown, for example "02:05 PM", with no conversion back to hour and
     * minute.
     */
    String getValue() {
        System.out.println("_input.getText().toString() - " + _input.getText().toString());
        return _input.getText().toString();
    }

    void setValue(String value) {
        _input.setText(value);
    }

    /**
     * Always returns null, so this field never blocks validation.
     */
    public String validate() {
        return null;
    }

    public void focus() {

    }

}
