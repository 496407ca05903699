/*
 * Shows a captured screenshot and lets the user save it to the gallery or post it to Facebook,
 * switching between two overlay layouts on a root frame. onCreate decodes the image at m_path into
 * m_sshot; saving moves that file and repoints m_path, while sharing uploads m_sshot itself.
 * Sharing first restores a stored token from private preferences and, if the session is not valid,
 * runs the login flow, which finishes through onActivityResult and then calls the share method
 * again. Both save and a successful post swap the share popup for the success overlay, which the
 * OK button removes.
 */
package com.draverix.Shark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreviewActivity extends Activity {
	private static final String TAG =  "PreviewActivity";
	/**
	 * Read once in onCreate; saveButtonClicked moves the file and points this field at its new
	 * location.
	 */
	private String m_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.draverix.Shark/files/sshot.jpg";
	private Bitmap m_sshot;
	private FrameLayout m_frame;
	private RelativeLayout m_popup;
	private RelativeLayout m_success;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        ImageView bg = findViewById(R.id.bgImage);
        m_frame = findViewById(R.id.rootFrame);
        // Both overlays are inflated with no parent, so they stay detached until added to m_frame;
        // a view can have only one parent at a time.
        m_popup = (RelativeLayout)View.inflate(this, R.layout.popup, null);
        m_success = (RelativeLayout)View.inflate(this, R.layout.success, null);
		Log.d(TAG, "loading image from path: " + m_path);
        // decodeFile returns null when the file is missing or undecodable, and that null is what
        // the share upload later compresses.
        m_sshot = BitmapFactory.decodeFile(m_path);
        bg.setImageBitmap(m_sshot);
    }
    
    /**
     * Created with the activity so that the callback in onActivityResult and the share flow use
     * the same session object.
     */
    Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login started by authorize returns here, and forwarding the result is what lets that
        // login complete and reach its listener.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    public void backButtonClicked(View v) {
    	finish();
    }
    public void shareButtonClicked(View v) {
    	m_frame.addView(m_popup);
    }
    public void saveButtonClicked(View v) {
    	Log.d(TAG, "save clicked");
    	Date date = new Date() ;
    	 
		// The name becomes "shark" plus dash-separated year, month, day, hour, minute and second,
		// so two saves in the same second get the same name.
		SimpleDateFormat df = new SimpleDateFormat("-yyyy-MM-dd-HH-mm-ss") ;
    	File sharkWeekDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SharkWeek");
    	// Creates any missing parent folders of the gallery directory before the move.
    	sharkWeekDir.mkdirs();
    	File newPath = new File(sharkWeekDir, "shark" + df.format(date) + ".jpg");
    	Log.d(TAG, "opening file: " + m_path);
		File oldPath = new File(m_path);
		oldPath.renameTo(newPath);
		// Set from newPath whatever renameTo returns, so later saves start from this location.
		m_path = newPath.getAbsolutePath();
        Log.d(TAG, "saved");
    	// If the scanner call cannot be made, a media-mounted broadcast for the whole storage root
    	// is sent instead to prompt a rescan.
    	if(!scanFile(m_path)){
    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
    				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    	}
        Log.d(TAG, "notified");
    	m_frame.removeView(m_popup);
    	m_frame.addView(m_success);
    }
    // Looks up the static MediaScannerConnection.scanFile by reflection; returns false if unavailable.
    protected boolean scanFile(String p_fileName) {	    
        boolean _status = true; 
        try {
            Class<MediaScannerConnection> _class = MediaScannerConnection.class;
            // getMethod throws when the platform has no method with exactly this signature, and
            // the catch below turns that into false.
            Method _method = _class.getMethod("scanFile", Context.class, String[].class, String[].class,
                    MediaScannerConnection.OnScanCompletedListener.class); 
            // The receiver is null because scanFile is static; the null arguments mean no MIME
            // types and no completion listener.
            _method.invoke(null, this, new String[] {p_fileName}, null, null);   
        } catch (Exception e) {
     	_status = false;
        }
        return _status;
    } // end scanFile()
    
    public void fbShareClicked(View v) {
    	Log.d(TAG, "facebook share clicked");
    	
    	
        // Kept in a field so the login listener can write the new token to the same preferences.
        mPrefs = getPreferences(MODE_PRIVATE);
        
        String access_token = mPrefs.getString("access_token", null);
        
        // A stored value of 0 stands for no saved expiry and is skipped below.
        long expires = mPrefs.getLong("access_expires", 0);
        
        if(access_token != null) {
            facebook.setAccessToken(access_token);
        }
        
        if(expires != 0) {
            facebook.setAccessExpires(expires);
        }
        
        /*
         * Only call authorize if the access_token has expired.
         */
        if(!facebook.isSessionValid()) {

            facebook.authorize(this, new String[] { "publish_stream" }, new Facebook.DialogListener() {
                @Override
                public void onComplete(Bundle values) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("access_token", facebook.getAccessToken());
                    editor.putLong("access_expires", facebook.getAccessExpires());
                    editor.commit();
                    // Shares again, now with the new session.
                    fbShareClicked(v);
                }

                @Override
                public void onFacebookError(FacebookError error) {}

                @Override
                public void onError(DialogError e) {}

                @Override
                public void onCancel() {}
            });
            // The photo is posted once the login completes.
            return;
        }

    	
    	AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	// Uploads a JPEG re-encoded at quality 80 from the decoded bitmap, not the file on disk.
    	m_sshot.compress(Bitmap.CompressFormat.JPEG, 80, stream);
    	byte[] byteArray = stream.toByteArray();
    	Bundle params = new Bundle();
    	params.putString("message", "Ai prea multi prieteni? Da-i la rechini! Intra pe promo.example si hraneste rechinul tau!");
    	params.putString("filename", "sharkweek.jpg");
    	params.putByteArray("picture", byteArray);
    	// The post runs asynchronously; the success overlay is shown only when it succeeds.
    	mAsyncRunner.request("me/photos", params, "POST", new AsyncFacebookRunner.RequestListener() {

				@Override
				public void onMalformedURLException(MalformedURLException e,
						Object state) {

				}

				@Override
				public void onIOException(IOException e, Object state) {
						
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					
				}

				@Override
				public void onFacebookError(FacebookError e, Object state) {
					
				}

				@Override
				public void onComplete(String response, Object state) {
					try {
						// A failed post comes back as an error in the response.
						Util.parseJson(response);
					} catch (Exception e) {
						return;
					}
					// Listener callbacks run off the main thread, so the overlay swap is posted to
					// the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							m_frame.removeView(m_popup);
							m_frame.addView(m_success);
						}
					});
				}
    	
    }, null);

    	
    	
    }
    public void okButtonClicked(View v) {
    	Log.d(TAG, "ok clicked");
		m_frame.removeView(m_success);
    }
    /**
     * Null until fbShareClicked first runs.
     */
    private SharedPreferences mPrefs;
}
