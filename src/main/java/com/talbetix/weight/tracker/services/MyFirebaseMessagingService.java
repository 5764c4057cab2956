/*
 * Handles Firebase Cloud Messaging callbacks: it shows incoming notification messages itself and
 * reports refreshed tokens to the app's server. A message with a notification payload supplies the
 * title and body. Three optional data keys add a downloaded large image, a tap target that opens
 * dummy_activity, and an image URL passed along as an extra. A new token is posted with Volley,
 * together with the stored email and hash, only when an email is stored. Every notification uses
 * ID 0, so each new one replaces the one before.
 */
package com.talbetix.weight.tracker.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talbetix.weight.tracker.R;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.AppController;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.dummy_activity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Reassigned in onNewToken and sendRegistrationToServer; the anonymous request later reads it
     * inside getParams when Volley builds the body.
     */
    AppUtilDAO appdao;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.

        if (remoteMessage.getNotification() != null) {
            String notTitle = remoteMessage.getNotification().getTitle();
            String notBody = remoteMessage.getNotification().getBody();

            // Keys missing from the data map come back as null, and sendNotification checks for
            // that before use.
            String bigImageURL = remoteMessage.getData().get("bigImageURL");
            String navigateURL = remoteMessage.getData().get("navigateURL");
            String imageURL = remoteMessage.getData().get("imageURL");

            sendNotification(notTitle, notBody, bigImageURL, navigateURL, imageURL);
        }
    }

    /**
     * Called when the token is refreshed; sends it to the server if a user is logged in.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        appdao = new AppUtilDAO(this);
        // An empty stored email is treated as logged out, so the token is not sent.
        if(appdao.GetEmail().length() > 0){
            sendRegistrationToServer(token);
        }
    }

    private void sendRegistrationToServer(final String token) {
        appdao = new AppUtilDAO(this);

        // POSTs the token with tag UPDATE_TOKEN; the response is only logged, and a failure is
        // only logged with no further action.
        StringRequest sendRequest = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Response: " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, String.valueOf(error.getMessage()));
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the request body, so email and hash are read at
                // send time and sent form-encoded.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", appdao.GetEmail());
                params.put("hash", appdao.GetHash());
                params.put("tag", "UPDATE_TOKEN");
                params.put("firebase_token", token);

                return params;
            }
        };
        // Adding request to request queue
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The "update token" tag lets queued requests be cancelled by tag through the app's
        // request queue.
        AppController.getInstance().addToRequestQueue(sendRequest, "update token");
    }

    public Bitmap getBitmapFromURL(String strURL) {
        try {
            // A blocking download on the calling thread; the whole image is decoded before the
            // method returns.
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     */

    private void sendNotification( String title, String messageBody, String bigImageURL, String navigateURL, String imageURL) {
        NotificationCompat.Builder notificationBuilder = null;
        String channelId = getString(R.string.default_notification_channel_id);

        Bitmap bm = null;
        // The big image is fetched only when the URL is longer than 4 characters and matches
        // Patterns.WEB_URL.
        if(bigImageURL != null && bigImageURL.length() > 4 && Patterns.WEB_URL.matcher(bigImageURL).matches() ){
            bm = getBitmapFromURL(bigImageURL);
        }

        // A non-empty navigateURL makes the notification tappable; without it no content intent is
        // set.
        if(navigateURL != null && navigateURL.length() > 0) {

            Intent intent = new Intent(this, dummy_activity.class);
            intent.putExtra("NOTI_URL", navigateURL);
            intent.putExtra("NOTI_IMAGEURL", imageURL);
            // CLEAR_TOP reuses an existing dummy_activity in the task instead of stacking another
            // one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
            // replaced by the latest message's URLs.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(bm!= null) {
                // When expanded, the big-picture style shows the title with the body as its
                // summary under the image.
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                s.setBigContentTitle(title);
                s.setSummaryText(messageBody);
                s.bigPicture(bm);
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.main_logo)
                                .setContentTitle(title)
                                .setStyle(s)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
            }
            else{
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.main_logo)
                                .setContentTitle(title)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
            }
        }
        else{
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(bm!= null) {
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                s.setBigContentTitle(title);
                s.setSummaryText(messageBody);
                s.bigPicture(bm);
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.main_logo)
                                .setContentTitle(title)
                                .setStyle(s)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri);
            }
            else{
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.main_logo)
                                .setContentTitle(title)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri);
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);



        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not make a duplicate, so repeating
            // this on every message is allowed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 replaces any earlier notification from this service instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
