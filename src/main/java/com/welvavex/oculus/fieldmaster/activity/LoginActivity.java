/*
 * Runs the sign-in screen: it collects a username and password, hands them to SSOActivity through
 * an activity-result launcher, and routes the outcome either straight to PostLoginActivity or
 * through a broadcast receiver that sorts success, unreachable server and refused credentials.
 * Every method shares one preference store and one editor, which hold the chosen stack, host name
 * and region, the logged-in flag and the driver and person details read from replies. A status
 * string (PASS, INCORRECT_CREDENTIAL, NO_DATA_CONNECTION, ACCOUNT_LOCKOUT or UNKNOWN) is set along
 * the way and sent to PostLoginActivity as the LoginAPIStatus extra. Repeated network failures are
 * counted so that a later failure can offer a Continue button that moves on without a confirmed
 * sign-in. Receivers are live only between onStart and onStop, and the result launcher is
 * registered in onCreate.
 */
package com.welvavex.oculus.fieldmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.common.FMAccountManager;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.SSOActivity;
import com.welvavex.oculus.core.mobile.person.DelegatePersonAPI;
import com.welvavex.oculus.core.mobile.vehicle.DelegateVehicleAPI;
import com.welvavex.oculus.fieldmaster.BackgroundService;
import com.welvavex.oculus.fieldmaster.R;
import com.welvavex.oculus.fieldmaster.common.DialogHelper;
import com.welvavex.oculus.fieldmaster.common.ExceptionUtil;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONObject;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
import static android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

public class LoginActivity extends AppCompatActivity {
    private View mProgressFormView;
    /**
     * mUsername is set from the username extra in onCreate or from the field when the sign-in
     * button is pressed, and loginSuccess forwards it as the username extra.
     */
    String mUsername, mPassword;
    EditText mUsernameView, mPasswordView;
    ImageView logo;
    Button submit;
    boolean passwordVisible = false;
    TextView region_text, change_regionview, reset_passwordview;
    ImageView passwordToggleImage;
    public final static String EXTRA_USERNAME = "com.welvavex.USERNAME";
    static String USER_NAME_KEY = "USER_NAME_KEY";
    public static String mFirstName, mLastName;
    public final static String INCORRECT_CREDENTIAL="Incorrect Credential";
    public final static String NO_DATA_CONNECTION="No Data Connection";
    public final static String ACCOUNT_LOCKOUT="Account Lockout";
    public final static String PASS="PASS";
    public final static String IS_LOGGED_IN="isLoggedIn";
    private static final String RETURN_ACTION = "com.welvavex.authentication.ActionResult";
    public static final String ACTIVE_NETWORK_CONNECTION_RETURN_ACTION = "activenetworkconnection";
    View mRegionLayout;
    /**
     * Counts how many times a failure dialog has been acknowledged; more than 2 (that is, from the
     * fourth failure on) allows the Continue dialog once the hold-off has also passed. doPostLogin
     * resets it to 0.
     */
    private int loginRetryCnt = 0;
    /**
     * Stamped only when the first failure dialog is acknowledged (count still 0), so the hold-off
     * is measured from the first failure, not the latest one; 0 means no failure yet.
     */
    private long lastLoginRetryTime = 0;
    /**
     * Hold-off in milliseconds: 20000 ms is 20 seconds that must pass after the first acknowledged
     * failure before Continue is offered.
     */
    public final static long LOGIN_RETRY_HOLDOFF_TIME = 20000;
    static String DRIVER_NAME_KEY = "DRIVER_NAME_KEY";
    /**
     * Keys here are the same STACK values written by the region choice (PROD_STACK, QA_STACK,
     * STG_STACK, EUGM_PROD_STACK).
     */
    HashMap<String,String> oculusGMUrlMap = new HashMap<>();
    String GM_NA_PROD_URL = "https://www.fleet.example";
    String GM_NA_RELEASE_URL = "https://staging.fleet.example";
    String GM_EU_PROD_URL = "https://eugm.fleet.example";
    String GM_VG4_URL = "http://203.0.113.92";
    public final static String QA_STR="qa";
    public final static String STAGING_STR="Staging";
    public final static String NA_PROD_STR= "Americas";
    public final static String EU_PROD_STR = "Europe, Middle East, Australia, Asia Pacific";
    public final static String NOSTATUS = "UNKNOWN";
    Logger mLog = Logger.getLogger(String.valueOf(LoginActivity.class));
    /**
     * One preference wrapper and one editor are shared by every method and callback in this class,
     * so all writes go through the same editor; commit() writes synchronously while apply() writes
     * in the background.
     */
    SharedPreferences pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
    SharedPreferences.Editor editor = pref.edit();
    /**
     * Both filters pair with the receivers registered in onStart.
     */
    IntentFilter mIntentFilter = new IntentFilter(RETURN_ACTION);
    IntentFilter activeNetworkConnectionIntentFilter = new IntentFilter(ACTIVE_NETWORK_CONNECTION_RETURN_ACTION);
    /**
     * Counts taps on the logo; the seventh tap opens the region dialog with the QA and Staging
     * choices and resets the count.
     */
    int logoImageClick = 0;
    AlertDialog regionDialog = null;
    AlertDialog logLevelDialog = null;
    /**
     * Stays UNKNOWN until a result path sets it; its value at hand-off is what PostLoginActivity
     * receives.
     */
    String loginAPIStatus = NOSTATUS;
    /**
     * Entry order matters: showRegionAlertDialog maps the stored region to index 0 or 1 of
     * whichever list is shown.
     */
    final CharSequence[] qa_regions = {QA_STR,STAGING_STR};
    final CharSequence[] regions = {NA_PROD_STR, EU_PROD_STR};
    ActivityResultLauncher<Intent> ssoActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation of the screen, before any sign-in starts.
        editor.putBoolean("isTIDv4FreshLoginStatus", true);
        editor.apply();
        // Phones are held in portrait (either way up, following the sensor); tablets keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_login);
        // The background service is started before any views are bound, on every creation of this
        // screen.
        startStepService();
        logo = (ImageView) findViewById(R.id.iv_welvavex_app_logo);
        // Must run before the username extras below, since it binds mUsernameView and pre-fills it
        // from the stored userName; the extras then overwrite that text.
        initializeUIComponents();
        loadOculusGMUrlMap();
        if(getIntent().getStringExtra("loginCancelledUser") != null) {
            mUsernameView.setText(getIntent().getStringExtra("loginCancelledUser"));
        }

