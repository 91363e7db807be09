/*
 * Shows an in-app browser by hosting one InAppBrowserFragment in the container view. On a fresh
 * start it adds a new fragment; after recreation it first recovers the saved fragment from the
 * state bundle and adds a new one only if none comes back. The "browser_fragment" key is shared by
 * the add, the save and the restore, so all three must match.
 */
package ua.raldaria.isadandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ua.raldaria.isadandroid.utils.DpsFragmentActivity;
import ua.raldaria.isadandroid.webview.InAppBrowserFragment;

public class InAppBrowserActivity extends DpsFragmentActivity
{
    private Fragment _fragment = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);
        if(savedInstanceState == null)
        {
            addFragment();
        }
        else
        {
            // This only finds a fragment that onSaveInstanceState stored with putFragment under
            // the same key.
            _fragment = getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
            if(_fragment == null)
            {
                addFragment();
            }
        }
    }

    private void addFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        _fragment = new InAppBrowserFragment();
        // A retained fragment keeps its state, such as the loaded page, across configuration
        // changes.
        _fragment.setRetainInstance(true);
        transaction.add(R.id.container, _fragment, "browser_fragment");

        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(_fragment != null)
        {
            getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
        }
    }

}
