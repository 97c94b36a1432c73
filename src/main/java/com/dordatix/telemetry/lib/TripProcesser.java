package com.dordatix.telemetry.lib;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Polls the server about one trip on each timer run. It stops on 200, on any status other than 200
 * or 409, or once errorCounter reaches ERROR_BREAK.
 */
public class TripProcesser extends TimerTask {

    private static final String TAG = "TripProcesser";
    private Trip mTrip;
    private ITripTransmissionObserver mObserver;
    private Timer mTimer;
    private int errorCounter;
    private String mUrl;

    private static final int ERROR_BREAK = 5;

    public TripProcesser(Trip trip, ITripTransmissionObserver observer, String url, Timer timer){

        mTrip       = trip;
        mObserver   = observer;
        mUrl        = url;
        mTimer      = timer;
        // Starting at 1 with ERROR_BREAK 5: four runs get 409 answers, then the fifth run cancels
        // without sending a request. The observer is not notified in that case.
        errorCounter = 1;
    }

    @Override
    public void run() {

        Log.d(TAG, "RUN FUNCTION "+ errorCounter);

        //check whether to keep this task alive, task will repeat over and over until server trip is receiving
        //at ERROR_BREAK that will means server events are not receiving all the time
        if(errorCounter == ERROR_BREAK){
            // Timer.cancel discards every task scheduled on this timer, so the timer must serve
            // only this task.
            mTimer.cancel();
            mTimer.purge();
        }else{

            try {
                //send trip to the server
                sendToServer(mTrip);
            }catch (IOException e) {
                // This catches both network failures and the status error thrown below. A network
                // failure does not increase errorCounter, so it does not count toward ERROR_BREAK.
                Log.d(TAG, "REQUEST EXCEPTION "+e.getMessage());
            }
        }

    }

    private void sendToServer(Trip trip) throws IOException {

        Log.i(TAG ,"TRIP RECEIVE URL " + mUrl);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(mUrl);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("trip_id", trip.getId()));
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        HttpResponse response = httpClient.execute(httpPost);
        StatusLine statusLine = response.getStatusLine();
        // The body is not read: closing the client releases its connection.
        httpClient.getConnectionManager().shutdown();
        Log.i(TAG, "REQUEST STATUS " + statusLine);
        // Any status other than 200 or 409 ends polling at once, and the observer is never called.
        if (statusLine.getStatusCode() != HttpStatus.SC_OK
                && statusLine.getStatusCode() != HttpStatus.SC_CONFLICT) {

            mTimer.cancel();
            mTimer.purge();
            throw new IOException("TRIP NOT RECEIVE YET" + trip.getId() + ". Received status "
                    + statusLine.getStatusCode() + ": "
                    + statusLine.getReasonPhrase() + " from server");
        }

        if(statusLine.getStatusCode() == HttpStatus.SC_CONFLICT){
            //trip not processed yet, count this attempt and retry on the next run
            errorCounter++;
            Log.i(TAG,"409 STATUS "+ errorCounter);
        }

        if(statusLine.getStatusCode() == HttpStatus.SC_OK){

            //successfully send this trip to the server
            mTimer.cancel();
            mTimer.purge();
            // The observer is called only after a 200 response.
            mObserver.onTripProcess(mTrip);
            Log.i(TAG,"Trip "+trip.getId()+" successfully receive by server");
        }

    }
}
