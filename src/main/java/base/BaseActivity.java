package base;

import androidx.fragment.app.FragmentActivity;

/**
 * Common base of the app's own screens. A FragmentActivity, as the eKYC library asks its host
 * activity for permissions through one.
 */
public abstract class BaseActivity extends FragmentActivity {
}
