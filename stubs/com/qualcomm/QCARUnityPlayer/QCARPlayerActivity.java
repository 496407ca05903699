/*
 * Stand-in for Vuforia's (QCAR) Unity player activity, an engine that no package registry serves.
 * It is a plain Activity so that UnityActivity can start; it shows no camera and no Unity scene.
 */
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;

/**
 * Declares no members, so subclasses add behaviour only to a bare Activity.
 */
public class QCARPlayerActivity extends Activity {
}
