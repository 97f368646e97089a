// Stand-in for Firebase's Unity player activity (Unity's player is not rebuilt here): a plain Activity.
package com.google.firebase;

import android.app.Activity;

public class MessagingUnityPlayerActivity extends Activity {
}
