/*
 * Builds the Retrofit client for the REST API and hands out its service proxy. Each request passes
 * through an OkHttp chain that first appends the device language and, when a user is stored, that
 * user's access token as query parameters, then goes through the connectivity interceptor, and is
 * finally logged in full. Gson converts the JSON bodies to and from model objects.
 */
package eu.cylemex.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.cylemex.Cylemex;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class CylemexClient {

    private static final String TAG = CylemexClient.class.getCanonicalName();
    /**
     * The value is in seconds and is used for the connect, read and write timeouts alike.
     */
    private static final int CONNECTION_TIMEOUT = 30;

    private Retrofit mRestAdapter;
    private CylemexService mCylemexService;
    private Context mContext;

    /**
     * The base URL is taken from the cylemex.api.url system property when it is set, and from the
     * built-in default otherwise. Retrofit needs it to end in a slash so that the relative
     * endpoint paths resolve beneath it.
     */
    public CylemexClient(Context context) {
        mContext = context;
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        mRestAdapter = new Retrofit.Builder()
                .baseUrl(System.getProperty("cylemex.api.url", "https://app.service-host.example/web/api/"))
                .client(getOkHttpClient(mContext))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * The proxy is created on the first call, and that same instance is returned on every later
     * call.
     */
    public CylemexService getCylemexService() {
        if (mCylemexService == null) {
            mCylemexService = mRestAdapter.create(CylemexService.class);
        }
        return mCylemexService;
    }

    private OkHttpClient getOkHttpClient(Context context) {

        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        okClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request = chain.request();
                // The language is read from the default locale each time a request is sent, so a
                // locale change applies to the next request. For example, a German locale adds
                // lang=de.
                HttpUrl.Builder newUrlBuilder = request.url().newBuilder()
                        .addQueryParameter("lang", Locale.getDefault().getLanguage());

                // When no user is stored, the request carries only the lang parameter.
                if (Cylemex.preferenceHelper.getUser() != null) {
                    newUrlBuilder.addQueryParameter("accessToken", Cylemex.preferenceHelper.getUser().accessToken);
                }

                Request newRequest = request.newBuilder()
                        .url(newUrlBuilder.build())
                        .build();

                return chain.proceed(newRequest);
            }
        });
        // Interceptors run in the order they are added. So this interceptor and the logger both
        // see the URL that already carries lang and accessToken.
        okClientBuilder.addInterceptor(new ConnectivityInterceptor(mContext));

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Keep the access token out of the logged request URLs
                Timber.tag(TAG).d(message.replaceAll("accessToken=[^&\\s]*", "accessToken=***"));
            }
        });
        // At BODY level, the headers and bodies of both requests and responses are logged, not
        // only the request line.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okClientBuilder.addInterceptor(httpLoggingInterceptor);

        okClientBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        okClientBuilder.readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        okClientBuilder.writeTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);

        return okClientBuilder.build();
    }
}
