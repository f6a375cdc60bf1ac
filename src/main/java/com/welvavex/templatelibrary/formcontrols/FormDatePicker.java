/*
 * Provides a date field whose text box opens a date picker dialog on a tap or on gaining focus,
 * and shows the chosen date in the device's medium date format. The dialog lives in
 * SelectDateFragment, which holds a reference to the widget and writes the result straight into
 * its _input. If the system rebuilds the fragment, it finds the widget again through
 * FormActivity._map, using the node key kept in its arguments. The widget's rules can stop the
 * picker from offering days before its starting date.
 */
package com.welvavex.templatelibrary.formcontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.templatelibrary.templatebeans.Field;
import com.welvavex.templatelibrary.templatebeans.Node;
import com.welvavex.templatelibrary.templatebeans.Rule;
import com.welvavex.templatelibrary.templatebeans.RuleAction;
import com.welvavex.templatelibrary.templatebeans.RuleActionParameter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FormDatePicker extends FormWidget {
    protected Field field;

    protected TextView _label;

    protected DatePickerDialog _datePicker;

    protected EditText _input;

    String readonly;

    protected Activity activity;

    DateFormat sdfDestination = null;

    List<Rule> ruleList;

    public FormDatePicker(Activity context, Node node, String readonly) {
	super(context, node);
	activity = context;
	field = node.getField();
	this.readonly = readonly;
	ruleList = field.getRules();
	// The format depends on the locale, so the box text, and therefore getValue's result, varies
	// with the device language.
	sdfDestination = android.text.format.DateFormat.getMediumDateFormat(context);

	float scale = context.getResources().getDisplayMetrics().density;
	int pixels = (int) (20 * scale + 0.5f);

	_label = new TextView(context);
	_label.setHeight(pixels);
	_label.setPadding(pixels, 0, pixels, 0);
	_label.setText(getDisplayText());
	_label.setLayoutParams(FormActivity.defaultLayoutParams);
	_label.setTextColor(Color.WHITE);
	_input = new EditText(context);
	_input.setLayoutParams(FormActivity.defaultLayoutParams);
	_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
	_input.setCursorVisible(false);
	// A tap and gaining focus both open the picker at today, not at the date already in the box.
	_input.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		selectDate(new Date());
	    }
	});
	_input.setBackgroundResource(android.R.drawable.editbox_background);
	_input.setTextColor(Color.BLACK);
	_input.setHeight(pixels * 2);
	_input.setPadding(pixels, 0, pixels, 0);

	_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
		    selectDate(new Date());
		}

	    }
	});
	// The field starts filled with today's date.
	Calendar calendar = Calendar.getInstance();
	_input.setText(sdfDestination.format(calendar.getTime()));

	_layout.addView(_label);
	_layout.addView(_input);

	// "yes" in any letter case disables the box and drops both listeners, so no picker can open.
	if (readonly != null && readonly.equalsIgnoreCase("yes")) {
	    _input.setEnabled(false);
	    _input.setOnClickListener(null);
	    _input.setOnFocusChangeListener(null);
	}

    }

    public void selectDate(Date date) {
	DialogFragment newFragment = new SelectDateFragment(this, date);
	newFragment.show(activity.getFragmentManager(), "DatePicker");
    }

    /**
     * The lint rule is suppressed because of the two-argument constructor. The system uses the
     * no-argument one when it recreates the fragment, which leaves widget and selecteddate null.
     */
    @SuppressLint("ValidFragment")
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	DatePickerDialog dp = null;

	Date selecteddate;
	FormDatePicker widget;

	public SelectDateFragment() {
	}

	public SelectDateFragment(FormDatePicker widget, Date selecteddate) {
	    this.widget = widget;
	    this.selecteddate = selecteddate;
	    Bundle args = new Bundle();
	    // The node key is the only state that survives recreation; onCreateDialog uses it to look
	    // up the widget again.
	    args.putString("key", widget.node.getKey());
	    setArguments(args);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Made again by the system after a rotation or a restore: the field is the one of the
	    // form made again, and the picker starts at today as on a tap.
	    if (widget == null) {
		widget = (FormDatePicker) FormActivity._map.get(getArguments().getString("key"));
	    }
	    final Calendar calendar = Calendar.getInstance();

	    if (selecteddate != null) {
		calendar.setTime(selecteddate);
	    }
	    int yy = calendar.get(Calendar.YEAR);
	    int mm = calendar.get(Calendar.MONTH);
	    int dd = calendar.get(Calendar.DAY_OF_MONTH);

	    dp = new DatePickerDialog(getActivity(), this, yy, mm, dd);

	    if (widget.ruleList != null) {
		for (Rule rule : widget.ruleList) {
		    RuleAction evaluation = rule.getEvaluation();
		    // A rule applies only when its evaluation has the evaluation type and the past-date
		    // task ref, and has a parameter labelled with that task ref whose value is "false" in
		    // any letter case. The minimum then becomes the picker's starting date, normally
		    // today. The break leaves only the parameter loop, so later rules are still checked.
		    if (evaluation.getType().equals(FormActivity.EVALUATION_TYPE)
			    && evaluation.getTaskRef().equals(FormActivity.EVALUATION_TASKREF_PAST)) {
			if (evaluation.getParameters() != null && evaluation.getParameters().size() > 0) {
			    for (RuleActionParameter parameter : evaluation.getParameters()) {
				if (parameter.getLabel().equalsIgnoreCase(FormActivity.EVALUATION_TASKREF_PAST)) {
				    if (parameter.getValue().equalsIgnoreCase("false")) {
					// Past dates are not allowed
					dp.getDatePicker().setMinDate(calendar.getTimeInMillis());
					break;
				    }
				}
			    }

			}

		    }
		}
	    }

	    return dp;
	}

	public void onDateSet(DatePicker view, int yy, int mm, int dd) {
	    System.out.println("onDateSet -- ");

	    // DatePicker months are 0-based, so index 0 becomes 1 before the text is built.
	    mm += 1;
	    if (dd < 10) {
		dd = Integer.parseInt("0" + dd);
	    }
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Date selectedStartDate = null;
	    try {
		// SimpleDateFormat accepts a single-digit month and day when parsing, so built text such
		// as year-1-5 still parses; the result is reformatted with sdfDestination into the box.
		selectedStartDate = sdf.parse(yy + "-" + mm + "-" + dd);
		System.out.println("selectedStartDate -- " + selectedStartDate + ", " + widget.sdfDestination.format(selectedStartDate));
		widget._input.setText(widget.sdfDestination.format(selectedStartDate));

	    } catch (ParseException e) {
		// On a parse failure the box keeps its previous text.
		e.printStackTrace();
	    }
	}

    }

    @Override
    public void focus() {
    }

    @Override
    public String validate() {
	return null;
    }

    String getValue() {
	System.out.println("_input.getText().toString() - " + _input.getText().toString());
	// Returns the text as shown, in the medium date format, not the yyyy-MM-dd form used while
	// parsing.
	return _input.getText().toString();
    }

    @Override
    void setValue(String value) {
	// The value goes into the box as given, without reformatting.
	_input.setText(value);

    }
}
