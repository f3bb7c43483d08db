/*
 * Splash screen: it asks for location permission, runs a ripple animation, and after a fixed delay
 * loads the category list before sending the user onward. When the categories call answers or
 * fails, the Next callback opens the main screen if a user is stored, otherwise the login screen,
 * and finishes the splash. onDestroy removes pending handler work and stops the animation.
 */
package eu.cylemex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.skyfishjy.library.RippleBackground;

import eu.cylemex.models.Category;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    RippleBackground rippleBackground;
    final int LOCATION_PERMISSION_REQUEST_CODE = 1225;
    /**
     * Delay of 6000 ms before the categories call starts, regardless of how fast permission or
     * location arrive.
     */
    private static int SPLASH_TIME_OUT = 6000;
    /**
     * Runs the delayed start; what is still pending is dropped in onDestroy.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        requestPos();

        rippleBackground=(RippleBackground)findViewById(R.id.pulse);
        rippleBackground.startRippleAnimation();

        handler.postDelayed(new Runnable()  {
            @Override
            public void run() {
                getCategories(new Next() {
                    @Override
                    public void goTo(Bundle extras) {
                        PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext(),null);
                        if (preferenceHelper.getUser() != null) {
                            // goTo is only called with null here, so the main screen receives a
                            // new empty Bundle.
                            Bundle bundle = extras == null ? new Bundle() : extras;
                            ActivityHelper.fadeOnTop(SplashActivity.this, MainActivity.class, bundle, -1);
                        } else {
                            ActivityHelper.fadeOnTop(SplashActivity.this, LoginActivity.class, null, 0);
                        }

                    finish();
                }});
            }
        }, SPLASH_TIME_OUT);
    }



    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        rippleBackground.stopRippleAnimation();
        super.onDestroy();
    }

    private void getCategories(final Next next) {
        Call<ArrayList<Category>> call = Cylemex.client.getCylemexService().categories();
        call.enqueue(new retrofit2.Callback<ArrayList<Category>>() {

            @Override
            public void onResponse(Call<ArrayList<Category>> call, Response<ArrayList<Category>> response) {

                // Categories are saved only from a successful, non-empty answer; in every case the
                // app moves on, so a network failure never keeps the user on the splash.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    Cylemex.preferenceHelper.saveCategories(response.body());
                }
                next.goTo(null);
            }

            @Override
            public void onFailure(Call<ArrayList<Category>> call, Throwable t) {
                next.goTo(null);
            }
        });
    }

    private interface Next {
        void goTo(Bundle extras);
    }

    public void requestPos(){
        // The request is made only when neither fine nor coarse location is granted; with either
        // one granted the last position is refreshed straight away.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }else {
            Cylemex.refreshLastPos(getApplicationContext());
        }
    }
}
