/*
 * Provides the login screen with Facebook sign-in, Google sign-in and a skip link. Each provider
 * returns a token, which is sent with the provider name as a User.Login to the app's login
 * service. A successful response saves the returned user through the preference helper and calls
 * keepOn, which decides how to move on. Google's result arrives through onActivityResult under
 * REQ_CODE, and every result is also forwarded to FacebookHelper so Facebook's own flow completes.
 * Launching with the EXTRA_BACK_TO_MAIN extra hides the skip link and makes a successful login
 * simply finish this screen.
 */
package eu.cylemex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import eu.cylemex.models.User;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity handling the log in with Facebook or Google
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Used to skip the log in
     */
    private TextView mSkip;
    /**
     * Starts the Facebook login flow through FacebookHelper.
     */
    private Button mFacebookLgn;
    /**
     * Starts the Google sign-in intent.
     */
    private Button mGoogleLgn;

    FacebookHelper mFacebookHelper;
    private CallbackManager mCallbackManager;

    /**
     * Lets onActivityResult tell the Google sign-in result apart from other results.
     */
    private static final int REQ_CODE = 9001;

    private GoogleApiClient googleApiClient;

    /**
     * Only the presence of this key is checked, never its value.
     */
    static final String EXTRA_BACK_TO_MAIN = "EXTRA_BACK_TO_MAIN";

    static final String EXTRA_TOKEN = "EXTRA_TOKEN";

    PreferenceHelper mPreferenceHelper;
    /**
     * Stays false when the activity is started without extras.
     */
    private boolean backToMain;
    /**
     * Set only by the skip link and read by keepOn to choose a launch without clearing the task.
     */
    private boolean pressSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getApplication());

        try {
            // Each signing certificate is hashed with SHA-1 and logged in Base64, the key-hash form
            // Facebook Login uses.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "eu.cylemex",
                    PackageManager.GET_SIGNATURES);
            // Each signing certificate is handled in turn, so an app signed with several keys logs
            // one hash per key.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignore) {

        }

        // Turns on the Facebook SDK's debug logging.
        FacebookSdk.setIsDebugEnabled(true);

        setContentView(R.layout.activity_login);
        mCallbackManager = CallbackManager.Factory.create();

        mFacebookLgn = (Button)findViewById(R.id.facebook);
        mGoogleLgn = (Button)findViewById(R.id.google);
        mSkip = (TextView) findViewById(R.id.skip);

        // getExtras returns null when the intent carries no extras, hence the guard.
        if(getIntent().getExtras() != null){
            backToMain = getIntent().getExtras().containsKey(EXTRA_BACK_TO_MAIN);
        }

        if(backToMain){
            mSkip.setVisibility(View.GONE);
        }

        // Requesting an ID token makes getIdToken return the token that handleResults sends to the
        // server. Without it the Google login request would carry no token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pressSkip must be set before keepOn reads it.
                pressSkip = true;
                keepOn();
            }
        });

        mGoogleLgn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // Callback registration
        mFacebookHelper = new FacebookHelper(this, new FacebookCallback<LoginResult>() {
            // Runs after Facebook login succeeds. The Facebook access token is exchanged with the
            // app's own login service.
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d("DEBUG", "Entering FacebookHelper OnSuccess...");

                startLoading();

                Log.d("DEBUG", "Sending Login Token to App.");
                // The provider name tells the server which kind of token follows.
                Call<User> caller = Cylemex.client.getCylemexService().login(new User.Login("facebook", loginResult.getAccessToken().getToken()));

                Log.d("DEBUG", "Send Login Token to App.");

                caller.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        Log.d("DEBUG", "App Responded.");
                        if (response.isSuccessful()) {
                            Log.d("DEBUG", "Entering FacebookHelper OnRespose Success...");
                            Cylemex.preferenceHelper.saveUser(response.body());
                            // The loading dialog is dismissed before keepOn moves away from this
                            // screen.
                            stopLoading();
                            keepOn();
                        } else {
                            Log.d("DEBUG", "Entering FacebookHelper OnRespose Failure...");

                            Log.d("DEBUG", "App Code: " + response.code());

                            Log.d("DEBUG", "App Message: " + response.message());
                            try {
                                // Reading the error body can throw IOException, which is only
                                // printed.
                                Log.d("DEBUG", "App Body: " + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // stopLoading with an icon and text closes the loading indicator and
                            // shows the error in one step.
                            stopLoading(R.drawable.ic_dialog_error, getApplicationContext().getResources().getString(R.string.please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        Log.d("DEBUG", "Entering FacebookHelper OnFailure...");
                        stopLoading(R.drawable.ic_dialog_error, getApplicationContext().getResources().getString(R.string.please_try_again));
                    }
                });
            }

            @Override
            public void onCancel() {
                // No loading dialog is open yet here, so the message needs a dialog of its own.
                showMessage(R.drawable.ic_dialog_error, getApplicationContext().getResources().getString(R.string.please_try_again));
            }

            @Override
            public void onError(FacebookException exception) {
                // A Facebook SDK error gets the same retry message as a cancelled login.
                showMessage(R.drawable.ic_dialog_error, getApplicationContext().getResources().getString(R.string.please_try_again));
            }
        });

        mFacebookLgn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the public profile and email read permissions.
                mFacebookHelper.logInWithReadPermissions(Arrays.asList("public_profile", "email"));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void signIn() {
        Log.d("DEBUG", "Entering SignIn...");
        // The chosen account comes back through onActivityResult with REQ_CODE.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, REQ_CODE);
    }

    private void handleResults(GoogleSignInResult result) {
        Log.d("DEBUG", "Entering handleResults...");
        Log.d("DEBUG", "Status: " + result.getStatus().toString());
        if (result.isSuccess()) {
            Log.d("DEBUG", "...IS SUCCESS.");
            GoogleSignInAccount account = result.getSignInAccount();
            String id = account.getId();

            // If the account has no id, no request is sent, and no loading indicator or message is
            // shown.
            if (id != null) {

                // The Google ID token, available because of requestIdToken in onCreate, is what
                // the server receives.
                Call<User> caller = Cylemex.client.getCylemexService().login(new User.Login("google",account.getIdToken()));
                // Loading starts before enqueue, so the callbacks always have an indicator to
                // stop.
                startLoading();
                caller.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()){
                            Cylemex.preferenceHelper.saveUser(response.body());
                            stopLoading();
                            keepOn();
                        }
                        else{
                            stopLoading(R.drawable.ic_dialog_error, getApplicationContext().getResources().getString(R.string.please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        stopLoading(R.drawable.ic_dialog_error, getApplicationContext().getResources().getString(R.string.please_try_again));
                    }
                });
            }

        } else {
            // Covers a cancelled picker and any unsuccessful sign-in status.
            Log.d("DEBUG", "...IS FAILED.");
            showMessage(R.drawable.ic_dialog_error, getApplicationContext().getResources().getString(R.string.please_try_again));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to FacebookHelper whatever its request code, so Facebook's login
        // activity can report back to the callback set up in onCreate.
        mFacebookHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleResults(result);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook helper before the activity is torn down.
        mFacebookHelper.destroy();
        super.onDestroy();
    }

    /**
     * Three outcomes: when called to return to a previous screen it only finishes; after a login
     * it starts MainActivity as a fresh task; after a skip it starts MainActivity normally.
     */
    public void keepOn(){
        // start the app
        if (backToMain == true) {
            finish();
        } else if(!pressSkip) {
            // Clearing the task makes MainActivity the only activity, so pressing back does not
            // return to the login screen.
            ActivityHelper.launch(this, MainActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // Launched without the task flags, unlike the post-login path above.
            ActivityHelper.launch(this, MainActivity.class);
        }
    }
}
