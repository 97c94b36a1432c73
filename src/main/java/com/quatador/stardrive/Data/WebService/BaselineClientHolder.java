/*
 * Builds one Retrofit client for the BaselineClient interface the first time it is asked for, and
 * keeps it for the process together with the Authorization header value that its requests carry.
 * getService creates the client lazily: an OkHttp transport with connect and read timeouts from
 * Const, an endpoint read from SgdriveApplication.CurrentEnvironnement, and an interceptor that
 * adds the header. The two credential setters replace the shared header value. Because the
 * interceptor reads that value on each request, new credentials apply to later requests without
 * rebuilding the client.
 */
package com.quatador.stardrive.Data.WebService;

import android.util.Base64;

import com.quatador.stardrive.SgdriveApplication;
import com.quatador.stardrive.Tools.Const;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Holds the one BaselineClient and the credentials of the signed-in user, which go with every
 * later call as an Authorization header: "Basic base64(login:password)" after a plain login,
 * "Facebook base64(facebookId:accessToken)" after a Facebook login.
 */
public class BaselineClientHolder {

    private static BaselineClient service;
    private static String authorization;

    public static synchronized BaselineClient getService() {
        // The method is synchronized, so when two threads call it at the same time one waits and
        // then finds the client the other built.
        if (service == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(Const.REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(Const.READ_TIMEOUT, TimeUnit.MILLISECONDS);
            service = new RestAdapter.Builder()
                    // Read on each call, so a changed environment applies at once.
                    .setEndpoint(new Endpoint() {
                        @Override
                        public String getUrl() {
                            return SgdriveApplication.CurrentEnvironnement;
                        }

                        @Override
                        public String getName() {
                            return "baseline";
                        }
                    })
                    .setClient(new OkClient(okHttpClient))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Until one of the credential setters has run, requests go out with no
                            // Authorization header.
                            if (authorization != null) {
                                request.addHeader("Authorization", authorization);
                            }
                        }
                    })
                    .build()
                    .create(BaselineClient.class);
        }
        return service;
    }

    public static void setCredentialsPassword(String login, String password) {
        authorization = "Basic " + encode(login + ":" + password);
    }

    public static void setCredentialsFacebook(String facebookId, String facebookAccessToken) {
        authorization = "Facebook " + encode(facebookId + ":" + facebookAccessToken);
    }

    private static String encode(String credentials) {
        // NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
        // would split the header. The bytes come from the platform default charset; for example
        // "a:b" encodes to "YTpi".
        return Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }
}