        // Registration has to happen in onCreate, before the activity reaches STARTED, which the
        // activity-result API requires; proceedLogin relies on this launcher being set.
        ssoActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.
                        StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // RESULT_OK goes through loginSuccess, which passes the username and marks
                        // the account active, unlike the broadcast SUCCESS path, which uses
                        // doPostLogin.
                        if(result.getResultCode() == Activity.RESULT_OK) {
                            DialogHelper.hideProgressDialog();
                            loginAPIStatus = PASS;
                            editor.putBoolean(IS_LOGGED_IN, true);
                            editor.apply();

                            loginSuccess();
                        } else if (result.getData() != null) {
                            // A refused sign-in comes back as SSOActivity's method 61 reply.
                            mBroadReceiver.onReceive(LoginActivity.this, result.getData());
                        }
                    }
                });

        // When a username is handed in, the form is skipped: the field is locked and loginSuccess
        // starts PostLoginActivity and finishes this screen during onCreate, with loginAPIStatus
        // still UNKNOWN.
        mUsername = getIntent().getStringExtra(EXTRA_USERNAME);
        if(mUsername != null){
            mUsernameView.setText(mUsername);
            mUsernameView.setFocusable(false);
            loginSuccess();
        }
    }

    /**
     * Sends the username and current status to PostLoginActivity, marks that username active in
     * the account manager, then closes this screen so back does not return to it.
     */
    private void loginSuccess() {
        Intent mainActivityIntent = new Intent(LoginActivity.this,
                PostLoginActivity.class);
        mainActivityIntent.putExtra("username",mUsername);
        mainActivityIntent.putExtra("LoginAPIStatus",loginAPIStatus);
        FMAccountManager.updateAccountAsActive(mUsername);
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * Serializes the stack-to-URL map to JSON with Gson and stores it under OCULUS_GM_URL_MAP_KEY
     * with a synchronous commit; it is rewritten on every onCreate. The QA_STACK entry takes
     * GM_VG4_URL.
     */
    private void loadOculusGMUrlMap() {
        Gson gson = new GsonBuilder().create();
        oculusGMUrlMap.put("PROD_STACK",GM_NA_PROD_URL);
        oculusGMUrlMap.put("QA_STACK",GM_VG4_URL);
        oculusGMUrlMap.put("STG_STACK",GM_NA_RELEASE_URL);
        oculusGMUrlMap.put("EUGM_PROD_STACK",GM_EU_PROD_URL);
        editor.putString("OCULUS_GM_URL_MAP_KEY", gson.toJson(oculusGMUrlMap));
        editor.commit();
    }

    private void startStepService() {
        BackgroundService.startService(this);
        return;
    }

    /**
     * Lets the user pick the root log4j level; the radio selection takes effect at once through
     * the item listener, and the OK button only closes the dialog. Reached after the region
     * dialog's OK.
     */
    private void showLogLevelDialog()
    {
        Resources res = getResources();
        final CharSequence[] items = { "DEBUG", "INFO", "ERROR" };
        Level level = Level.DEBUG;

        int checkedItem = 0;

        // Preselects the current root level: INFO is index 1, ERROR index 2, and any other level
        // (including DEBUG or none) falls back to index 0.
        if (Logger.getRootLogger().getLevel() == Level.INFO)
            checkedItem = 1;
        else if (Logger.getRootLogger().getLevel() == Level.ERROR)
            checkedItem= 2;
        else
            checkedItem = 0;


        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WelvavexDialog));
        builder.setTitle(res.getText(R.string.choose_log_level));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Logger.getRootLogger().setLevel(Level.DEBUG);
                        break;

                    case 1:
                        Logger.getRootLogger().setLevel(Level.INFO);
                        break;

                    case 2:
                        Logger.getRootLogger().setLevel(Level.ERROR);
                        break;
                }
            }
        });
        logLevelDialog = builder.create();
        logLevelDialog.show();
    }

    /**
     * Shows a single-choice region dialog over either the production list or the QA list; OK
     * writes STACK, HOSTNAME and REGION for the chosen entry, updates the region label, and then
     * opens the log-level dialog.
     */
    private void showRegionAlertDialog( CharSequence[]  items ){
        Resources res = getResources();

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WelvavexDialog));
        builder.setTitle(res.getText(R.string.choose_region));
        builder.setCancelable(false);

        int checkedItem = 0;

        // The stored REGION picks the preselected row by position only, so the same index is used
        // whichever list is shown; for example a stored Staging region shown with the production
        // list preselects row 1, the second production entry.
        String stack = pref.getString("REGION",NA_PROD_STR);
        switch (stack)
        {
            case NA_PROD_STR:
            {
                checkedItem = 0;
                break;
            }
            case EU_PROD_STR:
            {
                checkedItem = 1;
                break;
            }
            case QA_STR:
            {
                checkedItem = 0;
                break;
            }
            case STAGING_STR:
            {
                checkedItem = 1;
                break;
            }
            // An unknown stored region is reset to the Americas production values at once, before
            // the dialog opens, and -1 leaves no row preselected.
            default:
            {
                editor.putString("STACK","PROD_STACK");
                editor.putString("HOSTNAME","https://www.fleet.example");
                editor.putString("REGION",NA_PROD_STR);
                editor.commit();
                region_text.setText( getString(R.string.region) + ": "+ NA_PROD_STR);
                checkedItem = -1;
            }
        }


        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is read from the list's checked position when OK is pressed, since
                // the item listener below records nothing.
                ListView lw = ((AlertDialog)dialog).getListView();
                Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                // Each branch compares the row text against the four region names and writes the
                // matching stack, host and region as one committed set.
                if(checkedItem.equals(QA_STR)){
                    editor.putString("STACK","QA_STACK");
                    editor.putString("HOSTNAME","https://gq1.fleet.example");
                    editor.putString("REGION",checkedItem.toString());
                    editor.commit();
                    region_text.setText(getString(R.string.region) + ": "+checkedItem.toString());
                } else if(checkedItem.equals(STAGING_STR)){
                    editor.putString("STACK","STG_STACK");
                    editor.putString("HOSTNAME","https://staging.fleet.example");
                    editor.putString("REGION",checkedItem.toString());
                    editor.commit();
                    region_text.setText(getString(R.string.region) + ": "+checkedItem.toString());
                } else if(checkedItem.equals(NA_PROD_STR)){
                    editor.putString("STACK","PROD_STACK");
                    editor.putString("HOSTNAME","https://www.fleet.example");
                    editor.putString("REGION",checkedItem.toString());
                    editor.commit();
                    region_text.setText(getString(R.string.region) + ": "+checkedItem.toString());
                }else if(checkedItem.equals(EU_PROD_STR)){
                    editor.putString("STACK","EUGM_PROD_STACK");
                    editor.putString("HOSTNAME","https://eugm.fleet.example");
                    editor.putString("REGION",checkedItem.toString());
                    editor.commit();
                    region_text.setText(getString(R.string.region) + ": "+checkedItem.toString());
                }
                // Runs after every OK, so choosing a region is always followed by the log-level
                // choice.
                showLogLevelDialog();
            }
        });

        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

            }
        });
        regionDialog = builder.create();
        regionDialog.show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app; they are
        // registered here and removed in onStop, so replies that arrive while the screen is
        // stopped are not handled here.
        ContextCompat.registerReceiver(this, mBroadReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mActiveNetworkConnectionReceiver, activeNetworkConnectionIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must mirror onStart exactly; unregistering a receiver that was not registered throws.
        unregisterReceiver(mBroadReceiver);
        unregisterReceiver(mActiveNetworkConnectionReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /*
     * Receiver that gets called when eids v4 gives response
     */
    BroadcastReceiver mBroadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The METHOD_EXTRA code tells which background call this reply belongs to; the same
            // receiver also gets the data of a non-OK SSO result from the launcher callback.
            final int nAction = intent.getExtras().getInt("METHOD_EXTRA"); // action
            Intent returnedIntent = null;
            switch (nAction) {
                case 61: { // authentication result

                    String strResponse =  intent.getExtras().getString("AUTHENTICATE_RESULT");
                    String userNameLog =  intent.getExtras().getString("USERNAME");
                    mLog.info("*****Login status: "+strResponse);
                    // A non-null ERROR_KEY takes precedence over AUTHENTICATE_RESULT and routes to
                    // the else branch below.
                    String errorString =  intent.getExtras().getString("ERROR_KEY",null);
                    mLog.info("errorString - "+errorString);
                    if(errorString==null){
                        if (strResponse.equals("SUCCESS")) {
                            mLog.info("Login success");
                            // On success the stored login response JSON is read for
                            // oauth2.userInfo firstname and lastname, saved as one "first last"
                            // driver name; any parse failure is caught and sign-in continues
                            // regardless.
                            String logInResp = pref.getString("LOGIN_RESPONSE_STRING",null);
                            System.out.println("Login response from pref present: "+(logInResp != null));
                            try {
                                JSONObject jb = new JSONObject(logInResp);
                                JSONObject jb2 = jb.getJSONObject("oauth2");
                                JSONObject driverNameObj = jb2.getJSONObject("userInfo");
                                String fullDriverName = driverNameObj.getString("firstname")+" "+driverNameObj.getString("lastname");
                                editor.putString(DRIVER_NAME_KEY, fullDriverName);
                                editor.putString(USER_NAME_KEY,userNameLog);
                                editor.commit();
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            // The logged-in flag is committed before doPostLogin so
                            // PostLoginActivity can read it as soon as it starts.
                            loginAPIStatus = PASS;
                            editor.putBoolean(IS_LOGGED_IN, true);
                            editor.commit();
                            showProgress(false);
                            doPostLogin();

                        }
                        else if (strResponse.equals("SERVER_NOT_REACHABLE")) {
                            showProgress(false);
                            mLog.error("Server Not Reachable");
                            loginAPIStatus = NO_DATA_CONNECTION;
                            // Offers Continue only when more than 2 failure dialogs have been
                            // acknowledged and over 20 s have passed since the first; e.g. first
                            // acknowledged at time 0, count now 3, failure at 25 s gives the
                            // Continue dialog, at 15 s the plain one.
                            if ((loginRetryCnt > 2) && ((System.currentTimeMillis() - lastLoginRetryTime) > LOGIN_RETRY_HOLDOFF_TIME))
                                showLoginFailedContinueDialog(getString(R.string.SERVER_NOT_REACHABLE_INSTALL_CONT));
                            else
                                showLoginFailedDialog(getString(R.string.SERVER_NOT_REACHABLE_INSTALL));


                        } else {
                            // Any other result text counts as refused credentials and names the
                            // user in the dialog.
                            showProgress(false);
                            mLog.error("Login Failed for user: " +userNameLog);
                            loginAPIStatus = INCORRECT_CREDENTIAL;
                            showLoginFailedDialog("Login Failed for user: " + userNameLog);
                        }
                    }
                    else // errorString != null
                    {   showProgress(false);
                        // The error key's text decides between a network failure, handled with the
                        // same retry rule as above, and any other error, which is recorded as a
                        // lockout and shown as-is.
                        if(errorString.equals("SERVER_NOT_REACHABLE"))
                        {
                            loginAPIStatus = NO_DATA_CONNECTION;
                            if ((loginRetryCnt > 2) && ((System.currentTimeMillis() - lastLoginRetryTime) > LOGIN_RETRY_HOLDOFF_TIME)) {
                                String message = getString(R.string.SERVER_NOT_REACHABLE_INSTALL_CONT);


                                showLoginFailedContinueDialog(message);
                            }
                            else
                                showLoginFailedDialog(getString(R.string.SERVER_NOT_REACHABLE_INSTALL));

                        }
                        else {
                            loginAPIStatus = ACCOUNT_LOCKOUT;
                            showLoginFailedDialog(errorString);
                        }
                    }

                    break;
                }
                // Vehicle creation replies are only logged; the status is read but nothing else
                // changes on this screen.
                case DelegateVehicleAPI.BackgroundMethods.CREATE_VEHICLE: // vehicle creation result
                {
                    try {
                        String errorString =  intent.getExtras().getString("ERROR_KEY",null);
                        if(errorString==null) {
                            String vehicleTID = intent.getStringExtra("VEHICLE_CREATION_STATUS");
                            mLog.info("FMLH created vehicle tid in mainactivity: " + vehicleTID);
                            break;
                        }
                        else
                        {
                            mLog.info("FMLH error occured in creating vehicle");
                            break;
                        }

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                // Stores person and account ids plus a display name formed as "GIVEN,SURNAME" in
                // upper case, keeps the raw names in the static fields, then finishes and opens
                // PostLoginActivity without extras. Any missing key or bad JSON shows the generic
                // error and hides the progress view.
                case DelegatePersonAPI.BackgroundMethods.GET_USER_INFO: // user info result
                {
                    mLog.info("Login activity get user info broadcast ");
                    String strResponse =  intent.getExtras().getString("AUTHENTICATE_RESULT");
                    mLog.info("Login activity get user info broadcast response:"+strResponse);
                    JSONObject jb = null;
                    try {
                        jb = new JSONObject(strResponse);

                        editor.putString("personTId", jb.getString("tId"));
                        editor.putString("accountTId", jb.getString("accountTId"));
                        editor.putString("displayName",jb.getString("givenNames").toUpperCase()+","+jb.getString("surname").toUpperCase());
                        editor.commit();
                        mFirstName = jb.getString("givenNames");
                        mLastName = jb.getString("surname");
                        showProgress(false);
                        returnedIntent = new Intent(LoginActivity.this,
                                PostLoginActivity.class);
                        finish();
                        startActivity(returnedIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                        ExceptionUtil.showErrorAlert(LoginActivity.this, getString(R.string.GENERIC_ERROR));
                        showProgress(false);
                    }
                    break;
                }
                default: {
                }
            }
        }
    };
    /**
     * A missing ACTIVE_NETWORK_KEY defaults to false, so such a broadcast is treated as no
     * connection and shows the network error.
     */
    private BroadcastReceiver mActiveNetworkConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                boolean isNetworkConnectionAvailable = intent.getBooleanExtra("ACTIVE_NETWORK_KEY", false);
                if (!isNetworkConnectionAvailable) {
                    showProgress(false);
                    mLog.info("FMLH Active network connection not available");
                    ExceptionUtil.showErrorAlert(LoginActivity.this, getString(R.string.NO_NETWORK_CONNECTION));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the spinner whenever the screen returns to the foreground, e.g. after SSOActivity
        // closes.
        showProgress(false);
    }
    /**
     * Binds the form, wires its listeners, and normalizes the stored stack, host and region,
     * defaulting to the Europe stack when no stack is stored, then commits once.
     */
    private void initializeUIComponents() {
        mUsernameView = (EditText) findViewById(R.id.username);
        mPasswordView = (EditText) findViewById(R.id.password);

        submit = (Button) findViewById(R.id.sign_in_button);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; whitespace alone passes this check.
                if (TextUtils.isEmpty(mUsernameView.getText().toString())
                        || TextUtils.isEmpty(mPasswordView.getText().toString())) {

                    ExceptionUtil.showErrorAlert(LoginActivity.this, getString(R.string.ENTER_ALL_FIELDS));

                } else {
                    mUsername = mUsernameView.getText().toString();
                    mPassword = mPasswordView.getText().toString();
                    onSubmitClicked(mUsername, mPassword);
                }
            }
        });
        // Pre-fills the username from the stored userName when present.
        if(pref.getString("userName",null)!=null)
        {
            mUsernameView.setText(pref.getString("userName",""));
        }
        mProgressFormView = findViewById(R.id.login_status);

        region_text = (TextView) findViewById(R.id.region_text);
        change_regionview = (TextView) findViewById(R.id.change_regionview);
        reset_passwordview = (TextView) findViewById(R.id.reset_passwordview);
        change_regionview.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegionLayout = findViewById(R.id.change_region_layout);

        mRegionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionAlertDialog(regions);
            }
        });

        CheckBox showPasswordCheckbox = findViewById(R.id.showPasswordCheckbox);
        showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Toggles between visible and masked password input; the cursor is moved back to
                // the end because changing the input type can reset the selection.
                if(checked) {
                    mPasswordView.setInputType(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPasswordView.setInputType(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD);
                }
                mPasswordView.setSelection(mPasswordView.getText().length());
            }
        });

        reset_passwordview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        // A recognised stack rewrites its matching host and region together so the three stay
        // consistent; an unrecognised stack writes nothing and leaves the label as the layout set
        // it.
        String props = pref.getString("STACK",null);
        if(props!=null)
        {
            if(props.equals("QA_STACK"))
            {
                editor.putString("STACK","QA_STACK");
                editor.putString("HOSTNAME","https://gq1.fleet.example");
                editor.putString("REGION",QA_STR);
                region_text.setText(getString(R.string.region) + ": "+QA_STR);
            }
            else if(props.equals("STG_STACK"))
            {
                editor.putString("STACK","STG_STACK");
                editor.putString("HOSTNAME","https://staging.fleet.example");
                editor.putString("REGION",STAGING_STR);
                region_text.setText(getString(R.string.region) + ": "+ STAGING_STR);
            }
            else if(props.equals("PROD_STACK"))
            {
                editor.putString("STACK","PROD_STACK");
                editor.putString("HOSTNAME","https://www.fleet.example");
                editor.putString("REGION",NA_PROD_STR);
                region_text.setText( getString(R.string.region) + ": "+ NA_PROD_STR);
            }
            else if(props.equals("EUGM_PROD_STACK"))
            {
                editor.putString("STACK","EUGM_PROD_STACK");
                editor.putString("HOSTNAME","https://eugm.fleet.example");
                editor.putString("REGION",EU_PROD_STR);
                region_text.setText(getString(R.string.region) + ": "+ EU_PROD_STR);
            }

        }else {
            editor.putString("STACK","EUGM_PROD_STACK");
            editor.putString("HOSTNAME","https://eugm.fleet.example");
            editor.putString("REGION",EU_PROD_STR);
            region_text.setText(getString(R.string.region) + ": "+ EU_PROD_STR);
        }
        editor.commit();
        // The seventh tap opens the QA/Staging list; the count then starts again from zero.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoImageClick++;
                if(logoImageClick == 7) {
                    showRegionAlertDialog(qa_regions);
                    logoImageClick = 0;
                }
            }
        });

    }

    /**
     * Shows the progress view and starts SSOActivity with the credentials as email_id and password
     * extras; the outcome arrives in the launcher callback registered in onCreate.
     */
    private void proceedLogin(String username, String password) {
        showProgress(true);
        Intent ssoActivityIntent = new Intent(LoginActivity.this, SSOActivity.class);
        ssoActivityIntent.putExtra("email_id", username);
        ssoActivityIntent.putExtra("password", password);
        ssoActivityResultLauncher.launch(ssoActivityIntent);

    }

    /**
     * The logged-in flag is cleared and committed before any attempt, so only a later success sets
     * it true again.
     */
    private void onSubmitClicked(String mUsername, String mPassword) {
        mLog.info("Username:" + mUsernameView.getText().toString().trim());
        editor.putBoolean(IS_LOGGED_IN, false);
        editor.commit();
        // Without a connection no request is made; the failure goes through the same retry rule as
        // the server-not-reachable replies.
        if(ServiceHelper.isInternetConnectionAvailable()) {

            proceedLogin(mUsername, mPassword);


        }
        else{
            loginAPIStatus = NO_DATA_CONNECTION;
            if ((loginRetryCnt > 2) && ((System.currentTimeMillis() - lastLoginRetryTime) > LOGIN_RETRY_HOLDOFF_TIME)) {
                String message = getString(R.string.NO_NETWORK_CONNECTION_CONT_INSTALL);
                showLoginFailedContinueDialog(message);
            }
            else
                showLoginFailedDialog(getString(R.string.NO_NETWORK_CONNECTION_INSTALL));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here with no further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acknowledging with OK counts as one retry; the first acknowledgement also stamps the time
     * the 20 s hold-off is measured from. The negative case has no button set here.
     */
    public void showLoginFailedDialog(String errorString) {
        DialogHelper.createAlertDialog(
                LoginActivity.this,
                "Alert",
                errorString).setPositiveButton("OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if (loginRetryCnt == 0)
                            lastLoginRetryTime = System.currentTimeMillis();

                        loginRetryCnt++;
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        }).show();
    }

    /**
     * Resets the retry counters, then hands the current status to PostLoginActivity and finishes
     * this screen; unlike loginSuccess it passes no username and does not mark the account active.
     */
    public void doPostLogin() {
        loginRetryCnt = 0;
        lastLoginRetryTime = 0;
        Intent mainActivityIntent = new Intent(LoginActivity.this,
                PostLoginActivity.class);
        mainActivityIntent.putExtra("LoginAPIStatus",loginAPIStatus);
        LoginActivity.this.finish();
        LoginActivity.this.startActivity(mainActivityIntent);

    }

    /**
     * Retry only adds to the count and leaves the stamped time, so every later failure offers
     * Continue again; Continue goes on to PostLoginActivity with the current failure status.
     */
    public void showLoginFailedContinueDialog(String errorString) {
        AlertDialog.Builder dialog = DialogHelper.createAlertDialog(
                LoginActivity.this,
                "Login Failed Alert",
                errorString);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        loginRetryCnt++;
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        doPostLogin();
                        break;
                }
            }
        };

        dialog.setPositiveButton("Retry", dialogClickListener);
        dialog.setNegativeButton("Continue", dialogClickListener);
        dialog.show();
    }

    /**
     * INVISIBLE rather than GONE, so the progress view keeps its space and the layout does not
     * shift when it toggles.
     */
    public void showProgress(boolean show) {
        if (show) {
            mProgressFormView.setVisibility(View.VISIBLE);
        } else {
            mProgressFormView.setVisibility(View.INVISIBLE);
        }
    }
}
