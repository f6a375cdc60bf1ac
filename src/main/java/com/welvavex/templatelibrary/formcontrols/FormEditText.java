/*
 * Builds a labelled text input for one form node and checks it against that node's rules. The
 * constructor styles a label and an EditText, adds both to the inherited layout, and then walks
 * the field's rules once. A required rule adds a red asterisk to the label, and a default rule
 * fills in the text. validate() walks the same rules in order and returns the first error message,
 * or null. Sum and expression rules instead compute a value from other widgets looked up in
 * FormActivity._map and write it into this input, so those widgets must already be registered when
 * validate runs.
 */
package com.welvavex.templatelibrary.formcontrols;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.templatebeans.Field;
import com.welvavex.templatelibrary.templatebeans.Node;
import com.welvavex.templatelibrary.templatebeans.Rule;
import com.welvavex.templatelibrary.templatebeans.RuleAction;
import com.welvavex.templatelibrary.templatebeans.RuleActionParameter;
import com.welvavex.templatelibrary.to.Utils;

import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class FormEditText extends FormWidget {

	protected TextView _label;
	protected EditText _input;

	protected Field field;
	protected JSONObject _property;

	private static final String FIELD_LENGTH = "length";

	/**
	 * Only "yes", in any letter case, makes the input read-only; null or any other value leaves it
	 * editable.
	 */
	String readonly;

	Context context;
	public final static String FORM_EDIT_TEXT_RETURN_ACTION = "FORM_EDIT_TEXT_RETURN_ACTION";

	/**
	 * Taken from the field and possibly null; both the constructor and validate check for null and
	 * empty before looping.
	 */
	List<Rule> ruleList;

	public FormEditText(Context context, Node js_value, String readonly) {
		super(context, js_value);
		field = js_value.getField();
		this.readonly = readonly;
		this.context = context;
		_label = new TextView(context);
		_label.setText(getDisplayText());
		_label.setLayoutParams(FormActivity.defaultLayoutParams);
		// Converts 20 density-independent units to pixels, rounded. At density 1.5 this gives
		// (int) (30 + 0.5) = 30, so the label is 30 px high and the input is 60 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (20 * scale + 0.5f);
		_label.setHeight(pixels);
		_label.setPadding(pixels, 0, pixels, 0);
		ruleList = field.getRules();
		System.out.println(" _label - " + _label);
		_input = new EditText(context);
		_input.setLayoutParams(FormActivity.defaultLayoutParams);
		// Only integer and float value types change the keyboard; any other type keeps the
		// EditText default.
		if (field.getValueType().equalsIgnoreCase(
				FormActivity.VALUETYPE_INTEGER)) {
			_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (field.getValueType()
				.equalsIgnoreCase(FormActivity.VALUETYPE_FLOAT)) {
			// The decimal flag only takes effect when combined with the number class.
			_input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
		}
		_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_input.setBackgroundResource(android.R.drawable.editbox_background);
		_input.setTextColor(Color.BLACK);
		_input.setHeight(pixels * 2);
		_input.setPadding(pixels, 0, pixels, 0);
		System.out.println(" _input - " + _input);
		_label.setTextColor(Color.WHITE);
		_layout.addView(_label);
		_layout.addView(_input);
		// This pass only changes what is shown: the label marker and the starting text. The actual
		// checks happen in validate.
		if (ruleList != null && ruleList.size() > 0) {
			for (Rule rule : ruleList) {
				RuleAction evaluation = rule.getEvaluation();
				if (evaluation.getType().equals(FormActivity.EVALUATION_TYPE)
						&& evaluation
								.getTaskRef()
								.equals(FormActivity.EVALUATION_TASKREF_EXISTS)) {
					String strText = getDisplayText() + " "
							+ "<font color='red'>*</font>";
					// The SPANNABLE buffer keeps the colour span that fromHtml produced for the
					// asterisk.
					_label.setText(Html.fromHtml(strText), BufferType.SPANNABLE);
				}
				if (evaluation.getType().equals(FormActivity.EVALUATION_TYPE)
						&& evaluation
								.getTaskRef()
								.equals(FormActivity.EVALUATION_TASKREF_DEFAULT)) {
					if (evaluation.getParameters() != null
							&& evaluation.getParameters().size() > 0) {
						for (RuleActionParameter parameter : evaluation
								.getParameters()) {
							if (parameter
									.getLabel()
									.equalsIgnoreCase(
											FormActivity.EVALUATION_TASKREF_DEFAULT)) {
								// The first parameter whose label matches the default task ref
								// supplies the value, and break ignores any later matches.
								setValue(parameter.getValue());
								break;
							}
						}
					}
				}
				// Here the sum rule only reads and prints the referenced widgets' values; nothing
				// is summed or stored until validate runs.
				if (evaluation.getType().equalsIgnoreCase(
						FormActivity.OPERATION_EVALUATION_TYPE)
						&& evaluation.getTaskRef().equalsIgnoreCase(
								FormActivity.OPERATION_SUM)) {
					if (evaluation.getParameters() != null
							&& evaluation.getParameters().size() > 0) {

						for (RuleActionParameter parameter : evaluation
								.getParameters()) {
							if (parameter.getLabel().equalsIgnoreCase("param1")) {

								FormWidget w = FormActivity._map.get(parameter
										.getValue());
								String value = w.getValue();

								System.out.println("param1 --->" + value);
							} else if (parameter.getLabel()
									.equalsIgnoreCase("param2")) {

								FormWidget w = FormActivity._map.get(parameter
										.getValue());
								String value = w.getValue();
								System.out.println("param2 --->" + value);
							} else {
								FormWidget w = FormActivity._map.get(parameter
										.getValue());
								String value = w.getValue();

								System.out.println("param3 --->" + value);
							}

						}
					}
				}
			}
		}
		// Applied after any default value, so a read-only box still shows that value.
		if (readonly != null && readonly.equalsIgnoreCase("yes")) {
			_input.setFocusable(false);
			_input.setEnabled(false);
		}
	}

	@Override
	public String getValue() {
		return _input.getText().toString();
	}

	@Override
	public void setValue(String value) {
		_input.setText(value);
	}

	@Override
	public String validate() {

		// Rules are checked in list order. The first failing check returns at once, so later rules
		// and their operations do not run.
		if (ruleList != null && ruleList.size() > 0) {
			for (Rule rule : ruleList) {
				RuleAction evaluation = rule.getEvaluation();
				if (evaluation.getType().equals(FormActivity.EVALUATION_TYPE)
						&& evaluation
								.getTaskRef()
								.equals(FormActivity.EVALUATION_TASKREF_EXISTS)) {
					// Only empty text fails; whitespace counts toward length and passes.
					if (getValue().length() <= 0) {
						String errorMessage = rule.getErrorMessage();
						// Because && binds tighter than ||, this reduces to "null or empty", and
						// either case falls back to the resource message.
						if (errorMessage == null || errorMessage != null
								&& errorMessage.length() <= 0) {
							errorMessage = context
									.getString(R.string.provide_value_msg);
						}
						return errorMessage;
					}
				} else if (evaluation.getType().equals(
						FormActivity.EVALUATION_TYPE)
						&& evaluation
								.getTaskRef()
								.equals(FormActivity.EVALUATION_TASKREF_GREATERTHAN_EQUAL)) {

					if (evaluation.getParameters() != null
							&& evaluation.getParameters().size() > 0) {

						for (RuleActionParameter parameter : evaluation
								.getParameters()) {
							if (parameter.getLabel().equalsIgnoreCase(
									FormActivity.THRESHOLD)) {
								// Compares the length of the text, not its numeric value. With
								// threshold "3", "ab" (length 2) fails and "abc" passes. A
								// threshold that is not an integer makes parseInt throw.
								if (getValue().length() < Integer
										.parseInt(parameter.getValue())) {
									String description = parameter
											.getDescription();
									if (description == null
											|| description != null
											&& description.length() <= 0) {
										description = getDisplayText()
												+ " "
												+ context
														.getString(R.string.cannot_be_empty);
									}
									return description;
								}
							}
						}
					}
				} else if (evaluation.getType().equals(
						FormActivity.EVALUATION_TYPE)
						&& evaluation
								.getTaskRef()
								.equals(FormActivity.EVALUATION_TASKREF_RANGE)) {
					if (evaluation.getParameters() != null
							&& evaluation.getParameters().size() > 0) {
						// A missing MIN or MAX parameter stays 0. Empty text skips the check, and
						// text that is not a number counts as out of range.
						int minValue = 0;
						int maxValue = 0;
						for (RuleActionParameter parameter : evaluation
								.getParameters()) {
							if (parameter.getLabel().equalsIgnoreCase(
									FormActivity.MIN)) {

								minValue = Integer
										.parseInt(parameter.getValue());
							}
							if (parameter.getLabel().equalsIgnoreCase(
									FormActivity.MAX)) {
								maxValue = Integer
										.parseInt(parameter.getValue());
							}

						}
						System.out.println("getValue ==>>> " + getValue() + " "
								+ field.getValueType());
						// out of range when below the minimum or above the maximum
						if (getValue().length() > 0
								&& isOutOfRange(getValue(), minValue, maxValue)) {
							String errorMessage = rule.getErrorMessage();
							if (errorMessage == null || errorMessage.length() <= 0) {
								errorMessage = getDisplayText() + " must be between "
										+ minValue + " and " + maxValue;
							}
							return errorMessage;
						}
					}
				}

				else if (evaluation.getType().equalsIgnoreCase(
						FormActivity.EVALUATION_TYPE)
						&& evaluation.getTaskRef().equalsIgnoreCase(
								FormActivity.OPERATION_SUM)) {
					if (evaluation.getParameters() != null
							&& evaluation.getParameters().size() > 0) {

						// Each value starts at 0. getDuration returns -1 when a referenced value
						// cannot be read.
						long param1 = 0, param2 = 0, param3 = 0;

						for (RuleActionParameter parameter : evaluation
								.getParameters()) {
							if (parameter.getLabel().equalsIgnoreCase("param1")) {

								FormWidget w = FormActivity._map.get(parameter
										.getValue());
								String value = w.getValue();

								System.out.println("param1 --->" + value);
								param1 = getDuration(value);
							} else if (parameter.getLabel()
									.equalsIgnoreCase("param2")) {

								FormWidget w = FormActivity._map.get(parameter
										.getValue());
								String value = w.getValue();
								System.out.println("param2 --->" + value);
								param2 = getDuration(value);
							} else {
								FormWidget w = FormActivity._map.get(parameter
										.getValue());
								String value = w.getValue();

								System.out.println("param3 --->" + value);

								param3 = getDuration(value);
								String sum = Utils
										.getFormattedTimeFromMs(param1 + param2
												+ param3);

								if (sum != null) {

									// s[0] is read as hours and s[1] as minutes. For parts 2 and
									// 05 the text becomes "2 hours 5 minutes ". For 1 and 00 it
									// becomes "1 hour ". For 0 and 00 it becomes "less than a
									// minute".
									String s[] = sum.split(":");
									String sumString = "";
									if (Integer.parseInt(s[0]) > 0) {
										if (Integer.parseInt(s[0]) > 1) {
											sumString += Integer
													.parseInt(s[0]) + " hours ";
										} else {
											sumString += Integer
													.parseInt(s[0]) + " hour ";
										}

										if (Integer.parseInt(s[1]) > 0) {
											if (Integer.parseInt(s[1]) > 1) {
												sumString += Integer
														.parseInt(s[1])
														+ " minutes ";
											} else {
												sumString += Integer
														.parseInt(s[1])
														+ " minute ";
											}
										}
									} else if (Integer.parseInt(s[1]) >= 0) {
										if (Integer.parseInt(s[1]) == 0) {
											sumString += "" + "less than a minute";
										} else if (Integer.parseInt(s[1]) > 1) {
											sumString += Integer
													.parseInt(s[1])
													+ " minutes ";
										} else {
											sumString += Integer
													.parseInt(s[1])
													+ " minute ";
										}
									}

									// Setting the text fires any watcher added by
									// setTextChangeListener.
									_input.setText(sumString);
									System.out
											.println("total duratin text: "
													+ sumString);

								}
							}

						}
					}
				}

				// Operations run for each rule that reached this point, whether or not it had an
				// evaluation.
				for (RuleAction operation : rule.getOperations()) {
					if (operation.getType().equalsIgnoreCase(
							FormActivity.OPERATION_EVALUATION_TYPE)
							&& operation.getTaskRef().equalsIgnoreCase(
									FormActivity.EXPRESSION)) {

						String expressionAsVariables = operation.getTask();
						System.out.println("Forms expressionAsVariables===> "
								+ expressionAsVariables);

						// The delimiter set is the first parameter's description plus parentheses
						// and space. With description "+-", the task "a+(b)" splits into a, +, (,
						// b and ).
						String delim = operation.getParameters().get(0)
								.getDescription()
								+ "() ";
						System.out.println("Forms delimiters===> " + delim);

						// The true argument makes the tokenizer return each delimiter as its own
						// token, so operators and brackets pass through into the rebuilt
						// expression.
						StringTokenizer st = new StringTokenizer(
								expressionAsVariables, delim, true);
						StringBuffer sb = new StringBuffer("");
						boolean isDuration = false;
						while (st.hasMoreElements()) {
							String token = st.nextToken();
							if (delim.contains(token)) {
								sb.append(token);
							} else {
								// A FormCheckIn value is JSON and is replaced by its durationInMs.
								// Any such token marks the whole result as a duration. Other
								// registered widgets contribute their raw text, and tokens with no
								// widget, such as literal numbers, stay as written.
								if (FormActivity._map.get(token) instanceof FormCheckIn) {

									token = String.valueOf(getDuration(FormActivity._map
											.get(token).getValue()));
									isDuration = true;

								} else if (FormActivity._map.get(token) != null) {

									token = FormActivity._map.get(token)
											.getValue();

								}
								// An empty value becomes 0 so the expression keeps its shape;
								// "a+b" with b empty becomes "…+0".
								if (token.isEmpty()) {
									sb.append("0");
								} else {
									sb.append(token);
								}
							}
						}

						System.out.println("Forms finalExpression===> "
								+ sb.toString());
						// The result is an int, so it is also the millisecond count passed to the
						// duration formatter below.
						int result = Utils.evaluateExpression(sb
								.toString());
						System.out.println("Forms result of Expression===> "
								+ result);

						// Duration results are written as words using the same hour and minute
						// rules as the sum branch; other results are written as the plain number.
						if (isDuration) {
							String sum = Utils.getFormattedTimeFromMs(result);

							if (sum != null) {

								String s[] = sum.split(":");
								String sumString = "";
								if (Integer.parseInt(s[0]) > 0) {
									if (Integer.parseInt(s[0]) > 1) {
										sumString += Integer.parseInt(s[0])
												+ " hours ";
									} else {
										sumString += Integer.parseInt(s[0])
												+ " hour ";
									}

									if (Integer.parseInt(s[1]) > 0) {
										if (Integer.parseInt(s[1]) > 1) {
											sumString += Integer
													.parseInt(s[1])
													+ " minutes ";
										} else {
											sumString += Integer
													.parseInt(s[1])
													+ " minute ";
										}
									}
								} else if (Integer.parseInt(s[1]) >= 0) {
									if (Integer.parseInt(s[1]) == 0) {
										sumString += "" + "less than a minute";
									} else if (Integer.parseInt(s[1]) > 1) {
										sumString += Integer.parseInt(s[1])
												+ " minutes ";
									} else {
										sumString += Integer.parseInt(s[1])
												+ " minute ";
									}
								}

								_input.setText(sumString);
								System.out.println("total duratin text: "
										+ sumString);

							}

						} else {
							_input.setText(String.valueOf(result));
						}
					}

				}

			}
		}

		return null;

	}

	/**
	 * Reads the durationInMs number from a JSON object string. Any failure, such as null, text
	 * that is not JSON or a missing key, prints the stack trace and returns -1.
	 */
	private long getDuration(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			return jsonObject.getLong("durationInMs");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * A value that cannot be parsed counts as out of range, and so does "NaN", which parses to NaN
	 * and is caught by the isNaN test.
	 */
	private boolean isOutOfRange(String text, int minValue, int maxValue) {
		try {
			double v = Double.parseDouble(text);
			return Double.isNaN(v) || v < minValue || v > maxValue;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * Must be called explicitly after construction. Each call adds another watcher, so calling it
	 * twice makes every edit call onResultHandler twice.
	 */
	public void setTextChangeListener() {

		if (_input != null) {
			_input.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Runs on every text change, including the text that validate writes for sums
					// and expressions.
					onResultHandler(resultWidget);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			});
		}
	}

	public void setHint(String hint) {
		_input.setHint(hint);
	}

	@Override
	public void focus() {
		_input.requestFocus();
	}

}
