/*
 * Records a check-in and check-out time pair for a form field. The toggle button acts as the state
 * machine. While its text equals the check_in string, a press stamps the start time with seconds
 * zeroed, shows the in-time row and relabels the button check-out; the next press stamps the end
 * time with seconds set to 1, hides the button and computes the duration. Each row and its edit
 * button open a time picker that rewrites that time for the current day and recomputes the
 * duration. startTimeInMs and endTimeInMs hold the model, the text views hold the display, and
 * getValue and setValue carry both through a JSON string.
 */
package com.welvavex.templatelibrary.formcontrols;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvavex.fsm.fieldmaster.service.GPSTracker;
import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.templatebeans.Node;
import com.welvavex.templatelibrary.to.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class FormCheckIn extends FormWidget implements View.OnClickListener{
	
	/**
	 * Epoch milliseconds; 0 means that side has not been stamped yet, and editTime checks this
	 * before recomputing after an in-time change.
	 */
	long startTimeInMs = 0;
	long endTimeInMs = 0;
	/**
	 * Action that mLocationUpdateBroadcastReceiver listens for; it is registered with this filter
	 * on the check-in press.
	 */
	String RETURN_ACTION = "com.welvavex.fsm.mobile.formWidget.checkin";
	IntentFilter LOCATION_UPDATE_INTENT_FILTER = new IntentFilter(RETURN_ACTION);
	/**
	 * Each value serves both as a view ID, set on a row and on its edit button, and as the edit
	 * type passed to editTime, so onClick can switch on v.getId().
	 */
	final int EDIT_START_TIME = 101;
	final int EDIT_END_TIME = 102;
	 
	 Context context;
	 TextView label;
	 LinearLayout inTimeLayout;
	 LinearLayout outTimeLayout;
	 LinearLayout checkInOutToggleButtonLayout;
	 TextView checkInLocationTextView;
	 ImageButton inTimeEditButton;
	 ImageButton outTimeEditButton;
	 TextView checkInTimeTextView;
	 TextView checkOutTimeTextView;
	 TextView timeDurationTextView;
	 
	 Button checkInOutToggleButton;
	
	/**
	 * Registered on the check-in press and unregistered in loadLocationText; unregistering a
	 * receiver that is not registered throws IllegalArgumentException, so that call needs a prior
	 * check-in.
	 */
	private final BroadcastReceiver mLocationUpdateBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Extract the method information from the bundle
	        Bundle data = intent.getExtras();
	        int methodId = data.getInt("METHOD_EXTRA");
	    }
	};
	
	public FormCheckIn(final Context context, Node node) {
		super(context, node);
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View checkinView = inflater.inflate(R.layout.widget_checkin, null);
		_layout.addView(checkinView);
		
		label = (TextView)checkinView.findViewById(R.id.label);
		inTimeLayout = (LinearLayout)checkinView.findViewById(R.id.intime_layout);
		outTimeLayout = (LinearLayout)checkinView.findViewById(R.id.outtime_layout);
		checkInOutToggleButtonLayout = (LinearLayout)checkinView.findViewById(R.id.check_in_out_toggle_button_layout);
		checkInLocationTextView = (TextView)checkinView.findViewById(R.id.check_in_loc);
		
		// Starting state shows no times and only the toggle button; setValue rebuilds the other
		// states from saved data.
		inTimeLayout.setVisibility(View.GONE);
		outTimeLayout.setVisibility(View.GONE);
		checkInOutToggleButtonLayout.setVisibility(View.VISIBLE);
		
		inTimeEditButton = (ImageButton)checkinView.findViewById(R.id.in_time_edit_button);
		outTimeEditButton = (ImageButton)checkinView.findViewById(R.id.out_time_edit_button);
		
		// Replaces the layout's own IDs so that a row and its edit button both reach the same case
		// in onClick.
		inTimeLayout.setId(EDIT_START_TIME);
		outTimeLayout.setId(EDIT_END_TIME);
		inTimeEditButton.setId(EDIT_START_TIME);
		outTimeEditButton.setId(EDIT_END_TIME);
		inTimeLayout.setOnClickListener(this);
		outTimeLayout.setOnClickListener(this);
		inTimeEditButton.setOnClickListener(this);
		outTimeEditButton.setOnClickListener(this);
		
		checkInTimeTextView = (TextView)checkinView.findViewById(R.id.check_in_time);
		checkOutTimeTextView = (TextView)checkinView.findViewById(R.id.check_out_time);
		timeDurationTextView = (TextView)checkinView.findViewById(R.id.time_duration);
		checkInOutToggleButton = (Button)checkinView.findViewById(R.id.check_in_out_toggle_button);
		label.setText(getDisplayText());
		
		checkInOutToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Need to get the current location
				GPSTracker tracker = GPSTracker.getInstance();
				tracker.startTracking();
				double latitude = tracker.getLatitude();
				double longitude = tracker.getLongitude();
				SimpleDateFormat formatter;
				// The time display follows the device setting: 14:05 shows as "14:05" in 24-hour
				// mode and as "02:05 PM" otherwise.
				if(android.text.format.DateFormat.is24HourFormat(context))
					formatter = new SimpleDateFormat("HH:mm");
				else
					formatter = new SimpleDateFormat("hh:mm a");
				// Used only for the log lines.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss");
				Date currentDate  = new Date();
				System.out.println("FormCheckIn currentDate: "+currentDate.getTime()+"time:"+dateFormat.format(currentDate));
				Calendar calendar1 = Calendar.getInstance();
				// The button's current text decides which press this is; setValue sets the same
				// text when it restores a saved state.
				if(checkInOutToggleButton.getText().toString().equals(context.getString(R.string.check_in))){
					context.registerReceiver(mLocationUpdateBroadcastReceiver, LOCATION_UPDATE_INTENT_FILTER);
					//Set the seconds to zero while calculating the duration
					calendar1.set(currentDate.getYear()+1900, currentDate.getMonth(), currentDate.getDate(), currentDate.getHours(), currentDate.getMinutes(), 0);
					System.out.println("FormCheckIn calendat with zero seconds: "+calendar1.getTimeInMillis()+"time: "+dateFormat.format(calendar1.getTime()));
					// With a fix in both coordinates the location line shows the retrieving text;
					// otherwise it keeps its current text.
					if (latitude != 0 && longitude != 0) {
						try { 
							checkInLocationTextView.setText(context.getString(R.string.retrieving_location));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					//View
					String startTimeFormatted = String.format(context.getResources().getString(R.string.checked_in_time_text), formatter.format(calendar1.getTime()));
					inTimeLayout.setVisibility(View.VISIBLE);
					checkInTimeTextView.setText(startTimeFormatted);
					
					
					//Model
					startTimeInMs = calendar1.getTimeInMillis();
					
					checkInOutToggleButton.setText(context.getString(R.string.check_out));
				}
				else{
					//Set the seconds with 1 in the out time.
					calendar1.set(currentDate.getYear()+1900, currentDate.getMonth(), currentDate.getDate(), currentDate.getHours(), currentDate.getMinutes(), 1);
					System.out.println("FormCheckIn calendat with zero seconds: "+calendar1.getTimeInMillis()+"time: "+dateFormat.format(calendar1.getTime()));
					//View
					String endTimeFormatted = String.format(context.getResources().getString(R.string.checked_out_time_text), formatter.format(calendar1.getTime()));
					outTimeLayout.setVisibility(View.VISIBLE);
					checkOutTimeTextView.setText(endTimeFormatted);
					//Model
					endTimeInMs = calendar1.getTimeInMillis();
					//Hide the button
					checkInOutToggleButtonLayout.setVisibility(View.GONE);
					calculateDuration();
				}
			}
		});
	}
	
	@Override
	public void focus() {
		
	}
	
	@Override
	public String validate() {
		return null;
	}

	@Override
	String getValue() {
		// Stores both the shown texts and the raw milliseconds, so setValue can restore the
		// display without reformatting.
		JSONObject dataObject = new JSONObject();
		try{
			dataObject.put("loc",  checkInLocationTextView.getText().toString());
			dataObject.put("checkInTime",  checkInTimeTextView.getText().toString());
			dataObject.put("checkOutTime",  checkOutTimeTextView.getText().toString());
			dataObject.put("duration",  timeDurationTextView.getText().toString());
			dataObject.put("startTime",  startTimeInMs);
			dataObject.put("endTime",  endTimeInMs);
			dataObject.put("durationInMs",  endTimeInMs - startTimeInMs);
			 
			
		}catch(Exception e){
			// put throws the checked JSONException; on failure, the keys added so far are still
			// returned.
			e.printStackTrace();
		}
		
		return dataObject.toString();
	}

	@Override
	void setValue(String value) {
		try{
			String checkInLocation = "";
			// Expects the JSON written by getValue. The four strings are read before the two longs
			// and before any view changes, so a missing string key throws and leaves the widget as
			// it was; a missing endTime leaves only startTimeInMs updated.
			JSONObject dataObject = new JSONObject(value);
			checkInLocation = dataObject.getString("loc");
			String checkInTime = dataObject.getString("checkInTime");
			String checkOutTime = dataObject.getString("checkOutTime");
			String duration = dataObject.getString("duration");
			startTimeInMs = dataObject.getLong("startTime");
			endTimeInMs = dataObject.getLong("endTime");
			// Three states follow. With no in time, the button resets to check-in. With an in time
			// alone, that row shows and the button says check-out. With both times, the button is
			// hidden and the saved duration text shows.
			inTimeLayout.setVisibility(View.GONE);
			outTimeLayout.setVisibility(View.GONE);
			if(checkInLocation != null && !checkInLocation.isEmpty()){
				checkInLocationTextView.setText(checkInLocation);
			}
			else{
				checkInLocationTextView.setText("");
			}
			if(checkInTime != null && !checkInTime.isEmpty()){
				inTimeLayout.setVisibility(View.VISIBLE);
				checkInTimeTextView.setText(checkInTime);
				if(checkOutTime != null && !checkOutTime.isEmpty()){
					outTimeLayout.setVisibility(View.VISIBLE);
					checkOutTimeTextView.setText(checkOutTime);
					checkInOutToggleButtonLayout.setVisibility(View.GONE);
					timeDurationTextView.setVisibility(View.VISIBLE);
					timeDurationTextView.setText(duration);
				}
				else{
					checkInOutToggleButton.setText(context.getString(R.string.check_out));
					checkOutTimeTextView.setText("");
				}
			}
			else{
				checkInOutToggleButton.setText(context.getString(R.string.check_in));
				checkInTimeTextView.setText("");
				checkOutTimeTextView.setText("");
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Runs only when end is strictly after start; otherwise it shows the error text. Editing the in
	 * time before any check-out, while endTimeInMs is still 0, does not call it.
	 */
	private void calculateDuration() {
		System.out.println("Form checkin difference bet start and end: "+(endTimeInMs - startTimeInMs));
		if(endTimeInMs > startTimeInMs){
			String diff = Utils.getDateTimeDifference(startTimeInMs, endTimeInMs);
		if(diff != null){
			// Reads diffArray[0] as hours and diffArray[1] as minutes: "2:05" gives "2 hours 5
			// minutes ", "1:00" gives "1 hour ", "0:01" gives "1 minute " and "0:00" gives "less
			// than a minute".
			String[] diffArray = diff.split(":");
			String status = "";
			if(Integer.parseInt(diffArray[0])>0){
				if(Integer.parseInt(diffArray[0])>1){
					status = Integer.parseInt(diffArray[0]) + " hours ";
				}
				else{
					status = Integer.parseInt(diffArray[0]) + " hour ";
				}
				if(Integer.parseInt(diffArray[1])>0){
					if(Integer.parseInt(diffArray[1])>1){
						status = status + Integer.parseInt(diffArray[1]) + " minutes ";
					}
					else{
						status = status + Integer.parseInt(diffArray[1]) + " minute ";
					}
				}
			}
			else{
				if(Integer.parseInt(diffArray[1]) >= 0){
					if(Integer.parseInt(diffArray[1])==0){
						status = status + "less than a minute";
					}else if(Integer.parseInt(diffArray[1])>1){
						status = Integer.parseInt(diffArray[1]) + " minutes ";
					}else{
						status = Integer.parseInt(diffArray[1]) + " minute ";
					}
				}
				
			}
			timeDurationTextView.setVisibility(View.VISIBLE);
			// The time_duration resource wraps the built status text, and the handler call after
			// it runs only on this success path.
			timeDurationTextView.setText(String.format(context.getResources().getString(R.string.time_duration), status));
			this.onResultHandler(resultWidget);
		}
		}
		else{
			//throw error and display
			timeDurationTextView.setVisibility(View.VISIBLE);
			timeDurationTextView.setText(context.getString(R.string.time_duration_error_msg));
		}

	}

	/**
	 * Updates only the shown row for the given tag; the caller has already set the matching
	 * milliseconds field.
	 */
	private void displayTime(int tag, Calendar selectedCal){
		SimpleDateFormat formatter;
		if(android.text.format.DateFormat.is24HourFormat(context))
			formatter = new SimpleDateFormat("HH:mm");
		else
			formatter = new SimpleDateFormat("hh:mm a");
		if(tag==EDIT_START_TIME){
			String startTimeFormatted = String.format(context.getResources().getString(R.string.checked_in_time_text), formatter.format(selectedCal.getTime()));
			inTimeLayout.setVisibility(View.VISIBLE);
			checkInTimeTextView.setText(startTimeFormatted);
			
		}
		if(tag==EDIT_END_TIME){
			String endTimeFormatted = String.format(context.getResources().getString(R.string.checked_out_time_text), formatter.format(selectedCal.getTime()));
			outTimeLayout.setVisibility(View.VISIBLE);
			checkOutTimeTextView.setText(endTimeFormatted);
		}
	
	}

	//Time picker dialog
	private void editTime(int edit_tyype){
		// The picker opens at the current hour and minute, not at the time already recorded.
		boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
		Date myDate = new Date();
		int hour = myDate.getHours();
		int min = myDate.getMinutes();
		TimePickerDialog mTimePicker;
		final int editType = edit_tyype;
		mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
		    @Override
		    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
		        // The chosen hour and minute are applied to today's date, whatever day the
		        // original check-in happened on.
		        Date myDate = new Date();
		        Calendar selectedCal = Calendar.getInstance();
		        if(editType==EDIT_START_TIME){
		        	selectedCal.set(myDate.getYear()+1900, myDate.getMonth(), myDate.getDate(), selectedHour, selectedMinute,0);//Set the seconds to zero in in time
		        	startTimeInMs = selectedCal.getTimeInMillis(); 
		        	displayTime(editType, selectedCal);
		        	if(endTimeInMs != 0)
		        		calculateDuration();
		        }
		        if(editType==EDIT_END_TIME){
		        	selectedCal.set(myDate.getYear()+1900, myDate.getMonth(), myDate.getDate(), selectedHour, selectedMinute,1);//Set the seconds with 1 in out time
		        	endTimeInMs = selectedCal.getTimeInMillis();
		        	displayTime(editType, selectedCal);
		        	calculateDuration();
		        }
		    }
		}, hour, min, is24HourFormat);
		// Both titles come from the same resource, filled with "IN" or "OUT".
		if(editType == EDIT_START_TIME)
			mTimePicker.setTitle(String.format(context.getResources().getString(R.string.select_starttime_dialog_title), "IN"));
		else
			mTimePicker.setTitle(String.format(context.getResources().getString(R.string.select_starttime_dialog_title), "OUT"));
		mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

			}

		});
		mTimePicker.show();
	}

	private void loadLocationText(String loc){
		String addressLine = String.format(context.getResources().getString(R.string.checked_in_loc), loc);
		checkInLocationTextView.setText(addressLine);
		context.unregisterReceiver(mLocationUpdateBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		
		// The constructor's IDs route clicks from a row and from its edit button to the same
		// picker; any other ID is ignored.
		switch (v.getId()) {
        case EDIT_START_TIME:
        	editTime(EDIT_START_TIME);
            break;
        case EDIT_END_TIME:
        	editTime(EDIT_END_TIME);
            break;
        default:
            break;
    }
		
	}

}
