package ua.raldaria.isadandroid.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ua.raldaria.isadandroid.MainApplication;

/**
 * Base of the application's support-fragment activities: each one becomes MainApplication's
 * current activity when it is created and whenever it comes to the front.
 */
public class DpsFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as well as in onResume, so it is current before it resumes.
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes back the current place from any activity that held it in the meantime.
        MainApplication.setCurrentActivity(this);
    }
}
