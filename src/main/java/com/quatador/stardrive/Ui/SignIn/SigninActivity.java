/*
 * Signs the user in, either by email and password or through the Facebook SDK, then hands over to
 * RootActivity. The login button checks the fields in order (empty email, email format, empty
 * password) and stops at the first error; otherwise login posts the credentials to the backend. A
 * Facebook login goes through LoginManager, whose result reaches callbackManager only because
 * onActivityResult forwards it. Both success paths store the user through the content provider,
 * log an Answers login event and end in redirectToApplication, which requests a sync on the
 * account set in onCreate.
 */
package com.quatador.stardrive.Ui.SignIn;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginRequest;
import com.quatador.stardrive.Data.Model.BaselineExternalAppLoginResponse;
import com.quatador.stardrive.Data.Model.BaselineUser;
import com.quatador.stardrive.Data.Model.LoginFacebook;
import com.quatador.stardrive.Data.Provider.SGDriveContentHelper;
import com.quatador.stardrive.Data.Response.BaselineFailureResponse;
import com.quatador.stardrive.Data.Response.BaselineRequestUserEnvelope;
import com.quatador.stardrive.Data.Response.BaselineSuccessResponse;
import com.quatador.stardrive.Data.WebService.BaselineClientHolder;
import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.Const;
import com.quatador.stardrive.Tools.Utility;
import com.quatador.stardrive.Ui.Root.RootActivity;
import com.quatador.stardrive.Ui.Splashscreen.SplashScreenActivity;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-in with email and password, or with Facebook. A successful sign-in stores the user as the
 * logged one, sets isFirstTimeLaunch to 1 (the next launch signs in on its own) and opens
 * RootActivity. An empty or invalid field, or a refused sign-in, is shown and the screen stays.
 */
public class SigninActivity extends AppCompatActivity {

