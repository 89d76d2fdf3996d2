/*
 * Trampoline activity that takes the intent it was started with and clears its data URI. If the
 * app is not in the foreground, it relaunches that intent against MainActivity. It closes itself
 * at once either way.
 */
package com.norderen.mycellcard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import base.BaseActivity;

public final class BlankActivity extends BaseActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    var view = new LinearLayout(this);
    view.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));

    Intent intent = getIntent();
    // With the data cleared, MainActivity gets the action and extras of the intent but no data
    // URI.
    intent.setData(null);
    // Forward the intent to MainActivity unless it is already in the foreground.
    var isInBackground = !MainActivity.appState.isInForeground();
    if (isInBackground) {
      intent.setClass(this, MainActivity.class);
      startActivity(intent);
      finish();
    } else {
      finish();
    }
  }
}
