/*
 * Uploads recorded trips to a server as form-encoded HTTP POSTs carrying gzip-compressed,
 * Base64-encoded JSON, each on a new background thread. transmit checks the trip's status, saves
 * it as waiting through TripDatabase and starts a TransmitWorker. The worker loads the trip's
 * events, encodes them with encodeTrip and encodeExtraData, calls sendToServer, records the trip
 * as sent or failed in the database and reports to the observer. After a successful upload the
 * trip is deleted from the database. transmitDebugData takes a separate path: it compresses a file
 * and posts it without changing trip state or calling the observer.
 */
package com.dordatix.telemetry.lib;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class TripTransmitter {

    private static final String TAG = "TripTransmitter";

    /**
     * Read by sendToServer only when a worker reaches the send, so a setUrl call also redirects
     * workers already started but not yet sending; the debug path uses its own url instead.
     */
    private String mUrl;
    private TripDatabase mDb;
    /**
     * Its callbacks run on the worker thread, not on the thread that called transmit.
     */
    private ITripTransmissionObserver mObserver;

    public TripTransmitter(String url, ITripTransmissionObserver observer, TripDatabase db) {
        mUrl = url;
        mObserver = observer;
        mDb = db;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Transmit a trip to the server
     * 
     * @param trip - The trip object to transmit
     * @return True if the transmit process is started, false if the trip
     *         isn't eligible for transmission (Must be in LOCAL or FAILED state)
     */
    public boolean transmit(Trip trip) {
        // Only LOCAL or FAILED trips pass, so a failed upload can be retried by calling transmit
        // again.
        Trip.TransmitStatus txStatus = trip.getTransmitStatus();
        if(txStatus != Trip.TransmitStatus.LOCAL && txStatus != Trip.TransmitStatus.FAILED) {
            Log.e(TAG, "Duplicate transmit request rejected for trip "+trip.getId()
                    +" due to status "+txStatus);
            return false;
        }
        // Ok to transmit the data! Saved as waiting at once, so a trip loaded again before the
        // worker runs is refused above.
        trip.markAsWaiting();
        mDb.update(trip);
        // Each accepted trip gets its own thread; nothing here limits how many run at once.
        new Thread(new TransmitWorker(trip)).start();
        return true;
    }

    /**
     * Transmit debug data to a server.
     * 
     * @param url - Full url to transmit to.
     * @param trip - Trip object.
     * @param file - File to send to the server
     */
    public void transmitDebugData(String url, Trip trip, File file) {
        new Thread(new DebugTransmitWorker(url, trip, file)).start();
    }

    /**
     * Serialises the trip with its loaded events, gzips the bytes in memory and Base64-encodes the
     * result; Base64.DEFAULT wraps the output with line breaks, which the form encoding later
     * escapes.
     */
    private String encodeTrip(Trip trip) throws IOException {
        String json = trip.toJSON();

        ByteArrayOutputStream rstBao = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(rstBao);
        zos.write(json.getBytes());
        zos.close();

        return Base64.encodeToString(rstBao.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Same gzip and Base64 steps as encodeTrip, applied to the trip's extra data; the worker
     * tolerates its failure and sends without it.
     */
    private String encodeExtraData(Trip trip) throws IOException {
        String json = trip.extraDataToJSON();

        ByteArrayOutputStream rstBao = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(rstBao);
        zos.write(json.getBytes());
        zos.close();

        return Base64.encodeToString(rstBao.toByteArray(), Base64.DEFAULT);
    }

    private class DebugTransmitWorker implements Runnable {

        private String url;
        private Trip trip;
        private File file;

        public DebugTransmitWorker(String url, Trip trip, File file) {
            this.url = url;
            this.trip = trip;
            this.file = file;
        }
        @Override
        public void run() {
            // The whole compressed file is held in memory before it is encoded and posted.
            ByteArrayOutputStream rstBao = new ByteArrayOutputStream();
            boolean transmit = true;
            {
                FileInputStream input = null; 
                try {
                    // The file is copied in 1024-byte chunks, so a 2500-byte file takes reads of
                    // 1024, 1024 and 452 bytes before read returns -1.
                    GZIPOutputStream zos = new GZIPOutputStream(rstBao);
                    input = new FileInputStream(file);
                    // Read the file into the zipper
                    byte[] byteBuffer = new byte[1024];
                    while(true) {
                        int bytesRead = input.read(byteBuffer);
                        if(bytesRead == -1)
                            break;
                        zos.write(byteBuffer, 0, bytesRead);
                    }
                    zos.flush();
                    zos.close();
                } catch (IOException e) {
                    // On an encoding failure nothing is posted; the failure is only logged.
                    transmit = false;
                    Log.e(TAG, "Failed to encode debug data for trip "+trip.getId(), e);
                } finally {
                    try { input.close(); } catch (Exception e2) {}
                }
            }
            if(transmit) {
                byte[] bytes = rstBao.toByteArray();
                String gz64data = Base64.encodeToString(bytes, Base64.DEFAULT);

                Log.i(TAG, "BASE URL" + url);
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);

                    // The capacity of 2 is only an initial size; the list grows to hold all three
                    // fields.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("device_trip_id", trip.getId()));
                    nameValuePairs.add(new BasicNameValuePair("user_id", trip.getUserId()));
                    nameValuePairs.add(new BasicNameValuePair("gz64data", gz64data));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    httpPost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httpPost);
                    StatusLine status = response.getStatusLine();
                    // The body is not read: closing the client releases its connection.
                    httpClient.getConnectionManager().shutdown();

                    // Only 200 counts as success here, while sendToServer also accepts 201; either
                    // way the outcome is only logged.
                    if(status.getStatusCode() != 200) {
                        Log.e(TAG, "Failed to transmit debug data for trip "+trip.getId()+
                                ". Received status "+status.getStatusCode()+": "+status.getReasonPhrase()+" from server");
                    } else {
                        Log.i(TAG, "Debug data for Trip "+trip.getId()+" successfully transmitted to server"  );
                    }
                } catch (IOException ioe) {
                    Log.e(TAG, "Failed to send debug data for trip "+trip.getId(), ioe);
                }
            }
        }

    }

    private class TransmitWorker implements Runnable {

        /**
         * Holds the parsed server reply; its trip_id is handed to the observer on success.
         */
        private Trip mTrip;
        private TripDetails mTripDetails;

        public TransmitWorker(Trip trip) {
            mTrip = trip;
        }

        @Override
        public void run() {

            // Mark as waiting
            mTrip.markAsWaiting();
            // Saved as waiting again from the worker thread before any slow work starts.
            mDb.update(mTrip);

            // Make sure the events are attached to the trip
            mTrip.loadEvents(mDb);
            mTrip.loadRawEvents(mDb);

            String data;
            try {
                data = encodeTrip(mTrip);
            } catch (IOException e) {
                Log.e(TAG, "Failed to encode trip "+mTrip.getId(), e);

                // Trip failed to encode. Mark as failed, and error
                mTrip.markAsFailed("Encoding failed " +e.getMessage());
                mDb.update(mTrip);
                mObserver.onTransmissionFailure(mTrip, "Failed to encode trip", e);
                return;
            }

            // Encode the extra data. If this fails,
            // still try to send the trip without it
            String extraData = null;
            // On failure extraData stays null, and sendToServer then leaves out the extra_data
            // field.
            try {
                extraData = encodeExtraData(mTrip);
            } catch(IOException e) {
                Log.e(TAG, "Failed to encode extra data for trip "+mTrip.getId(), e);
            }

            try {
                mTripDetails = sendToServer(mTrip, data, extraData);
            } catch (IOException e) {
                Log.e(TAG, "Failed to send trip IOException" +mTrip.getId(), e);

                // Trip failed to send. Mark as failed, and error
                mTrip.markAsFailed("Sending failed " +e.getMessage());
                mDb.update(mTrip);
                mObserver.onTransmissionFailure(mTrip, "Failed to transmit trip", e);
                return;
            }catch (IllegalStateException ie) {
                Log.e(TAG, "Failed to send trip Ilegal State" +mTrip.getId(), ie);

                // Not taken as sent either. Mark as failed, and error
                mTrip.markAsFailed("Sending failed " +ie.getMessage());
                mDb.update(mTrip);
                mObserver.onTransmissionFailure(mTrip, "Failed to transmit trip", ie);
                return;
            }

            // Mark the trip as uploaded
            mTrip.markAsSent();
            // The sent status is stored before the observer is told and before deleteTrip removes
            // the trip and its events.
            mDb.update(mTrip);

            // Everything succeeded
            mObserver.onTransmissionSuccess(mTrip, mTripDetails.trip_id);

            //delete the events and the raw events.
            //They are saved on the server now
            mDb.deleteTrip(mTrip);

            return;
        }
    }

    /**
     * Posts five fields, or six with extra data, reads the whole body, parses it as TripDetails
     * and only then checks the status; every failure surfaces as an IOException, which the worker
     * turns into a FAILED trip.
     */
    private TripDetails sendToServer(Trip trip, String data, String extraData)
            throws IOException {

        Log.i(TAG, "SEND TO SERVER BASE URL " + mUrl);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(mUrl);

        // Another initial-size hint; the list grows to five or six entries.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("device_trip_id", trip.getId()));
        nameValuePairs.add(new BasicNameValuePair("user_id", trip.getUserId()));
        // Start and end go as decimal strings of the trip's long values.
        nameValuePairs.add(new BasicNameValuePair("start", Long.toString(trip.getStart())));
        nameValuePairs.add(new BasicNameValuePair("end", Long.toString(trip.getEnd())));
        nameValuePairs.add(new BasicNameValuePair("gz64events", data));
        if(extraData != null)
            nameValuePairs.add(new BasicNameValuePair("extra_data", extraData));

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
        httpPost.setEntity(entity);

        HttpResponse response = httpClient.execute(httpPost);
        StatusLine status = response.getStatusLine();
        InputStream is = response.getEntity().getContent();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuffer responseObj = new StringBuffer();

        // Each line of the body is kept followed by a carriage return, so a body of one JSON line
        // becomes that line plus one trailing carriage return before parsing.
        while ((line = rd.readLine()) != null) {
            responseObj.append(line);
            responseObj.append('\r');
        }
        rd.close();
        // The connection is shut down only after the body has been fully read.
        httpClient.getConnectionManager().shutdown();

        Gson gsonResponse = new Gson();
        TripDetails result;
        Log.i(TAG, "Response from server :" + responseObj.toString());

        // Parsing comes before the status check, so an error status with a body that is not valid
        // JSON is reported as an incorrect response, not with its status code.
        try {
            result = gsonResponse
                    .fromJson(responseObj.toString(), TripDetails.class);
        } catch(Exception e) {
            throw new IOException("Failed to transmit trip "+trip.getId()+". Received incorrect response from server");
        }
        // An empty body parses to null: no details, so the trip is not taken as sent.
        if(result == null) {
            throw new IOException("Failed to transmit trip "+trip.getId()+". Received empty response from server");
        }

        // Either 200 or 201 is accepted as success, and only after a non-null TripDetails has been
        // parsed.
        if(status.getStatusCode() != 201 && status.getStatusCode() != 200) {
            throw new IOException("Failed to transmit trip "+trip.getId()+". Received status "+status.getStatusCode()+": "+status.getReasonPhrase()+" from server");
        } else {
            Log.i(TAG, "Trip "+trip.getId()+" successfully transmitted to server" );

            // A JSON notice containing the trip id is handed to UDP_Client only on the success
            // path, before the parsed details are returned.
            UDP_Client udpClient = new UDP_Client();
            String strTripSentMsg ="Trip transmitted successfully, device_trip_id:" +trip.getId();
            udpClient.Message = "{\"eventAndroid\":\"" + strTripSentMsg + "\"}";
            udpClient.sendMessage();

        }

        return result;
    }
}
