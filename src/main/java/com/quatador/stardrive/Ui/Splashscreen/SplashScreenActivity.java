/*
 * Registers the sync account and schedules an hourly plus an immediate sync when created, then,
 * once the layout is injected, reads a stored launch flag on a worker thread to choose onboarding,
 * sign-in or auto-login of the stored user. Auto-login runs on the UI thread: offline it accepts a
 * stored user with pseudo and user id, online it logs in again through the Facebook or the
 * email/password endpoint. Every success goes through redirectToApplication, which requests a
 * sync, stores flag 1 and opens RootActivity, while failures open SigninActivity. The static
 * Account set in onCreate is read by the later sync calls.
 */
package com.quatador.stardrive.Ui.Splashscreen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginRequest;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginResponse;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.LoginFacebook;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Response.BaselineRequestUserEnvelope;
import com.quatador.stardrive.Data.Response.BaselineSuccessResponse;
import com.quatador.stardrive.Data.WebService.BaselineClient;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Const;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Onboarding.OnboardingBackgroundActivity;
import com.quatador.stardrive.Ui.Root.RootActivity;
import com.quatador.stardrive.Ui.SignIn.SigninActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.splashscreen)
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Content provider authority paired with the sync account in every sync call of this class.
     */
    public static final String AUTHORITY = "com.quatador.stardrive.Data.Provider";
    //Chaine formée de sgdriveuser
    public static final String ACCOUNT = "sgdriveuser";
    // An account type, in the form of a domain name
    public static final String ACCOUNT_TYPE = "com.quatador.stardrive.Data.Provider.syncaccount";
    /**
     * Static and shared: it is reassigned on each onCreate and read by redirectToApplication and
     * login, so those sync calls rely on onCreate having run first.
     */
    public static Account Account;
    /**
     * Bound to the main looper, so navigation posted from the worker thread in loadEverything runs
     * on the UI thread; onDestroy clears it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle icicle){
        // Start time for the duration logged to Crashlytics at the end of onCreate.
        long debut = System.nanoTime();

        super.onCreate(icicle);
        // The account must exist before the periodic and immediate sync requests below can use it.
        Account = CreateSyncAccount(this);

        Bundle extra = new Bundle();
        // This extra goes only to the immediate sync; the periodic sync gets an empty bundle.
        extra.putString("type","locales");

        // The interval is in seconds, so 3600 asks the system for a sync about once an hour.
        ContentResolver.addPeriodicSync(Account,AUTHORITY,Bundle.EMPTY,
                3600); // refresh intervall, seconds fréquence de rafraichissement
         getContentResolver();
        ContentResolver.requestSync(Account,AUTHORITY,extra); // sync immédiat

        Utility.initialize();


        long fin = System.nanoTime() ;
        // Nanoseconds divided by 1e9 give seconds, e.g. 250,000,000 ns is logged as 0.25 seconds.
        Crashlytics.log(Log.DEBUG, "SGDriveTime", "SplashScreenActivity.onCreate =>" + ((fin - debut)/1000000000.0) + "seconds");

    }

    /*
    * Chargement de toutes les données de la splashcreen
    *
    * */
    void loadEverything() {

     // Preferences and the logged-user query run off the main thread; every branch hands
     // navigation back through the handler or runOnUiThread.
     new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // -1 means never set, so onboarding is shown and 0 is stored. 0 shows onboarding
                // again. 1 is written after a sign-in (here and in SigninActivity) and leads to auto-login. Any
                // other value opens sign-in.
                int isFirstTimeLaunch = prefs.getInt("isFirstTimeLaunch",-1);

                if (isFirstTimeLaunch == -1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("isFirstTimeLaunch", 0);
                    editor.apply();
                }
                if (isFirstTimeLaunch == 0 || isFirstTimeLaunch == -1) // Premier lancement de l'application
                {
                    Intent intent = new Intent(SplashScreenActivity.this, OnboardingBackgroundActivity.class);
                    launchActivityWithDelay(intent);
                } else if (isFirstTimeLaunch == 1) {
                   // The helper may yield null, and HandlerUserLogging then sends the user to
                   // sign-in after the splash delay.
                   BaselineUser user =  SGDriveContentHelper.getLoggedUser(getContentResolver());
                    HandlerUserLogging(user);

                } else {
                    // Lancement de la SignIn Activite
                    Intent intent = new Intent(SplashScreenActivity.this, SigninActivity.class);
                    launchActivityWithDelay(intent);
                }
            }
        }).start();

    }

    /**
     * Keeps the splash visible for Const.SPLASH_DISPLAY_LENGTH before opening the target, and
     * finishes so Back does not return to the splash.
     */
    private void launchActivityWithDelay(final Intent intent) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, Const.SPLASH_DISPLAY_LENGTH);
    }

    /**
     * AndroidAnnotations calls this once the splashscreen layout is in place, which starts the
     * routing.
     */
    @AfterViews
    public void afterViews(){
        loadEverything();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed launch so no activity is started after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Create a new dummy account for the sync adapter
     *
     * @param context The application context
     */
    public static Account CreateSyncAccount(Context context) {
        // Create the account type and default account

        Account newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);
        // Get an instance of the Android account manager
        AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
        /*
         * Add the account and account type, no password or user data.
         * The account is returned whether or not it was newly added.
         */
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            context.getContentResolver();
            // Sync settings are applied only when the account is newly added; an account that
            // already existed keeps the settings it had.
            ContentResolver.setSyncAutomatically(newAccount,AUTHORITY, true);
            context.getContentResolver();
            ContentResolver.setIsSyncable(newAccount, AUTHORITY, 1);
        }
        return newAccount;
    }

    /**
     * Chooses where a stored user goes: a null user gets a delayed sign-in, while the other paths
     * navigate at once, without the splash delay.
     */
    private void HandlerUserLogging(final BaselineUser userLogged) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(null != userLogged) {
                    // Offline no server check is possible, so a stored pseudo and user id are
                    // enough to enter the app.
                    if (!Utility.isInternet(getApplicationContext())) { // si pas de connexion

                        if (null != userLogged.getPseudo() && null != userLogged.getUserId()) {
                            redirectToApplication();
                        } else {
                            Intent intent = new Intent(SplashScreenActivity.this, SigninActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {

                        // A user with a Facebook id still uses email/password login when both are
                        // stored; the Facebook token is only tried otherwise.
                        if (null != userLogged.getFacebookId() && !TextUtils.isEmpty(userLogged.getFacebookId())) {

                            if (null != userLogged.getEmail() && null != userLogged.getPassword() && !TextUtils.isEmpty(userLogged.getEmail()) && !TextUtils.isEmpty(userLogged.getPassword())) {
                                login(userLogged);
                                return;
                            } else if("".equals(userLogged.getFacebookAccessToken()) || userLogged.getFacebookAccessToken() == null || userLogged.getFacebookId() == null) {
                                Toast.makeText(SplashScreenActivity.this, "problème avec l'auto-login facebook", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(SplashScreenActivity.this, SigninActivity.class);
                                startActivity(intent);
                                finish();
                                return;
                            }

                            // Rebuilds the Facebook login request from the stored token, Facebook
                            // id and pseudo.
                            LoginFacebook loginFacebook = new LoginFacebook();
                            loginFacebook.setAccessToken(userLogged.getFacebookAccessToken());
                            loginFacebook.setFacebookId(userLogged.getFacebookId());
                            loginFacebook.setDisplayName(userLogged.getPseudo());
                            BaselineExternalAppLoginRequest login = new BaselineExternalAppLoginRequest();
                            login.setLogin(loginFacebook);

                            BaselineClientHolder.getService().loginFacebook(login, new Callback<BaselineExternalAppLoginResponse>() {
                                @Override
                                public void success(BaselineExternalAppLoginResponse loginResponse, Response response) {
                                    // The server's display name and account id overwrite the
                                    // stored user's values before the Facebook credentials are
                                    // registered on the client.
                                    SGDriveContentHelper.UpdateLoggedUserParameter(getContentResolver(), "display_name", loginResponse.getDisplay_name());
                                    SGDriveContentHelper.UpdateLoggedUserParameter(getContentResolver(), "user_id", loginResponse.getAccountId());

                                    // register credentials
                                    BaselineClientHolder.setCredentialsFacebook(userLogged.getFacebookId(), userLogged.getFacebookAccessToken());
                                    redirectToApplication();


                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Any network or server error sends the user to sign-in; there
                                    // is no retry.
                                    Intent intent = new Intent(SplashScreenActivity.this, SigninActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else if (!TextUtils.isEmpty(userLogged.getEmail()) && !TextUtils.isEmpty(userLogged.getPassword())) {

                            // Plain email/password user with no Facebook id.
                            login(userLogged);

                        } else {
                            // No usable credentials: auto-login is turned off through the helper
                            // before sign-in opens.
                            SGDriveContentHelper.autoLoggingOff(getContentResolver(), false);
                            startActivity(new Intent(SplashScreenActivity.this, SigninActivity.class));
                            finish();
                        }
                    }
                }
                else
                {
                    Intent intent = new Intent(SplashScreenActivity.this, SigninActivity.class);
                    launchActivityWithDelay(intent);
                }
            }
        });
    }




    /**
     * Common exit for every successful login: it requests a sync with no extras and stores flag 1
     * so the next launch tries auto-login.
     */
    private void redirectToApplication(){
        getContentResolver();
        ContentResolver.requestSync(Account, AUTHORITY, Bundle.EMPTY);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("isFirstTimeLaunch", 1); // première activation de l'application
        editor.apply();

        startActivity(new Intent(getApplicationContext(), RootActivity.class));
        finish();
    }

    /**
     * Only email, password and the auto-start and challenge flags are copied into the request
     * user, so nothing else from the stored record reaches the server.
     */
    private void login(final BaselineUser userlogged) {
        final BaselineUser user = new BaselineUser();
        user.setEmail(userlogged.getEmail());
        user.setPassword(userlogged.getPassword());
        user.setAutoStart(userlogged.isAutoStart());
        user.setChallengeParticipation(userlogged.isChallengeParticipation());

        BaselineClient service = BaselineClientHolder.getService();
        service.login(new BaselineRequestUserEnvelope(user), new Callback<BaselineSuccessResponse>() {
            @Override
            public void success(BaselineSuccessResponse baselineLoginSuccessResponse, Response response) {
                // Stores the credentials with the display name and account id returned by the
                // server.
                Utility.RegisterLoggedUser(user.getEmail(), user.getPassword(),baselineLoginSuccessResponse.getDisplayName(),baselineLoginSuccessResponse.getAccountId(), getContentResolver());

                // Errors from the sync checks or analytics are only logged, so the redirect below
                // still happens.
                try {

                    // A queued or running sync is cancelled here, and redirectToApplication then
                    // requests a new one, so the sync that follows starts after the user has been
                    // registered.
                    if (ContentResolver.isSyncPending(Account, AUTHORITY) || ContentResolver.isSyncActive(Account, AUTHORITY)) {

                        Crashlytics.log(Log.DEBUG, "ContentResolver", "SyncPending, canceling");
                        ContentResolver.cancelSync(Account, AUTHORITY);
                    }


                    Answers.getInstance().logLogin(new LoginEvent()
                            .putMethod("Manual login")
                            .putSuccess(true));
                } catch (Exception ex)  {
                    Crashlytics.log(Log.ERROR, "signin", ex.getMessage());
                }
                redirectToApplication();
            }

            @Override
            public void failure(RetrofitError error) {

                // A rejected or failed login sends the user to sign-in.
                Intent intent = new Intent(SplashScreenActivity.this, SigninActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
