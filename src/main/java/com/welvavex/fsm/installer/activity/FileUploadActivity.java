/*
 * Lets an installer enter an ID, title, description and issue date, zips the installer log files
 * and uploads the zip to a file service. The upload is a chain of asynchronous steps: startUpload
 * builds the zip and asks DelegatePersonAPI for the active account's person info. Each later step
 * starts from a broadcast caught by OculusServiceReceiver: the account TId leads to createFile,
 * and the returned URL leads to uploadFileToUrl. Every outcome ends in showUploadStatusAlert,
 * which deletes the zip, hides the progress dialog and shows an alert. The alert's OK button then
 * finishes, opens the signature page or stays, as set in uploadStatus.
 */
package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.FMAccountManager;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.common.InstallerStatus;
import com.welvavex.fsm.installereu.R;
import com.welvavex.oculus.core.mobile.fileservice.DelegateFileServiceAPI;
import com.welvavex.oculus.core.mobile.person.DelegatePersonAPI;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class FileUploadActivity extends AppCompatActivity {

	/**
	 * Bundle keys for the saved alert state; ALERT_MESSAGE_VALUE holds the alert type int and
	 * ALERT_UPLOAD_PROGRESS_STATUS_TEXT holds the message text.
	 */
	private static final String ALERT_UPLOAD_PROGRESS_STATUS_TEXT = "UPLOAD_PROGRESS_STATUS_TEXT";
	private static final String ALERT_DISPLAY_STATUS = "alert";
	private static final String ALERT_MESSAGE_VALUE = "message";
	private static final String ACTION_FINISH = "ACTION_FINISH";
	private FinishReceiver finishReceiver;
	/**
	 * Values kept in mAlert; on restore, onCreate re-shows the alert only when it is STATUS_ALERT
	 * with a non-empty message.
	 */
	private static final int STATUS_ALERT = 1;
	private static final int FILE_UPLOAD_ALERT = 2;
	private static final int FILE_UPLOAD_STATUS_ALERT = 3;
	private InstallerStatus mStatus;

	/**
	 * Action given to both delegate APIs through getInstance and used as the filter of
	 * OculusServiceReceiver, so each API's result comes back as a broadcast with this action.
	 */
	private static final String RETURN_ACTION = "com.welvavex.authentication.ActionResult";
	/**
	 * Menu item ids, also used as their order in the menu.
	 */
	static final int BACK = 1;
	static final int LOG_UPLOAD = 2;
	static final int SKIP = 3;
	/**
	 * Values of uploadStatus, set by showUploadStatusAlert and read when OK is pressed on the
	 * error alert: finish, open the signature page, or do nothing.
	 */
	private static final int UPDATE_DO_FINISH =2;
	private static final int UPDATE_LOAD_SIGNATURE = 3;
	private static final int UPDATE_FAIL = 1;
	private static final int UPDATE_NONE = 0;
	/**
	 * Size in bytes of the read chunk and of the input buffer used while zipping.
	 */
	private static final int ZIP_BUFFER = 1024;
	static String USER_NAME_KEY = "USER_NAME_KEY";
	String mInstallerId;
	EditText installerIdText;
	EditText descText;
	EditText titleText;
	EditText dateText;
	ImageView calImage;
	Toolbar toolBar;
	/**
	 * Wraps the default shared preferences; onCreate reads the stored "installerId" from it to
	 * prefill the ID field.
	 */
	SharedPreferences prefs = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
	SharedPreferences.Editor editor = prefs.edit();
	Logger mLog = Logger.getLogger(FileUploadActivity.class);
	private boolean mIsAlertDisplayed = false;
	private int mAlert = 0;
	private String mAlertMessage = "";
	private String mZipFilename = "";
	private String mZipFilePath = "";
	private String mUploadTitle = "";
	private String mUploadDesc = "";
	/**
	 * Date picked in the date dialog; null means startUpload falls back to the current time, and
	 * removeZipFile sets it back to null after each attempt.
	 */
	private Date mIssueDate = null;
	private int uploadStatus = UPDATE_NONE;
	/**
	 * True when the "LaunchFrom" extra is "SummaryActivity"; this picks the Skip or Back menu item
	 * and makes every upload result lead on to the signature page.
	 */
	private boolean launchedFromSummary = false;
	private static String TEST_URL = " http://203.0.113.10/UploadToServer.php";
	IntentFilter mIntentFilter = new IntentFilter(RETURN_ACTION);
	/**
	 * @return true if an installer id has been entered
	 */
	private boolean validateId(){
		String id = installerIdText.getText().toString();
		if(id.isEmpty())
			return false;

		return true;
	}
	/**
	 * Null or empty text passes; otherwise any character other than ASCII letters, digits, space,
	 * comma or period fails it, so "Log #2" fails on '#' and a description containing a line break
	 * also fails.
	 */
	private boolean validateText(String txt){
		if(txt != null && !txt.isEmpty()){
			Pattern pattern = Pattern.compile("[^a-zA-Z0-9 ,.]");
			boolean hasSpecialChar= pattern.matcher(txt).find();
			if(hasSpecialChar)
				return false;
			else
				return true;
		}
		else
			return true;
	}

	/**
	 * Opens InspectionActivity with inspection_type 5; an exception from starting it is logged and
	 * not rethrown.
	 */
	private void showGetSignature() {
		//Show signature page
		try {
			Intent intent = new Intent(this,InspectionActivity.class);
			intent.putExtra("inspection_type", 5);
			startActivity(intent);
		} catch (Exception e) {
			mLog.error(String.format("FileUploadActivity:: showGetSignature: caught esception - %s",e.toString()));
		}

	}
	/**
	 * Records the alert as shown, with its type and message, so onSaveInstanceState can store it
	 * and onCreate can show it again after recreation.
	 */
	private void showErrorAlert(String msg){
		mIsAlertDisplayed = true;
		mAlert = STATUS_ALERT;
		mAlertMessage = msg;
		AlertDialog.Builder b = DialogHelper.createAlertDialog(this, getResources().getString(R.string.log_upload_alert), mAlertMessage);
		DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {


			public void onClick(DialogInterface arg0, int arg1) {

				if (arg1 == DialogInterface.BUTTON_POSITIVE) {
					mIsAlertDisplayed = false;
					// UPDATE_NONE, the start value, has no case here, so OK only closes the alert
					// before any upload result is known.
					switch(uploadStatus){
					case UPDATE_DO_FINISH:
						finish();
						break;
					case UPDATE_LOAD_SIGNATURE:
						showGetSignature();
						break;
					case UPDATE_FAIL:
						break;
					}

				}

			}
		};
		// The dialog can't be cancelled, so its OK button is the only way to close it and run the
		// uploadStatus action.
		b.setCancelable(false);
		b.setPositiveButton(getString(R.string.Ok), o)
		.show();


	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mLog.debug(String.format("FileUploadActivity:: onCreate"));
		// Phones are held in sensor portrait; tablets keep their default orientation.
		if(!getResources().getBoolean(R.bool.is_tablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(R.layout.file_upload_details);

		toolBar = (Toolbar)findViewById(R.id.trimbletoolbar);
		toolBar.setTitle(getResources().getString(R.string.log_upload_toolbar));
		setSupportActionBar(toolBar);
		
		// An "IMEI" extra, if present and not empty, is prefilled into the description field.
		String sn = getIntent().getStringExtra("IMEI");
		String launchActivity = getIntent().getStringExtra("LaunchFrom");
		if(launchActivity != null && launchActivity.equals("SummaryActivity"))
			launchedFromSummary = true;
		else
			launchedFromSummary = false;
			
		installerIdText  = (EditText) findViewById(R.id.log_upload_installerID_text);
		// Makes typed letters in the installer ID uppercase; the ID is used as is in the zip file
		// name.
		installerIdText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		mInstallerId = prefs.getString("installerId","");
		if(mInstallerId != null && !mInstallerId.isEmpty())
			installerIdText.setText(mInstallerId);

		
		descText  = (EditText) findViewById(R.id.log_upload_desc_text);
		descText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		descText.setSingleLine(false);
		if(sn != null && !sn.isEmpty())
			descText.setText(sn);

		titleText  = (EditText) findViewById(R.id.log_upload_title_text);

		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				String myFormat = "MMM dd yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
				// The Calendar starts at the current moment, and only year, month and day are
				// replaced, so mIssueDate keeps the time of day at which the date was picked.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				mIssueDate = cal.getTime();
				dateText.setText(sdf.format(mIssueDate));

			}

		};
		dateText  = (EditText) findViewById(R.id.log_upload_date_text);
		calImage  = (ImageView) findViewById(R.id.calendar_image);
		calImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				new DatePickerDialog(FileUploadActivity.this, date, cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show();

			}
		});

		mIsAlertDisplayed = false;
		// Restores the alert state saved in onSaveInstanceState so that an error alert shown
		// before recreation appears again.
		if(savedInstanceState != null){
			mIsAlertDisplayed = savedInstanceState.getBoolean(ALERT_DISPLAY_STATUS);
			mAlert = savedInstanceState.getInt(ALERT_MESSAGE_VALUE);
			mAlertMessage    = savedInstanceState.getString(ALERT_UPLOAD_PROGRESS_STATUS_TEXT);
		}
		if(mIsAlertDisplayed){
			switch(mAlert){
			case STATUS_ALERT: 
				if(mAlertMessage != null && !mAlertMessage.isEmpty())
					showErrorAlert(mAlertMessage);
				break;
			}

		}
		finishReceiver = new FinishReceiver();
		// finishReceiver closes this screen when an ACTION_FINISH broadcast arrives; both
		// receivers are unregistered in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
		
		// Not exported, so this receiver gets the RETURN_ACTION results of the delegate APIs only
		// from within the app.
		ContextCompat.registerReceiver(this, OculusServiceReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// Folder that packageLogFiles reads the logs from and writes the zip into; removeZipFile
		// deletes the zip from the same place.
		mZipFilePath = ApplicationContextProvider.getContext().getFilesDir().getPath() + "/installer/logs";
	}

	/**
	 * Shows the upload details form in a dialog rather than in the activity layout. The Upload
	 * button's listener is set in onShow, after the dialog is built, so it replaces the default
	 * handling that would dismiss the dialog. This way invalid text leaves the form open, and the
	 * dialog is dismissed only after startUpload runs.
	 */
	private void showFileUploadEntryAlert() {
		mIsAlertDisplayed = true;
		mAlert = FILE_UPLOAD_ALERT;

		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialogView = layoutInflater.inflate(R.layout.file_upload_details, null);

		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("Enter Upload Details")
		.setPositiveButton("Upload", null) //Set to null. We override the onclick
		.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mIsAlertDisplayed = false;

			}
		})
		.setView(dialogView)
		.create();

		final EditText titleText = (EditText) dialogView.findViewById(R.id.log_upload_title_text);
		final EditText descText = (EditText) dialogView.findViewById(R.id.log_upload_desc_text);
		descText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		descText.setSingleLine(false);
		final EditText dateText = (EditText) dialogView.findViewById(R.id.log_upload_date_text);
		final Calendar myCalendar = Calendar.getInstance();

		final ImageView calendarImage = (ImageView) dialogView.findViewById(R.id.calendar_image);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				Button uploadButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				uploadButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						mIsAlertDisplayed = false;
						mUploadTitle = titleText.getText().toString();
						mUploadDesc = descText.getText().toString();
						if(validateText(mUploadTitle) && validateText(mUploadDesc)){
							startUpload();
							dialog.dismiss();
						}
						else{
							showErrorAlert(getResources().getString(R.string.fix_log_desc_title));
						}
					}
				});

			}
		});
		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				String myFormat = "MMM dd yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				mIssueDate = cal.getTime();
				dateText.setText(sdf.format(mIssueDate));

			}

		};
		calendarImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The picker opens on the date at which this dialog was built, not on the date
				// picked last.
				new DatePickerDialog(FileUploadActivity.this, date, myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH)).show();

			}});
		dialog.show();
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {

		super.onStop();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shown flag, alert type and message that onCreate reads back through the same
		// keys.
		outState.putBoolean(ALERT_DISPLAY_STATUS, mIsAlertDisplayed);
		outState.putInt(ALERT_MESSAGE_VALUE, mAlert);
		outState.putString(ALERT_UPLOAD_PROGRESS_STATUS_TEXT, mAlertMessage);	

	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches both registrations in onCreate.
		unregisterReceiver(finishReceiver);
		unregisterReceiver(OculusServiceReceiver);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only one of Back or Skip is added, depending on where the screen was opened from; Upload
		// is always added.
		if(!launchedFromSummary)
			menu.add(Menu.NONE, BACK, BACK, R.string.back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		else
			menu.add(Menu.NONE, SKIP, SKIP, R.string.skip).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(Menu.NONE, LOG_UPLOAD, LOG_UPLOAD, "Upload").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case BACK:
			finish();
			break;
		case LOG_UPLOAD:
			// Reads the current field values into the fields that startUpload and getFileUploadUrl
			// use. An empty installer ID is reported first; otherwise title and description must
			// pass validateText before the upload starts.
			mInstallerId = installerIdText.getText().toString();
			mUploadTitle = titleText.getText().toString();
			mUploadDesc = descText.getText().toString();
			mLog.info("mInstallerId: "+ mInstallerId + " mUploadTitle: "+ mUploadTitle +" mUploadDesc: " +mUploadDesc);
			if(mInstallerId.isEmpty()) showErrorAlert(getResources().getString(R.string.enter_installer_id));
			else if(validateText(titleText.getText().toString()) && validateText(mUploadDesc)){
				startUpload();
			}
			else{
				showErrorAlert(getResources().getString(R.string.fix_log_desc_title));
			}
			break;
		case SKIP:
			if(launchedFromSummary)	{
				//Show signature page
				showGetSignature();
			}
			else
				finish();
			break;
		}
		// Each handled item also falls through to the superclass handler, whose return value is
		// passed back.
		return super.onOptionsItemSelected(item); 
	}
	/**
	 * Does nothing when no zip name is set; otherwise it deletes the zip, logs whether the delete
	 * succeeded, and clears the name and issue date for the next attempt.
	 */
	void removeZipFile(){
		boolean status = false;

		if(!mZipFilename.isEmpty()){
			File f = new File(mZipFilePath+"/"+mZipFilename);
			status = f.delete();
			mLog.info(String.format("Remove file %s status %s", mZipFilename, Boolean.toString(status)));
			mZipFilename = "";
			mIssueDate = null;
		}
	}

	void startUpload(){

		// Both timestamps are formatted in UTC as yyyyMMdd-HHmmss. For ID AB12 and an issue date
		// at 09:30:00 UTC, the zip is named AB12_<yyyyMMdd>-093000.zip. If no date was picked, the
		// current time is used for the name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date curDate = new Date();
		String dateString = formatter.format(curDate);
		if(mIssueDate == null) mIssueDate = curDate;
		mZipFilename = installerIdText.getText().toString()+"_"+
				formatter.format(mIssueDate)+".zip";
		// The progress dialog stays up until showUploadStatusAlert hides it after the final result
		// or an error.
		DialogHelper.showProgressDialog(this, getResources().getString(R.string.log_upload_progress));
		// The upload starts, with the account lookup, only if a zip was built. On failure
		// packageLogFiles has already shown an alert.
		if(packageLogFiles(mZipFilePath , mZipFilename))
			getAccountTid();
	}
	void uploadLogToUrl(String url){
		DelegateFileServiceAPI.getInstance(RETURN_ACTION).uploadFileToUrl(mZipFilename, mZipFilePath, url);
	}
	void getAccountTid(){
		// The account name is needed to look up the person info. The answer arrives as
		// GET_USER_INFO in OculusServiceReceiver, not as a return value.
		String userName = FMAccountManager.getActiveAccount().name;
		if(userName != null){
			DelegatePersonAPI.getInstance(RETURN_ACTION).getPersonInfo(userName);

		}
		else{
			showUploadStatusAlert("File Upload fialed: User info not avaialble");
		}
	}
	/**
	 * Zips every file in dirPath whose name starts with "installer.log" into dirPath/zipFilename.
	 * It returns false after showing a status alert when the folder can't be listed, no log file
	 * is found, the zip name is empty, or any stream step throws.
	 */
	boolean packageLogFiles(String dirPath, String zipFilename){
		File dir1 = new File( dirPath);

		String[] logfiles = dir1.list( new FilenameFilter() {
			@Override
			public boolean accept( final File dir,
					final String name ) {
				return name.startsWith( "installer.log" );
			}
		} );
		//Check if any files to zip
		if(logfiles != null && (logfiles.length >0) && !zipFilename.isEmpty()){

			try {
				BufferedInputStream origin = null;
				FileOutputStream dest = new 
						FileOutputStream(dirPath+"/"+zipFilename);
				ZipOutputStream out = new ZipOutputStream(new 
						BufferedOutputStream(dest));

				byte data[] = new byte[ZIP_BUFFER];

				for(int i = 0; i < logfiles.length; i++) {
					FileInputStream fi = new 
							FileInputStream(dirPath+"/"+logfiles[i]);
					origin = new BufferedInputStream(fi, ZIP_BUFFER);

					// list returns bare names, so lastIndexOf("/") is -1 and the substring starts
					// at 0. For "installer.log.1" the entry is also named "installer.log.1", with
					// no folder in the zip.
					ZipEntry entry = new ZipEntry(logfiles[i].substring(logfiles[i].lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;
					// Copies each log in chunks of up to ZIP_BUFFER bytes; read returns -1 at the
					// end of the file.
					while ((count = origin.read(data, 0, 
							ZIP_BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();
				}
				// Closing the zip stream writes the zip's closing data and flushes the buffered
				// file stream, so the size logged next is the final one.
				out.close();
				mLog.info(String.format("Created Zip file %s with %d log files size %d Bytes", 
						zipFilename,logfiles.length,new File(dirPath+"/"+zipFilename).length()));
			} catch(Exception e) {
				showUploadStatusAlert(String.format("Error creating zip file %s %s ", 
						zipFilename, e.getMessage()));
				return false; 
			}
		} else{
			showUploadStatusAlert("Error creating zip file - possibly no files to zip");
			return false;
		}
		return true;

	}
	/**
	 * Asks the file service to create a file record of type "INSTALLER_LOG" marked "TEMPORARY",
	 * with the upload title, description and zip name; the upload URL comes back as CREATE_FILE in
	 * OculusServiceReceiver.
	 */
	void getFileUploadUrl(String accountTId){
		mLog.info(String.format("accountTid: %s, fileName %s, name %s %s", 
				accountTId, mZipFilename, mUploadTitle, mUploadDesc ));
		DelegateFileServiceAPI.getInstance(RETURN_ACTION).createFile(accountTId, "INSTALLER_LOG", mUploadTitle, 
				mUploadDesc, "TEMPORARY", mZipFilename);
	}
	public void showUploadStatusAlert(String msg){
		// From the summary screen, OK always leads to the signature page, whether the upload
		// worked or not. Otherwise only a message containing "Upload Complete" finishes the
		// screen, and any other message sets UPDATE_FAIL.
		if(launchedFromSummary) uploadStatus = UPDATE_LOAD_SIGNATURE;
		else{
			if(msg.contains("Upload Complete")) uploadStatus = UPDATE_DO_FINISH;
			else uploadStatus = UPDATE_FAIL;
		}
		if(msg.contains("Upload Complete")) mLog.info(msg);
		else mLog.error(msg);
		
		// The zip is removed after every result, success or error, so each attempt builds a new
		// one.
		removeZipFile();
		DialogHelper.hideProgressDialog();
		// The message is shown twice: briefly as a toast and then in the alert whose OK runs the
		// uploadStatus action.
		if(msg != null && !msg.isEmpty()){
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			showErrorAlert(msg);
		}
	}

	/**
	 * Closes the activity when the ACTION_FINISH broadcast registered in onCreate arrives.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_FINISH)) {
				FileUploadActivity.this.finish();
			}
		}
	};


	/**
	 * Back is ignored, so this screen closes only through the menu, the alert's OK action or the
	 * finish broadcast.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
		return  ;
	}
	BroadcastReceiver OculusServiceReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// METHOD_EXTRA tells which delegate call this result answers; ERROR_KEY is null when
			// that call reported no error.
			int method = intent.getExtras().getInt("METHOD_EXTRA");
			String error = intent.getExtras().getString("ERROR_KEY", null);
			mLog.info(String.format("OculusServicesReceiver::error %s method %d", error,method));
			switch (method){
			case DelegatePersonAPI.BackgroundMethods.GET_USER_INFO: // account info with the account TId
				try{
					String jsonStr = intent.getExtras().getString("AUTHENTICATE_RESULT");
					String accountTId = "";
					// Only with no error and a non-null result is the JSON parsed; getString
					// throws when "accountTId" is missing, and the catch below then reports it as
					// a system error.
					if(error == null){
						if(jsonStr != null){
							JSONObject pJson = new JSONObject(jsonStr);
							accountTId = pJson.getString("accountTId");
							if(accountTId != null){
								getFileUploadUrl(accountTId);
							}
						}
					}
					if(error != null && error.equals("TIMEOUT_ERROR")){
						showUploadStatusAlert(getString(R.string.SERVER_NOT_REACHABLE_INSTALL));
					}	
					// The system-error alert also shows when the JSON text is empty or accountTId
					// is still empty, which includes every error case where nothing was parsed.
					if((error != null && error.equals("SYSTEM_ERROR")) ||   ((jsonStr != null) && jsonStr.isEmpty()) || ((accountTId != null) && accountTId.isEmpty())){
						showUploadStatusAlert("System error: Failed to get Account TId");
					}
				} catch (Exception e){
					showUploadStatusAlert("System Error : "+e.getMessage());
				}
				break;
			case DelegateFileServiceAPI.BackgroundMethods.UPLOAD_FILE: // file upload result

				try{
					String uploadResult = intent.getExtras().getString("UPLOAD_RESULT");
					// "OK" counts as success; its message contains "Upload Complete", so
					// showUploadStatusAlert treats it as done. Any other result text is shown as
					// the failure reason.
					if(uploadResult != null){
						if(uploadResult.equals("OK")){
							showUploadStatusAlert("File Upload Complete - "+mZipFilename);
						}
						else{
							showUploadStatusAlert("File Upload Failed. Error: "+uploadResult);
						}

					} else {
						if(error != null){
							if (error.equals("TIMEOUT_ERROR")){
								showUploadStatusAlert(getString(R.string.SERVER_NOT_REACHABLE_INSTALL));
							} else{
								showUploadStatusAlert("Upload Failed: "+error);
							}
						}
						else
							showUploadStatusAlert("Upload Failed");
					}
				} catch(Exception e){
					showUploadStatusAlert("System Error : "+e.getMessage());
				}
				break;
			case DelegateFileServiceAPI.BackgroundMethods.CREATE_FILE: // upload URL
				try {
					// The FILE_UPLOAD_URL extra is used directly as the upload URL; the upload's
					// result returns as UPLOAD_FILE.
					String jsonStr = intent.getExtras().getString("FILE_UPLOAD_URL");
					if(jsonStr != null && !jsonStr.isEmpty()){
						uploadLogToUrl(jsonStr);
					}
					if(error != null && error.equals("TIMEOUT_ERROR")){
						showUploadStatusAlert(getString(R.string.SERVER_NOT_REACHABLE_INSTALL));
					}
					// A missing or empty URL is reported even when no error key was sent.
					if((error != null && error.equals("SYSTEM_ERROR")) || jsonStr == null || jsonStr.isEmpty()){
						showUploadStatusAlert("System error: Failed to get upload URL");
					}
				} catch(Exception e) {
					showUploadStatusAlert("System Error : "+e.getMessage());
				}
				break;

			}

		}
	};

}
