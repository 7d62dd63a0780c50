/*
 * Turns incoming Google Cloud Messaging intents into system notifications, running on the
 * IntentService worker thread. onHandleIntent classifies each intent: send-error and
 * deleted-message events are only printed, and regular messages go to sendNotification. There,
 * NotiData copies the title, text, badge, image URL and sound out of the intent extras. A
 * framework or support-library builder then turns them into a notification that opens GameActivity
 * when tapped. If an image URL is present, the image is downloaded synchronously and shown in an
 * expanded big-picture view. CustomNotification returns false, so the standard builder path always
 * runs.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valmenix.hero.GameActivity;
import com.valmenix.hero.R;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

public class GcmIntentService extends IntentService 
{
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    static final long PUSH_TIME = (1000 * 60 * 5);
    static final String PREF_PUSH_TIME = "push_time";  
    
    private static final String TAG = "Google Cloud Message Service";

    /**
     * IntentService needs a public no-argument constructor so the system can create the service;
     * the string given to super names its worker thread.
     */
    public GcmIntentService() 
    {
        super("GcmIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking image
     * download in sendNotification does not stall the UI thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        // getMessageType sorts the intent into send error, deleted messages or a normal message;
        // any other type falls through all three branches and is ignored.
        String messageType = gcm.getMessageType(intent);
        // An intent with an empty extras bundle produces no log line and no notification.
        if(!extras.isEmpty())
        {
            if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                System.out.println("MOC CGM Send error : " + extras.toString());
            }
            else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                System.out.println("MOC CGM Deleted messages on server : " + extras.toString());
            }
            else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                System.out.println("Push : " + extras.toString());
                
                // The whole intent is passed rather than the bundle, because NotiData reads its
                // fields through the Intent's typed getters.
                sendNotification(intent);
            }
            
        }
    }
    
    // Custom notification layout is disabled; the standard notification is always used.
    @SuppressLint({ "NewApi", "SimpleDateFormat" })
	private boolean CustomNotification(NotiData data, PendingIntent pi, long time)
    {
        // The three arguments are not read, and false tells both callers to build the standard
        // notification themselves.
        return false;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void sendNotification(Intent data) 
    {
        // A null intent posts nothing.
        if(data != null)
        {
            System.out.println("intent : " + data.toString());
            
            // Held in a field, so each push replaces the data of the previous one.
            _data = new NotiData(data);

            // Build.VERSION.SDK holds the API level as a string. JELLY_BEAN is where the framework
            // Notification.Builder gained build() and BigPictureStyle, so older devices use the
            // support-library builder instead.
            final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            // The same timestamp serves as the notification ID below. The (int) cast keeps only
            // the low 32 bits, so pushes that arrive at different milliseconds get different IDs
            // and stack instead of replacing each other.
            final long now = System.currentTimeMillis();

            NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, which launches GameActivity without any push data attached.
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, GameActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        
            if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
            {
                if(!CustomNotification(_data, pi, now))
                {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                    mBuilder.setSmallIcon(R.drawable.push_icon);
                    // The title doubles as the ticker text shown in the status bar on older
                    // releases.
                    mBuilder.setTicker(_data._title);
                    // The badge count comes from the "badge" extra and defaults to 0 when that
                    // extra is absent.
                    mBuilder.setNumber(_data._badge);
                    mBuilder.setContentTitle(_data._title);
                    mBuilder.setContentText(_data._text);
                    // Auto-cancel removes the notification once the user taps it.
                    mBuilder.setAutoCancel(true);
                    // Only sound and vibration use the device defaults; the sound extra read into
                    // NotiData is not applied here.
                    mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
                    mBuilder.setContentIntent(pi);
                
                    String imageURL = _data._imageURL;
                    // A null or empty URL skips the download, and the notification is posted with
                    // plain text only.
                    if(imageURL != null && imageURL.length() > 0)
                    {
                        Bitmap imageBitmap = null;
                        try 
                        {
                            // Any failure here, such as a malformed URL or a network error, is
                            // caught below, so the notification is still posted without the
                            // picture.
                            URL url = new URL(imageURL);
                            URLConnection ucon = url.openConnection();
                            ucon.connect();
                
                            BufferedInputStream bis = new BufferedInputStream(ucon.getInputStream());
                            // decodeStream returns null for data it cannot decode, and the null
                            // check below then leaves the style unset.
                            imageBitmap = BitmapFactory.decodeStream(bis);
                            bis.close();
                        } 
                        catch (Exception e) 
                        {
                            // String.valueOf turns a null exception message into text, so the log
                            // call always receives a string.
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                
                        if(imageBitmap != null)
                        {
                            NotificationCompat.BigPictureStyle bigPiStyle = new NotificationCompat.BigPictureStyle();
                            bigPiStyle.setBigContentTitle(_data._title);
                            bigPiStyle.setSummaryText(_data._text);
                            bigPiStyle.bigPicture(imageBitmap);
                                            
                            mBuilder.setStyle(bigPiStyle);
                        }
                    }
                
                    // build() is called on the support builder because the framework builder's
                    // build() only exists from JELLY_BEAN onward.
                    notiManager.notify((int)now, mBuilder.build());                
                }
            }
            else if(!CustomNotification(_data, pi, now))
            {
                // This is the JELLY_BEAN-and-later path, using the framework builder directly.
                Notification.Builder mBuilder = new Notification.Builder(this);
                mBuilder.setSmallIcon(R.drawable.push_icon);
                mBuilder.setTicker(_data._title);
                mBuilder.setNumber(_data._badge);
                mBuilder.setContentTitle(_data._title);
                mBuilder.setContentText(_data._text);
                mBuilder.setAutoCancel(true);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                mBuilder.setContentIntent(pi);

                String imageURL = _data._imageURL;
                if(imageURL != null && imageURL.length() > 0)
                {
                    Bitmap imageBitmap = null;
                    try 
                    {
                        URL url = new URL(imageURL);
                        URLConnection ucon = url.openConnection();
                        ucon.connect();
            
                        BufferedInputStream bis = new BufferedInputStream(ucon.getInputStream());
                        imageBitmap = BitmapFactory.decodeStream(bis);
                        bis.close();
                    } 
                    catch (Exception e) 
                    {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
            
                    if(imageBitmap != null)
                    {
                        // Passing the builder to the constructor binds the style to it; setStyle
                        // below attaches it as well.
                        Notification.BigPictureStyle bigPiStyle = new Notification.BigPictureStyle(mBuilder);
                        bigPiStyle.setBigContentTitle(_data._title);
                        bigPiStyle.setSummaryText(_data._text);
                        bigPiStyle.bigPicture(imageBitmap);
                        // Only this branch sets a large icon for the expanded view, using the same
                        // drawable as the small icon.
                        bigPiStyle.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.push_icon));
                                        
                        mBuilder.setStyle(bigPiStyle);
                    }
                }
                        
                notiManager.notify((int)now, mBuilder.build());
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Member variables
    private NotiData _data = null;
    
    ////////////////////////////////////////////////////////////////////////////////////
    private class NotiData
    {
        /**
         * These defaults survive only when the intent is null. For a non-null intent,
         * getStringExtra returns null for any missing key, and that null replaces the default.
         */
        int _badge = 0;
        public String _title = "";
        public String _text = "";
        
        public int _titleColor = Color.WHITE;
        public int _textColor = Color.WHITE;
        
        public String _sound = "";
        public String _imageURL = "";
        
        
        /**
         * Maps the push payload keys onto fields: "fttbar" becomes the title, "alert" the text,
         * "fttimagesrc" the image URL, "sound" the sound and "badge" the badge count.
         */
        public NotiData(Intent data)
        {
            if(data != null)
            {
                _title = data.getStringExtra("fttbar");
                _text = data.getStringExtra("alert");
            
                _imageURL = data.getStringExtra("fttimagesrc");
            
                _sound = data.getStringExtra("sound");
                
                _badge = data.getIntExtra("badge", 0);
            }
            else
            {
                // A null intent leaves every field at its declared default.
                Log.e(TAG, "intent is null");
            }
        }
    }
    
}
