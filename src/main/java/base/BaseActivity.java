package base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Common base of the app's own screens.
 */
public abstract class BaseActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