    private EditText email;
    private EditText password;
    /**
     * Created in onCreate and fed by onActivityResult, so it must exist before the Facebook dialog
     * returns.
     */
    private CallbackManager callbackManager;
    /**
     * The sync account that both success paths check and sync. It is set in onCreate, before any
     * click can start a login.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);
        // The sync account of the splash; created here too when the splash did not run.
        account = SplashScreenActivity.CreateSyncAccount(this);

        email = (EditText) findViewById(R.id.signin_email);
        password = (EditText) findViewById(R.id.signin_password);

        findViewById(R.id.signin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed so spaces around a pasted address neither fail the format
                // check nor get sent. The password is sent as typed, spaces included.
                String mail = email.getText().toString().trim();
                if (TextUtils.isEmpty(mail)) {
                    showFieldError(email, R.string.signin_emptyEmail);
                } else if (!Utility.isValidEmail(mail)) {
                    showFieldError(email, R.string.signin_invalidEmail);
                } else if (TextUtils.isEmpty(password.getText())) {
                    showFieldError(password, R.string.signin_emptyPassword);
                } else {
                    login(mail, password.getText().toString());
                }
            }
        });

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The backend login uses the user id and token from the access token Facebook has
                // just granted.
                loginFacebook(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancelled login is only logged; the screen stays and shows no message.
                Crashlytics.log(Log.INFO, "signin", "facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(SigninActivity.this, R.string.signin_facebookError, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.signin_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the Facebook login. The answer comes back through onActivityResult to
                // the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(SigninActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook callback registered in onCreate would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that Calligraphy fonts apply to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void showFieldError(EditText field, int message) {
        field.setError(getString(message));
        // Focus moves to the field so its error popup shows there.
        field.requestFocus();
    }

    /** As SplashScreenActivity.login, for the typed email and password. */
    private void login(final String mail, final String pass) {
        BaselineUser user = new BaselineUser();
        user.setEmail(mail);
        user.setPassword(pass);

        BaselineClientHolder.getService().login(new BaselineRequestUserEnvelope(user), new Callback<BaselineSuccessResponse>() {
            @Override
            public void success(BaselineSuccessResponse baselineLoginSuccessResponse, Response response) {
                // The user is stored before the sync is touched or the app is opened.
                Utility.RegisterLoggedUser(mail, pass, baselineLoginSuccessResponse.getDisplayName(), baselineLoginSuccessResponse.getAccountId(), getContentResolver());
                try {
                    // A sync that is queued or running from before this login is cancelled, so the
                    // one left is the sync redirectToApplication requests afterwards.
                    if (ContentResolver.isSyncPending(account, SplashScreenActivity.AUTHORITY) || ContentResolver.isSyncActive(account, SplashScreenActivity.AUTHORITY)) {
                        Crashlytics.log(Log.DEBUG, "ContentResolver", "SyncPending, canceling");
                        ContentResolver.cancelSync(account, SplashScreenActivity.AUTHORITY);
                    }
                    Answers.getInstance().logLogin(new LoginEvent()
                            .putMethod("Manual login")
                            .putSuccess(true));
                } catch (Exception ex) {
                    // A failure while checking or cancelling the sync, or while logging the event,
                    // is only logged; the redirect below still happens.
                    Crashlytics.log(Log.ERROR, "signin", ex.getMessage());
                }
                redirectToApplication();
            }

            @Override
            public void failure(RetrofitError error) {
                Response response = error.getResponse();
                // Having no HTTP response at all (no network or a timeout, for example) is shown
                // as a connection error.
                if (response == null) {
                    Toast.makeText(SigninActivity.this, R.string.signin_connectionError, Toast.LENGTH_LONG).show();
                    return;
                }
                // The error body is parsed only when there is one; otherwise failure stays null.
                BaselineFailureResponse failure = response.getBody() == null ? null : Utility.getJsonFromBody(response.getBody(), BaselineFailureResponse.class);
                // Wrong credentials are recognised either by the status code or by the API error
                // code in the body, and are shown on the password field. Any other failure shows
                // the server's message, or a generic one when there is none.
                if (response.getStatus() == Const.NOT_LOGGED || (failure != null && failure.getApiErrorCode() == Const.INVALID_USERNAME_PASSWORD)) {
                    showFieldError(password, R.string.signin_wrongCredentials);
                } else {
                    Toast.makeText(SigninActivity.this, failure != null && failure.getMessage() != null ? failure.getMessage() : getString(R.string.signin_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** As the splash's Facebook login, for a new Facebook identity, which is stored first. */
    private void loginFacebook(final String facebookId, final String accessToken) {
        LoginFacebook loginFacebook = new LoginFacebook();
        loginFacebook.setAccessToken(accessToken);
        loginFacebook.setFacebookId(facebookId);
        BaselineExternalAppLoginRequest login = new BaselineExternalAppLoginRequest();
        login.setLogin(loginFacebook);

        BaselineClientHolder.getService().loginFacebook(login, new Callback<BaselineExternalAppLoginResponse>() {
            @Override
            public void success(BaselineExternalAppLoginResponse loginResponse, Response response) {
                // The Facebook identity is stored first. The display name and account id from the
                // response are then written onto that logged user, and only after that does the
                // header switch to Facebook credentials.
                SGDriveContentHelper.logFacebookUser(getContentResolver(), facebookId, accessToken);
                SGDriveContentHelper.UpdateLoggedUserParameter(getContentResolver(), "display_name", loginResponse.getDisplay_name());
                SGDriveContentHelper.UpdateLoggedUserParameter(getContentResolver(), "user_id", loginResponse.getAccountId());
                BaselineClientHolder.setCredentialsFacebook(facebookId, accessToken);
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Facebook login")
                        .putSuccess(true));
                redirectToApplication();
            }

            @Override
            public void failure(RetrofitError error) {
                // Any backend failure, whatever its status, gives the same short toast.
                Toast.makeText(SigninActivity.this, R.string.signin_facebookError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** As SplashScreenActivity.redirectToApplication. */
    private void redirectToApplication() {
        // Bundle.EMPTY asks for an ordinary sync with no extras.
        ContentResolver.requestSync(account, SplashScreenActivity.AUTHORITY, Bundle.EMPTY);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        // 1 makes the next launch take the auto-login branch.
        editor.putInt("isFirstTimeLaunch", 1);
        editor.apply();

        startActivity(new Intent(getApplicationContext(), RootActivity.class));
        // finish removes the sign-in screen from the back stack, so pressing back in RootActivity
        // does not return here.
        finish();
    }
}
