package com.draverix.Shark;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qualcomm.QCARUnityPlayer.QCARPlayerActivity;

public class UnityActivity extends QCARPlayerActivity
{	// Make the main activity accessible statically (so it can be found from later instances)

	/**
	 * Set in onCreate so static callers such as photoTaken can reach the running instance.
	 */
	public static UnityActivity currentActivity;

	private static final String TAG = "UnityActivity";
	// Override the standard OnCreate method


	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		currentActivity = this;
	}
	
	/**
	 * Opens the preview screen. onCreate must have run first, because this uses currentActivity.
	 */
	public static void photoTaken() {
		
		Log.d(TAG, "photo taken");
		Intent intent = new Intent(currentActivity.getApplicationContext(), PreviewActivity.class);
		currentActivity.startActivity(intent);
	}

}
