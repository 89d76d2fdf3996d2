/*
 * Hosts the main screen. It stores any activation code from the starting intent and initialises
 * the eKYC manager with this activity. It then wires two buttons to the manager's
 * document-identification and live-face flows, and both flows write their result into one text
 * view. The translation and theme texts are read from raw resources once, in onCreate, and each
 * flow gets the same strings. The static AppState flag is set in onResume and cleared in onPause,
 * and isInForeground exposes it.
 */
package com.norderen.mycellcard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norderen.nativeekyc.EKycManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import base.BaseActivity;
import provisioning.ProvisioningCode;

public final class MainActivity extends BaseActivity {

  /** Extra of the starting intent that carries the eSIM activation code. */
  public static final String EXTRA_ACTIVATION_CODE = "activation_code";

  // The keys the React side passes: app language and liveness action.
  private static final String LANGUAGE = "en-us";
  private static final String DETECT_TYPE = "BlinkEye";

  public static final AppState appState = new AppState();

  private TextView resultView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity);
    takeActivationCode(getIntent());
    resultView = findViewById(R.id.main_result);

    // The manager is initialised before any click listener exists, because both flows go through
    // the same singleton.
    EKycManager.getInstance().init(this);
    String translation = readRaw(R.raw.ekyc_translation);
    String theme = readRaw(R.raw.ekyc_theme);
    findViewById(R.id.main_document).setOnClickListener(v -> EKycManager.getInstance()
        .openCertificatesIdentify(LANGUAGE, translation, DETECT_TYPE, theme, this::showResult));
    findViewById(R.id.main_face).setOnClickListener(v -> EKycManager.getInstance()
        .openLivingFace(LANGUAGE, translation, DETECT_TYPE, theme, this::showResult));
  }

  @Override
  protected void onResume() {
    super.onResume();
    appState.inForeground = true;
  }

  @Override
  protected void onPause() {
    appState.inForeground = false;
    super.onPause();
  }

  // A start without the extra keeps the code given earlier.
  private void takeActivationCode(Intent intent) {
    String code = intent.getStringExtra(EXTRA_ACTIVATION_CODE);
    if (code != null) {
      ProvisioningCode.INSTANCE.set(code);
    }
  }

  private void showResult(int code, String msg) {
    // The result is posted to the UI thread before it touches the view, and code and message are
    // joined by a space, e.g. 200 and "ok" show as "200 ok".
    runOnUiThread(() -> resultView.setText(code + " " + msg));
  }

  private String readRaw(int id) {
    try (InputStream in = getResources().openRawResource(id)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Reads 4 KB chunks until read returns -1 at the end of the stream. The bytes are decoded as
      // UTF-8 only once the whole resource is in, so a multi-byte character split across two
      // chunks still decodes correctly.
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return out.toString("UTF-8");
    } catch (IOException e) {
      // An I/O failure while reading is rethrown unchecked, so onCreate fails instead of passing
      // on partial text.
      throw new IllegalStateException(e);
    }
  }

  /** Whether the main screen is shown: true between onResume and onPause. */
  public static final class AppState {
    /**
     * Volatile, so a read on any thread sees the latest value written by onResume or onPause.
     */
    private volatile boolean inForeground;

    public boolean isInForeground() {
      return inForeground;
    }
  }
}
