/*
 * Shows the settings screens, fills them from the logged-in user and saves every change the user
 * makes. The screens are a home list and sub-pages (notifications, banking, account deletion, web
 * content, password change and user details), all children of one ViewFlipper. onCreateView reads
 * the logged user through SGDriveContentHelper, fills the widgets and attaches listeners. Those
 * listeners write each edit back with UpdateLoggedUserParameter and, for account actions, call the
 * remote service from BaselineClientHolder asynchronously. Display switches the flipper child,
 * title, back button and root tab bar, and records in mLastScreen where back should go;
 * backPressAction first saves the four text fields and then follows that record. onDestroy asks
 * the sync adapter to push user data.
 */
package com.quatador.stardrive.Ui.Parameters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dordatix.telemetry.api.ITripController;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quatador.stardrive.Data.Model.BaselineDeleteUserRequest;
import com.quatador.stardrive.Data.Model.BaselineGetConsentSuccessResponse;
import com.quatador.stardrive.Data.Model.BaselineModifyPasswordRequest;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.BaselineUserStatusChampionshipRequest;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Response.BaselineFailureResponse;
import com.quatador.stardrive.Data.Response.BaselineSuccessResponse;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Telemetry.TelemetryService;
import com.quatador.stardrive.Tools.Const;
import com.quatador.stardrive.Tools.ISyncAdapterBroadcastReceiverListener;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Misc.BackButtonView;
import com.quatador.stardrive.Ui.Misc.ParameterButton;
import com.quatador.stardrive.Ui.Misc.ParameterSwitch;
import com.quatador.stardrive.Ui.Misc.ParameterSwitchDetail;
import com.quatador.stardrive.Ui.Onboarding.OnboardingBackgroundActivity;
import com.quatador.stardrive.Ui.Root.RootActivity;
import com.quatador.stardrive.Ui.SignIn.SigninActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity which manage the parameters ui
 * A ViewFlipper allow animated transition between each parameter's views
 */
public class ParameterActivity extends Fragment implements ISyncAdapterBroadcastReceiverListener, RootActivity.OnBackPressedListener
{
    /**
     * Child indexes used by Display: 0 home, 1 notifications, 2 banking, 3 delete account, 4 web
     * view, 5 password, 6 user details.
     */
    private ViewFlipper mViewFlipper;
    /**
     * Saved under "notifications" as 1 when on and 0 when off.
     */
    private ParameterSwitch mNotifications;
    /**
     * Its change listener stores and broadcasts only while no trip controller reports STARTED, and
     * onResume makes the inner switch unclickable during a trip.
     */
    private ParameterSwitch mAutoStart;
    private TextView mEmail;
    private TextView mLogin;
    private EditText mLastName;
    private EditText mFirstName;
    private EditText mZipCode;
    private EditText mCountry;
    private BackButtonView mBackButton;
    private TextView mTitle;
    private TextView mVersion;
    /**
     * Holds the HTML of the FAQ, confidentiality policy or challenge rules, whichever document was
     * loaded most recently.
     */
    private WebView mWebView;
    private ParameterButton mPreferenceNotification;
    private ParameterButton mPasswordChange;
    private ParameterButton mDeleteAccount;
    /**
     * Tapping this image opens the departement spinner's dropdown.
     */
    private ImageView departementIndicator;
    private ParameterButton mLogout;
    private ParameterButton mUserInfos;
    private ParameterButton mBankingInformation;
    private ParameterButton mFaq;
    private ParameterButton mConfidentialityPolicy;
    private ParameterButton mChallengeRules;
    /**
     * The three password fields are read only by mPasswordChangeButton, which validates them
     * before sending the change request.
     */
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    /**
     * Confirms deletion by calling the remote delete service; mDeleteAccountNo simply goes back.
     */
    private Button mDeleteAccountYes;
    private Button mDeleteAccountNo;
    private Button mPasswordChangeButton;
    /**
     * Each of the three spinners stores its displayed label string itself, and onCreateView
     * matches the stored string against the adapter to restore the selection.
     */
    private Spinner mInsurers;
    private Spinner mBanks;
    private Spinner departement;
    /**
     * Screen that the next back action shows: "HOME" while a sub-page is open, "" on the home
     * list, where back switches the root tab instead.
     */
    private String mLastScreen;
    /**
     * Opens the onboarding activity on top of this screen.
     */
    private ParameterButton onboarding;
    /**
     * Scrolled back to the top whenever the web view page is opened.
     */
    private ScrollView scrollView;
    /**
     * One-shot request shared across instances: when it is true and the fragment becomes visible,
     * setUserVisibleHint opens the notifications page and clears it.
     */
    public static boolean gotoChallenge = false;
    /**
     * Turning this switch off asks for confirmation and also resets points; turning it on saves at
     * once.
     */
    private ParameterSwitchDetail mChallengeParticipation;
    private TextView paramGeneral;

