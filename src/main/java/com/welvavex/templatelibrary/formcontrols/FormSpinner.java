/*
 * Builds a labelled drop-down field for a form node and reports the chosen option. The adapter
 * holds a "select value" placeholder at position 0 followed by each option's label, while _propmap
 * maps each label back to its option value. The field's rules are read twice: in the constructor
 * an exists rule adds a red asterisk to the label and a default rule preselects an option, and in
 * validate the exists rule rejects the placeholder. Once a toggle handler is set, each selection
 * also notifies it so the form can react.
 */
package com.welvavex.templatelibrary.formcontrols;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.templatebeans.Field;
import com.welvavex.templatelibrary.templatebeans.FieldOption;
import com.welvavex.templatelibrary.templatebeans.Node;
import com.welvavex.templatelibrary.templatebeans.Rule;
import com.welvavex.templatelibrary.templatebeans.RuleAction;
import com.welvavex.templatelibrary.templatebeans.RuleActionParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FormSpinner extends FormWidget {
    List<FieldOption> fieldOptionList;
    Field field;
    Context context;
    protected TextView _label;
    protected Spinner _spinner;
    protected ArrayAdapter<String> _adapter;
    protected JSONObject _options;
    /**
     * Maps label to option value; if two options share a label, the later value overwrites the
     * earlier one.
     */
    protected Map<String, String> _propmap;
    List<Rule> ruleList;
    String readonly;

    public FormSpinner(Context context, Node node, String readonly) {
        super(context, node);

        field = node.getField();
        this.readonly = readonly;
        this.context = context;
        _label = new TextView(context);
        _label.setText(this.getDisplayText());
        _label.setLayoutParams(FormActivity.defaultLayoutParams);
        _label.setTextColor(Color.WHITE);

        // 20dp in pixels, rounded to nearest: at density 2.0, 20 * 2.0 + 0.5 = 40.5, cast to 40.
        // The spinner gets twice that as its minimum height.
        int px = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        _label.setHeight(px);
        _label.setPadding(px, 0, px, 0);

        ruleList = field.getRules();

        _spinner = new Spinner(context);
        _spinner.setMinimumHeight(px * 2);
        _spinner.setPadding(px, 0, px, 0);
        _spinner.setLayoutParams(FormActivity.defaultLayoutParams);

        fieldOptionList = field.getOptions();
        _propmap = new HashMap<String, String>();
        _adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        _adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner.setAdapter(_adapter);
        _spinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Child 0 of the spinner is the view showing the current choice; it is turned white after
        // each selection, and the null check covers calls made before that view exists.
        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if ((TextView) parent.getChildAt(0) != null)
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?>
                                                  parent) {

            }
        });

        // The placeholder goes in first, so option i sits at adapter position i + 1 and position 0
        // means nothing chosen.
        _adapter.add(context.getString(R.string.select_value));
        for (int i = 0; i < fieldOptionList.size(); i++) {
            String val = fieldOptionList.get(i).getValue();
            String label = fieldOptionList.get(i).getLabel();
            _adapter.add(label);
            _propmap.put(label, val);
        }

        _layout.addView(_label);
        _layout.addView(_spinner);

        if (ruleList != null && ruleList.size() > 0) {
            for (Rule rl : ruleList) {
                RuleAction evaluation = rl.getEvaluation();
                // The label is rebuilt from getDisplayText each time, so several exists rules
                // still give only one asterisk.
                if (evaluation.getType().equals(FormActivity.EVALUATION_TYPE) && evaluation.getTaskRef().equals(FormActivity.EVALUATION_TASKREF_EXISTS)) {
                    String labelVal = this.getDisplayText();
                    labelVal = labelVal + " " + "<font color='red'>*</font>";
                    _label.setText(Html.fromHtml(labelVal), android.widget.TextView.BufferType.SPANNABLE);
                }
                if (evaluation.getType().equals(FormActivity.EVALUATION_TYPE)
                        && evaluation.getTaskRef().equals(FormActivity.EVALUATION_TASKREF_DEFAULT)) {
                    if (evaluation.getParameters() != null && evaluation.getParameters().size() > 0) {
                        List<RuleActionParameter> params = evaluation.getParameters();
                        for (RuleActionParameter param : params) {
                            if (param.getLabel().equalsIgnoreCase(FormActivity.EVALUATION_TASKREF_DEFAULT)) {
                                // Only the first parameter labelled like the default task ref is
                                // used; the option whose label equals its value is selected, and a
                                // value matching no label leaves the placeholder selected.
                                this.setValue(param.getValue());
                                for (int i = 0; i < fieldOptionList.size(); i++) {
                                    if (fieldOptionList.get(i).getLabel().equals(param.getValue())) {
                                        String label = fieldOptionList.get(i).getLabel();
                                        _spinner.setSelection(this._adapter.getPosition(label));
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Runs after the default has been applied, so a preselected default stays visible on the
        // disabled spinner.
        if (readonly != null && readonly.equalsIgnoreCase("yes")) {
            _spinner.setEnabled(false);
            if ((TextView) _spinner.getChildAt(0) != null)
                ((TextView) _spinner.getChildAt(0)).setTextColor(Color.WHITE);
            this._spinner.setEnabled(false);
        }

    }

    /**
     * Returns the shown label, not the mapped option value; the placeholder text comes back when
     * nothing was chosen, and an empty string only for position -1.
     */
    public String getValue() {
        if (_spinner.getSelectedItemPosition() != -1) {
            return this._adapter.getItem(_spinner.getSelectedItemPosition());
        }
        return "";
    }

    /**
     * Matches by label; each match selects the adapter's first position for that label, so
     * duplicate labels end on the same entry and an unknown value changes nothing.
     */
    public void setValue(String value) {

        for (int i = 0; i < fieldOptionList.size(); i++) {
            if (fieldOptionList.get(i).getLabel().equals(value)) {
                String label = fieldOptionList.get(i).getLabel();
                _spinner.setSelection(this._adapter.getPosition(label));
            }
        }
    }

    public void setToggleHandler(FormActivity.FormWidgetToggleHandler handler) {
        super.setToggleHandler(handler);
        // Replaces the listener set in the constructor; SelectionHandler keeps the white
        // recolouring and adds the toggle call.
        _spinner.setOnItemSelectedListener(new SelectionHandler(this));
    }

    /**
     * Returns null when valid. An exists rule fails while the placeholder is shown; a rule message
     * that is empty or the text "null" is replaced by the label plus the "cannot be empty" string.
     */
    public String validate() {
        if (ruleList != null && ruleList.size() > 0) {
            for (Rule rl : ruleList) {
                RuleAction evaluation = rl.getEvaluation();
                if (evaluation.getType().equals(FormActivity.EVALUATION_TYPE)
                        && (evaluation.getTaskRef().equals(FormActivity.EVALUATION_TASKREF_EXISTS))) {
                    if (this.getValue().equalsIgnoreCase(context.getString(R.string.select_value))) {
                        String errorMessage = rl.getErrorMessage();
                        if (errorMessage != null && errorMessage.length() > 0 && !errorMessage.equals("null"))
                            return errorMessage;
                        else
                            return this.getDisplayText() + " " + context.getString(R.string.cannot_be_empty);
                    }
                }
            }
        }
        return null;

    }

    class SelectionHandler implements
            AdapterView.OnItemSelectedListener {


        protected FormWidget _widget;


        public SelectionHandler(FormWidget widget) {
            _widget = widget;
        }


        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if ((TextView) parent.getChildAt(0) != null)
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            // setToggleHandler stores the handler through the superclass before installing this
            // listener; with no handler a selection only recolours the view.
            if (_handler != null) _handler.toggle(_widget);
        }


        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    @Override
    public void focus() {
        if (_spinner != null) {
            _spinner.setFocusable(true);
            _spinner.setFocusableInTouchMode(true);
        }
    }


}
