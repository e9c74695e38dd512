package com.galratro.ui3.activity;

import android.app.Activity;

/**
 * A navigation target of the login screens; its own screen is not part of this app.
 */
public class HistoryAccountActivity extends Activity {
}