    /**
     * create and manage de view components
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return View Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Start time in nanoseconds; the elapsed time up to the end of this method is logged in
        // seconds.
        long debut = System.nanoTime();
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, because a fragment returns its view and the
        // framework attaches it.
        final View v = inflater.inflate(R.layout.parameters_main, container, false);

        // get XML elements
        mViewFlipper = (ViewFlipper) v.findViewById(R.id.parameter_viewFlipper);


        mPreferenceNotification = (ParameterButton) v.findViewById(R.id.parameter_preferenceNotifications);
        mDeleteAccount          = (ParameterButton) v.findViewById(R.id.parameter_deleteAccount);
        departementIndicator = (ImageView) v.findViewById(R.id.parameters_main_departementIndicator);
        mUserInfos 				= (ParameterButton) v.findViewById(R.id.parameter_userInfos);
        mBankingInformation		= (ParameterButton) v.findViewById(R.id.parameter_bankInformation);
        mFaq					= (ParameterButton) v.findViewById(R.id.parameter_faq);
        mConfidentialityPolicy  = (ParameterButton) v.findViewById(R.id.parameters_confidentialityPolicy);
        mChallengeRules         = (ParameterButton) v.findViewById(R.id.parameters_challengeRules);
        mLogout                 = (ParameterButton) v.findViewById(R.id.parameters_logout);
        mPasswordChange         = (ParameterButton) v.findViewById(R.id.parameter_changePassword);
        onboarding = (ParameterButton) v.findViewById(R.id.parameters_onboarding);
        scrollView = (ScrollView) v.findViewById(R.id.SCROLLER_ID);

        mNotifications          = (ParameterSwitch) v.findViewById(R.id.parameters_notification);
        mChallengeParticipation = (ParameterSwitchDetail) v.findViewById(R.id.parameters_challengeParticipation);
        mAutoStart              = (ParameterSwitch) v.findViewById(R.id.parameters_autoStart);
        mEmail                  = (TextView) v.findViewById(R.id.parameter_editEmail);
        mLogin                  = (TextView) v.findViewById(R.id.parameter_login);
        mTitle                  = (TextView) v.findViewById(R.id.parameter_title);
        mVersion                = (TextView) v.findViewById(R.id.parameters_version);
        paramGeneral = (TextView) v.findViewById(R.id.parameter_general);

        mWebView                = (WebView) v.findViewById(R.id.parameters_webview);

        mFirstName              = (EditText) v.findViewById(R.id.parameter_firstname);
        mLastName              = (EditText) v.findViewById(R.id.parameter_lastname);
        mZipCode              = (EditText) v.findViewById(R.id.parameter_zipcode);
        mCountry              = (EditText) v.findViewById(R.id.parameter_country);
        mNewPassword            = (EditText) v.findViewById(R.id.parameter_newpassword);
        mOldPassword            = (EditText) v.findViewById(R.id.parameter_oldpassword);
        mConfirmPassword        = (EditText) v.findViewById(R.id.parameter_confirmnewpassword);

        mBackButton             = (BackButtonView) v.findViewById(R.id.parameters_backButton);
        // Hidden on the home list; Display makes it visible on every sub-page and hides it again
        // for HOME.
        mBackButton.setVisibility(View.INVISIBLE);

        mDeleteAccountYes       = (Button) v.findViewById(R.id.parameters_deleteAccountYes);
        mDeleteAccountNo        = (Button) v.findViewById(R.id.parameters_deleteAccountNo);
        mPasswordChangeButton   = (Button) v.findViewById(R.id.parameters_changepasswordbutton);
        mInsurers = (Spinner) v.findViewById(R.id.parameter_bankingname);
        mBanks = (Spinner) v.findViewById(R.id.parameter_bankingbank);
        departement = (Spinner) v.findViewById(R.id.parameter_department);


        // Makes the web view render with a software layer instead of a hardware one.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // adding listener on specific view
        ImageView insurranceArrow = (ImageView) v.findViewById(R.id.parameter_insurranceArrow);
        ImageView bankArrow = (ImageView) v.findViewById(R.id.parameter_bankingArrow);
        // Tapping the arrow calls the spinner's performClick, which opens its dropdown as if the
        // spinner itself were tapped.
        insurranceArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open spinner list when click on the down arrow
                mInsurers.performClick();
            }
        });
        bankArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open spinner list when click on the down arrow
                mBanks.performClick();
            }
        });

        // get informations about the logged user
        final BaselineUser currentUser = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
        // Without a logged user, no values or listeners are set and no view is returned; the
        // fields found above still hold their views, so onResume and backPressAction must cope
        // with missing listeners.
        if (currentUser == null){
            return null;
        }

        // transition between view
        mLastScreen = "";
        // Forward animations; backPressAction swaps in the exit pair and the HOME branch of
        // Display restores these.
        mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_enter);
        mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_enter);
        mTitle.setText(getResources().getString(R.string.parameter_title_home));

        //init widget with default value for this users
        mNotifications.setIsOn(currentUser.isNotifications());
        mChallengeParticipation.setIsOn(currentUser.isChallengeParticipation());
        mChallengeParticipation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The auto-start state is displayed here, but changes are handled by the value-change
        // listener set later.
        mAutoStart.setIsOn(currentUser.isAutoStart());
        mAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        
        // Texts are copied once from the stored user; edits are written back by the focus
        // listeners below.
        mEmail.setText(currentUser.getEmail());
        mLogin.setText(currentUser.getPseudo());
        mLastName.setText(currentUser.getLastName());
        mFirstName.setText(currentUser.getFirstName());
        mZipCode.setText(currentUser.getZipCode());
        mCountry.setText(currentUser.getCountry());
        // The version label is the package versionName followed directly by the environment
        // letter, so a versionName X in the production environment is shown as "XP".
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                 
            String version = pInfo.versionName;

            int verCode = pInfo.versionCode;
            mVersion.setText( version + writeEnvironnement());

        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.log(Log.ERROR, "parameter", "package name not found for version");
        }



        // array of all department list for the spinner
        String[] departementArray = {"01 - Ain","02 - Aisne","03 - Allier","04 - Alpes de Hautes-Provence","05 - Hautes-Alpes","06 - Alpes-Maritimes","07 - Ardèche","08 - Ardennes","09 - Ariège","10 - Aube","11 - Aude","12 - Aveyron","13 - Bouches-du-Rhône","14 - Calvados","15 - Cantal","16 - Charente","17 - Charente-Maritime","18 - Cher","19 - Corrèze","2A - Corse-du-Sud","2B - Haute-Corse","21 - Côte-d'Or","22 - Côtes d'Armor","23 - Creuse","24 - Dordogne","25 - Doubs","26 - Drôme","27 - Eure","28 - Eure-et-Loir","29 - Finistère","30 - Gard","31 - Haute-Garonne","32 - Gers","33 - Gironde","34 - Hérault","35 - Ille-et-Vilaine","36 - Indre","37 - Indre-et-Loire","38 - Isère","39 - Jura","40 - Landes","41 - Loir-et-Cher","42 - Loire","43 - Haute-Loire","44 - Loire-Atlantique","45 - Loiret","46 - Lot","47 - Lot-et-Garonne","48 - Lozère","49 - Maine-et-Loire","50 - Manche","51 - Marne","52 - Haute-Marne","53 - Mayenne","54 - Meurthe-et-Moselle","55 - Meuse","56 - Morbihan","57 - Moselle","58 - Nièvre","59 - Nord","60 - Oise","61 - Orne","62 - Pas-de-Calais","63 - Puy-de-Dôme","64 - Pyrénées-Atlantiques","65 - Hautes-Pyrénées","66 - Pyrénées-Orientales","67 - Bas-Rhin","68 - Haut-Rhin","69 - Rhône","70 - Haute-Saône","71 - Saône-et-Loire","72 - Sarthe","73 - Savoie","74 - Haute-Savoie","75 - Paris","76 - Seine-Maritime","77 - Seine-et-Marne","78 - Yvelines","79 - Deux-Sèvres","80 - Somme","81 - Tarn","82 - Tarn-et-Garonne","83 - Var","84 - Vaucluse","85 - Vendée","86 - Vienne","87 - Haute-Vienne","88 - Vosges","89 - Yonne","90 - Territoire-de-Belfort","91 - Essonne","92 - Hauts-de-Seine","93 - Seine-Saint-Denis","94 - Val-de-Marne","95 - Val-d'Oise"};

        // adapter for the different spinner (bank, insurer and departement)
        ArrayAdapter<CharSequence> bankAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.parameters_banks, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> insurerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.parameters_insurer, android.R.layout.simple_spinner_item);
        ArrayAdapter<String> departementAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, departementArray);
        // All three dropdowns use the platform's simple dropdown row layout.
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        insurerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        departementAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBanks.setAdapter(bankAdapter);
        mInsurers.setAdapter(insurerAdapter);
        departement.setAdapter(departementAdapter);
        // An empty stored bank selects position 0; otherwise the adapter's position of the entry
        // equal to the stored string is used.
        int selection = (!"".equals(currentUser.getBank())) ? bankAdapter.getPosition(currentUser.getBank()) : 0;
        mBanks.setSelection(selection);
        selection = (!"".equals(currentUser.getInsurer())) ? insurerAdapter.getPosition(currentUser.getInsurer()) : 0;
        mInsurers.setSelection(selection);
        // Same rule as bank and insurer, written in two steps: the position is looked up first,
        // then replaced by 0 when the stored departement is empty.
        selection = departementAdapter.getPosition(currentUser.getDepartement());
        selection = ("".equals(currentUser.getDepartement())) ? 0 : selection;
        departement.setSelection(selection);

        // save the edited user informations when the focus changes
        mLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus) {
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "last_name", mLastName.getText().toString());
            }
        });
        mFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus) {
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "first_name", mFirstName.getText().toString());
            }
        });
        mZipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus) {
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "zipcode", mZipCode.getText().toString());
            }
        });
        mCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus) {
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "country", mCountry.getText().toString());
            }
        });
        // listener on choice of spinner
        mInsurers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?>parent,View view,int position,long id){
                String value = (String) parent.getItemAtPosition(position);
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "insurer", value);
            }
            // Clearing the selection stores an empty string, which the setup above maps back to
            // position 0.
            public void onNothingSelected(AdapterView<?>parent){
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "insurer", "");
            }
        });
        mBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?>parent,View view,int position,long id){
                String value = (String) parent.getItemAtPosition(position);
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "bank", value);
            }
            public void onNothingSelected(AdapterView<?>parent){
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "bank", "");
            }
        });
        departement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?>parent,View view,int position,long id){
                String value = (String) parent.getItemAtPosition(position);
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "departement", value);
            }
            public void onNothingSelected(AdapterView<?>parent){
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "departement", "");
            }
        });

        //on click action on logout button => close the app
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The delete-account flow calls the same method with true.
                SGDriveContentHelper.autoLoggingOff(getActivity().getContentResolver(), false);

                // The reply arrives after this activity has been finished below; a failure only
                // shows a toast and logs, a success does nothing.
                BaselineClientHolder.getService().logout(new Callback<Object>() {
                    @Override
                    public void success(Object success, Response response) {

                    }
                    @Override public void failure(RetrofitError error) {
                        // Uses the application context, which stays valid after the host activity
                        // is finished.
                        Toast.makeText(v.getContext().getApplicationContext(),"Problème de déconnexion", Toast.LENGTH_SHORT).show();
                        Crashlytics.log(Log.INFO, "logout", "fail to logout");
                    }
                });
                Toast.makeText(getActivity(),"Déconnecté", Toast.LENGTH_SHORT).show();

                //go to sign in activity by killing the root
                Intent clearRoot = new Intent(getActivity(), SigninActivity.class);
                // With CLEAR_TOP, an existing sign-in activity in the task has the activities
                // above it removed, and finish() closes the current host.
                clearRoot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(clearRoot);
                getActivity().finish();
                // Logged right after navigating, before the server has answered the logout
                // request.
                Crashlytics.log(Log.INFO, "logout", "succeed to logout");
            }
        });

        onboarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),OnboardingBackgroundActivity.class);
                // Tells the onboarding activity it was opened from this screen via the "from"
                // extra.
                intent.putExtra("from","parameter");
                startActivity(intent);
            }
        });

        // Each sub-page button calls Display with its screen key; Display records "HOME" so that
        // back returns to the list.
        mPreferenceNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              Display("NOTIFICATIONS");
            }
        });

        mPasswordChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display("PASSWORD");

            }
        });

        mUserInfos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display("USER");
            }
        });
        mBankingInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display("BANKING");
            }
        });
        mDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display("DELETE");
            }
        });

        departementIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Null check before opening the dropdown of the departement spinner.
                if(departement!=null){
                    // open spinner list when click on the down arrow
                    departement.performClick();
                }
            }
        });

        // click listeners which load the web view with different status
        mFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                BaselineClientHolder.getService().getFaq(new Callback<BaselineGetConsentSuccessResponse>() {
                    @Override
                    public void success(BaselineGetConsentSuccessResponse baselineGetConsentSuccessResponse, Response response) {
                        // The French-Canadian text of the returned document is loaded as UTF-8
                        // HTML with no base URL.
                        mWebView.loadDataWithBaseURL(null,baselineGetConsentSuccessResponse.getDocument().getFrCA(), "text/html", "UTF-8", null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure body is parsed but not shown, so the web view keeps its
                        // previous content.
                        if(error!=null && error.getResponse()!=null) {
                            BaselineFailureResponse response = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                        }
                    }
                });
                // The title is set here because the WEB_VIEW branch of Display leaves the title
                // unchanged.
                mTitle.setText(getResources().getString(R.string.parameters_faq));
                Display("WEB_VIEW");
            }
        });

        mConfidentialityPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the FAQ, fetching the confidentiality document instead.
                BaselineClientHolder.getService().getConfidentiality(new Callback<BaselineGetConsentSuccessResponse>() {
                    @Override
                    public void success(BaselineGetConsentSuccessResponse baselineGetConsentSuccessResponse, Response response) {
                        mWebView.loadDataWithBaseURL(null,baselineGetConsentSuccessResponse.getDocument().getFrCA(), "text/html", "UTF-8", null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if(error!=null && error.getResponse()!=null) {
                            BaselineFailureResponse response = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                        }
                    }
                });
                mTitle.setText(getResources().getString(R.string.parameters_confidentialityPolicy));
                Display("WEB_VIEW");
            }
        });

        mChallengeRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow again, fetching the challenge rules document.
                BaselineClientHolder.getService().getRules(new Callback<BaselineGetConsentSuccessResponse>() {
                    @Override
                    public void success(BaselineGetConsentSuccessResponse baselineGetConsentSuccessResponse, Response response) {
                        mWebView.loadDataWithBaseURL(null,baselineGetConsentSuccessResponse.getDocument().getFrCA(), "text/html", "UTF-8", null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if(error!=null && error.getResponse()!=null) {
                            BaselineFailureResponse response = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                        }
                    }
                });
                mTitle.setText(getResources().getString(R.string.parameters_challengeRules));
                Display("WEB_VIEW");
            }
        });

        // when we trigger a change on the SwitchCompat object, we need to reflet this change on the others components
        mAutoStart.setOnValueChange(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only change the auto start while no trip is running
                if (TelemetryService.getInstance() != null && TelemetryService.getInstance().getController() != null && TelemetryService.getInstance().getController().getStatus() != ITripController.ControllerStatus.STARTED
                ) {
                    // Local broadcast with action "change_auto_start" carrying the new state as
                    // the boolean extra "auto_start".
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("change_auto_start");
                    sendIntent.putExtra("auto_start", isChecked);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(sendIntent);
                    // Stored as 1 or 0 under the key spelled exactly as written here.
                    SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "autotstart", isChecked ? 1 : 0);
                }
            }
        });
        mNotifications.setOnValueChange(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is stored immediately, with no server call.
                SGDriveContentHelper.UpdateLoggedUserParameter(getActivity().getContentResolver(), "notifications", isChecked ? 1 : 0);
            }
        });

        // Turning participation off needs confirmation: the confirm button writes 0 to
        // preferences, provider and server and resets points to 0, while the neutral button
        // restores the switch to on. Turning it on writes 1 everywhere at once.
        mChallengeParticipation.setOnValueChange(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!isChecked){

                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    // The dialog cannot be cancelled by back or by tapping outside, so it closes
                    // only through one of its two buttons.
                    alertDialogBuilder.setMessage(getString(R.string.parameters_popupchallenge)).setCancelable(false).setPositiveButton(getString(R.string.parameters_popupchallengeOK),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            // The shared-preferences copy of the participation value is saved
                            // asynchronously with apply.
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putInt("challengeParticipation", 0);
                            edit.apply();

                            // Provider writes here go through the static RootActivity.context
                            // rather than this fragment's activity.
                            SGDriveContentHelper.UpdateLoggedUserParameter(RootActivity.context.getContentResolver(), "challengeparticipation", 0);
                            // Leaving the challenge also sets the stored points to 0.
                            SGDriveContentHelper.UpdateLoggedUserParameter(RootActivity.context.getContentResolver(), "points", 0);

                            BaselineUserStatusChampionshipRequest request = new BaselineUserStatusChampionshipRequest();
                            request.setChampionshipStatus(0);
                            // The server status request is sent after the local writes; a failure
                            // is only logged, so local and server values can differ.
                            BaselineClientHolder.getService().setUserStatusChampionship(request, new Callback<BaselineUserStatusChampionshipRequest>() {
                                @Override
                                public void success(BaselineUserStatusChampionshipRequest baselineSuccessResponse, Response response) {

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    if(error!=null && error.getResponse()!=null) {
                                        BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                                        if (responseError != null) {
                                            Crashlytics.log(Log.ERROR, "parameters", "failed to setChampionshipStatus : " + responseError.getMessage());
                                        }
                                    }

                                }
                            });

                        }
                    }).setNeutralButton(getString(R.string.parameters_popupchallengeKO),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Cancels the dialog and switches participation back on, leaving all
                            // stored values unchanged.
                            dialog.cancel();
                            mChallengeParticipation.setIsOn(true);
                        }
                    });

                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    // AlertDialog buttons exist only after show(), so the colours are set after
                    // this call.
                    alertDialog.show();

                    Button btnYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnYes.setTextColor(Color.BLUE);
                    Button nButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    nButton.setTextColor(Color.parseColor("#696969"));

                }
                else{

                    // Re-joining needs no confirmation: the preference, provider and server status
                    // are all set to 1, but the points are left as they are.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("challengeParticipation", 1);
                    edit.apply();
                    SGDriveContentHelper.UpdateLoggedUserParameter(RootActivity.context.getContentResolver(), "challengeparticipation", 1);

                    BaselineUserStatusChampionshipRequest request = new BaselineUserStatusChampionshipRequest();
                    request.setChampionshipStatus(1);
                    // As in the leave flow, a server failure is only logged and the local value
                    // stays 1.
                    BaselineClientHolder.getService().setUserStatusChampionship(request, new Callback<BaselineUserStatusChampionshipRequest>() {
                        @Override
                        public void success(BaselineUserStatusChampionshipRequest baselineSuccessResponse, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if(error!=null && error.getResponse()!=null) {
                                BaselineFailureResponse responseError = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);
                                if (responseError != null) {
                                    Crashlytics.log(Log.ERROR, "parameters", "failed to setChampionshipStatus : " + responseError.getMessage());
                                }
                            }
                        }
                    });

                }

            }
        });

        // Passing the clicked view lets backPressAction hide the keyboard; hardware back passes
        // null instead.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backPressAction(v);

            }
        });

        // Deleting reads the logged user again for its id; on success, local auto login is turned
        // off with true and the app goes to sign-in, on failure only a toast and a log entry
        // appear.
        mDeleteAccountYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get user id by getting current logged user and call the web service
                final BaselineUser user = SGDriveContentHelper.getLoggedUser(getActivity().getContentResolver());
                BaselineDeleteUserRequest request = new BaselineDeleteUserRequest(user.getUserId());
                BaselineClientHolder.getService().deleteUser(request, new Callback<BaselineSuccessResponse>() {
                    @Override
                    public void success(BaselineSuccessResponse baselineSuccessResponse, Response response) {

                        // Local sign-out happens only after the server confirms the deletion.
                        SGDriveContentHelper.autoLoggingOff(getActivity().getContentResolver(), true);
                        //go to sign in activity when disconnected
                        Intent clearRoot = new Intent(getActivity(), SigninActivity.class);
                        clearRoot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(clearRoot);
                        getActivity().finish();
                        Toast.makeText(getActivity(),  "Suppression de compte réussie", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(getActivity(),  "Erreur lors de la suppression", Toast.LENGTH_SHORT).show();
                        Crashlytics.log(Log.ERROR, "SGDriveTime", "can't delete trip");
                    }
                });
            }
        });


        // Declining deletion behaves exactly like the back button.
        mDeleteAccountNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backPressAction(v);

            }
        });

        // Checks run in order: mismatch between new and confirmation first, then an empty old
        // password. For example, new "abc" with confirmation "abd" marks the confirmation field
        // and sends nothing. No strength rule is applied locally; the server's
        // PASSWORD_SECURITY_NOT_MET answer is mapped below.
        mPasswordChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())){
                    mConfirmPassword.setError(getResources().getString(R.string.parameters_wrongconfirmation));
                    mConfirmPassword.requestFocus();
                }
                else if (TextUtils.isEmpty(mOldPassword.getText())) {
                    mOldPassword.setError(getResources().getString(R.string.parameters_emptyoldpassword));
                    mOldPassword.requestFocus();
                }
                else {

                BaselineClientHolder.getService().modifyPassword(
                        new BaselineModifyPasswordRequest(mOldPassword.getText().toString(),mNewPassword.getText().toString())
                        , new Callback<Object>() {
                    @Override
                    public void success(Object baselineSuccessResponse, Response response) {
                        Toast loginToast = Toast.makeText(getActivity(), R.string.signin_newPassword, Toast.LENGTH_LONG);
                        loginToast.show();
                        // After a successful change, the logout button's click handler runs, so
                        // the user is signed out and must sign in with the new password.
                        mLogout.callOnClick();

                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // Only a parsed error body produces feedback: WRONG_OLD_PASSWORD marks the
                        // old field, PASSWORD_SECURITY_NOT_MET marks the new one, and any other
                        // code or an unparsable body gives no message.
                        if (error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
                            BaselineFailureResponse response = Utility.getJsonFromBody(error.getResponse().getBody(), BaselineFailureResponse.class);

                            if (response == null) {
                                return;
                            }

                            if (response.getApiErrorCode() == Const.WRONG_OLD_PASSWORD) {
                                mOldPassword.setError(getResources().getString(R.string.parameters_wrongoldpassword));
                                mOldPassword.requestFocus();
                            } else if (response.getApiErrorCode() == Const.PASSWORD_SECURITY_NOT_MET) {
                                mNewPassword.setError(getResources().getString(R.string.parameters_passwordsecuritynotmet));
                                mNewPassword.requestFocus();


                            }



                        }
                    }
                });
                }
            }
        });

        // Registers this fragment with the root activity, so system back reaches backPressed and
        // then backPressAction with a null view.
        RootActivity.getInstance().setOnBackPressedListener(this);

        long fin = System.nanoTime();
        // Nanoseconds divided by 1e9, so an elapsed 250000000 ns is logged as 0.25 seconds.
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "ParameterActivity.onCreate =>" + (fin - debut) / 1000000000.0 + "seconds");

        // Records one content-view event named "Parameter" in Answers each time the view is
        // created.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Parameter")
                .putContentType("view")
        );

        return v;
    }

    @Override
    public void onResume() {
        // The auto-start switch is clickable only while no controller reports STARTED, matching
        // the condition checked in its change listener.
        super.onResume();

        // disable the auto start switch while a trip is running
        if( mAutoStart != null &&TelemetryService.getInstance() != null && TelemetryService.getInstance().getController() != null && TelemetryService.getInstance().getController().getStatus() == ITripController.ControllerStatus.STARTED)
            {
                if( mAutoStart.getmSwitch() != null)
                    mAutoStart.getmSwitch().setClickable(false);
            }
            else{
                    if( mAutoStart != null && mAutoStart.getmSwitch() != null)
                        mAutoStart.getmSwitch().setClickable(true);
            }
    }

    /**
     * function which handle the back press action to go to inital state
     */
    private void backPressAction(View view){
        // Exit animations make the flip slide backwards; the HOME branch of Display restores the
        // forward pair.
        mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_exit);
        mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_exit);

        // All four listeners exist only if onCreateView found a logged user; otherwise back does
        // nothing, not even navigation.
        if( mLastName.getOnFocusChangeListener() != null&& mFirstName.getOnFocusChangeListener() != null
                && mZipCode.getOnFocusChangeListener() != null &&  mCountry.getOnFocusChangeListener() != null ){

            // Saves the four text fields before leaving, since one of them may still hold focus
            // with unsaved text.
            mLastName.getOnFocusChangeListener().onFocusChange(null ,true);
            mFirstName.getOnFocusChangeListener().onFocusChange(null,true);
            mZipCode.getOnFocusChangeListener().onFocusChange(null,true);
            mCountry.getOnFocusChangeListener().onFocusChange(null,true);

            // release the focus and dismiss keyboard
            if(view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // From a sub-page mLastScreen is "HOME", so the list is shown; from the list it is "",
            // so Display's default branch switches the root tab.
            Display(mLastScreen);

        }
    }


    @Override
    public void onDestroy() {
        // Leaving the screen asks the sync adapter to push user data, tagged with the "user" type
        // in the extras.
        super.onDestroy();

        // send request to sync data to the baseline webservice
        Bundle extra = new Bundle();
        extra.putString("type", "user");

        // check if the activity is attached to the activity to get the rights to the provider
        if(getActivity()!=null) {
            ContentResolver resolver = getActivity().getContentResolver();
            ContentResolver.requestSync(null, "com.quatador.stardrive.Data.Provider", extra);
        }


    }

    /**
     * Sets mLastScreen to "HOME" first, and only the HOME and default branches reset it to "". For
     * example, Display("USER") shows child 6 and records "HOME"; back then shows child 0 and
     * records ""; a second back reaches the default branch and selects root tab 1.
     */
    private void Display(String mScreen){

        // set the last screen before introducing the new one
        mLastScreen = "HOME";

        switch (mScreen)
        {
            // Clears the back target so that the next back leaves the settings, and restores the
            // forward animations that backPressAction replaced.
            case "HOME":{

                mBackButton.setVisibility(View.INVISIBLE);
                mLastScreen = "";
                mViewFlipper.setDisplayedChild(0);
                mTitle.setText(getResources().getString(R.string.parameter_title_home));
                mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_enter);
                mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_enter);

                // when display the home fragment, show the tab layout
                RootActivity.getInstance().showTabLayout(true);

                break;
            }
            case "NOTIFICATIONS":{

                mBackButton.setVisibility(View.VISIBLE);
                mViewFlipper.setDisplayedChild(1);
                mTitle.setText(getResources().getString(R.string.parameters_preferencesNotifications));
                RootActivity.getInstance().showTabLayout(false);
                break;
            }
            case "BANKING":{

                mBackButton.setVisibility(View.VISIBLE);
                mViewFlipper.setDisplayedChild(2);
                mTitle.setText(getResources().getString(R.string.parameters_bankInformation));
                RootActivity.getInstance().showTabLayout(false);
                break;
            }
            case "DELETE":{

                mBackButton.setVisibility(View.VISIBLE);
                mViewFlipper.setDisplayedChild(3);
                mTitle.setText(getResources().getString(R.string.parameters_deleteAccount));
                RootActivity.getInstance().showTabLayout(false);
                break;
            }
            case "WEB_VIEW":{

                mBackButton.setVisibility(View.VISIBLE);
                // Scrolls to the top before showing the document; the title comes from the calling
                // button.
                scrollView.scrollTo(0, 0);
                mViewFlipper.setDisplayedChild(4);
                // when display a new fragment, hide the tab layout to get more view
                RootActivity.getInstance().showTabLayout(false);

                break;
            }
            case "PASSWORD": {
                mBackButton.setVisibility(View.VISIBLE);
                mViewFlipper.setDisplayedChild(5);
                mTitle.setText(getResources().getString(R.string.parameters_changepassword));
                RootActivity.getInstance().showTabLayout(false);

                break;

            }
            case "USER": {
                mBackButton.setVisibility(View.VISIBLE);
                mViewFlipper.setDisplayedChild(6);
                mTitle.setText(getResources().getString(R.string.parameters_userInfos));
                RootActivity.getInstance().showTabLayout(false);

                break;

            }

            // empty or unknown screen: leave the parameters and go to the tab
            default:
            {
                // when display the home fragment, show the tab layout
                mLastScreen = "";
                // Reached for "" or any unknown key: the tab bar is shown again and the root
                // switches to tab index 1, while the flipper keeps its current child.
                RootActivity.getInstance().showTabLayout(true);
                RootActivity.getInstance().setTab(1);
                break;
            }

        }
    }


    /**
     * Function call after a sync data between user end baseline web services
     */
    @Override
    public void ReceiveSyncAdapterBroadcast(Uri uri){
    }

    /**
     * Return a string which contains a letter for the used environnement (P, D, S, S2)
     */
    private String writeEnvironnement(){

        // Compares the configured base address for exact equality with four known values, giving
        // "P", "D", "S" or "S2"; any other address, even one differing only by a trailing
        // character, gives "".
        String mReturnString = "";

        if (SgdriveApplication.CurrentEnvironnement.equals("https://prod.api.example/gamify/api")){
            mReturnString = "P";
        }
        else if (SgdriveApplication.CurrentEnvironnement.equals("http://sandbox.api.example/gamify/api")){
           mReturnString = "D";
        }
        else if (SgdriveApplication.CurrentEnvironnement.equals("http://staging.api.example/gamify/api")){
            mReturnString = "S";
        }
        else  if (SgdriveApplication.CurrentEnvironnement.equals("http://staging2.api.example/gamify/api")){

            mReturnString = "S2";

        }
        return mReturnString;

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment becomes visible while gotoChallenge is set, the notifications page is
        // opened and the flag is cleared so this happens only once.
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser && gotoChallenge) {

            Display("NOTIFICATIONS");

            gotoChallenge = false;

        }
    }

    @Override
    public void backPressed() {
        // Hardware back passes no view, so fields are saved and navigation happens, but the
        // keyboard is not hidden.
        backPressAction(null);
    }


}
