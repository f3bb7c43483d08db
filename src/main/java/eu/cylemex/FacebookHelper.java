/*
 * Wraps Facebook login and a profile request around one activity. The constructor registers the
 * caller's login callback with the shared LoginManager through a private CallbackManager. That
 * manager only receives results if the activity forwards its onActivityResult here.
 * getFacebookProfile asks the Graph API for the current user's id, name and email and hands the
 * JSON, with the access token added, to its own callback. Transient failures are retried on a
 * Handler after a fixed delay.
 */
package eu.cylemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    public FacebookHelper(Activity act, FacebookCallback fbCallback){
        mActivity=act;
        mCallbackManager = CallbackManager.Factory.create();
        // Bound to the looper of the constructing thread, so delayed retries run on that thread.
        mRetryHandler=new Handler();
        LoginManager.getInstance().registerCallback(mCallbackManager, fbCallback);
    };

    Activity mActivity;
    CallbackManager mCallbackManager;
    Handler mRetryHandler;

    public void destroy(){
        // After this call, onActivityResult must not be called.
        mCallbackManager=null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        mCallbackManager.onActivityResult(requestCode,resultCode, data);
    }

    public void logInWithReadPermissions(List<String> permissions){
        LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
    }

    public interface FacebookProfileWithImageRequestCallback{

        void onSuccess(JSONObject profile);
        void onError();
    }

    public void getFacebookProfile(final int retries, final FacebookProfileWithImageRequestCallback cb){
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Without a current token the method returns and neither callback runs.
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (response.getError() == null) {
                                try{
                                    // The token object is stored under "token"; a JSONException
                                    // here is ignored and success is still reported.
                                    response.getJSONObject().putOpt("token",accessToken);
                                }
                                catch (JSONException jse){

                                }
                                cb.onSuccess(response.getJSONObject());
                            }
                            else if(response.getError().getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
                                // Starts the login flow to recover the session; this branch calls
                                // neither onSuccess nor onError.
                                LoginManager.getInstance().resolveError(mActivity, response);

                            }
                            else if(response.getError().getCategory() == FacebookRequestError.Category.TRANSIENT) {
                                // Each retry waits 2000 ms and counts down, so retries = 2 allows
                                // three requests in all before onError.
                                if (retries > 0) {
                                    mRetryHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            getFacebookProfile(retries - 1, cb);
                                        }
                                    }, 2000);
                                }
                                else {
                                    cb.onError();
                                }

                            }
                            else {
                                cb.onError();
                            }
                        }

                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name, email");
            request.setParameters(parameters);
            request.executeAsync();
        }

    }

}
