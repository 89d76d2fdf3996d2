/*
 * Checks that EKycUIConfig.initUI turns a translation JSON and a theme JSON into the face SDK's
 * singleton UI config. Each screen view the config exposes should get the translated texts, the
 * theme's colours and note rows split from multi-line descriptions. One test feeds every key, one
 * feeds an empty translation so the layout defaults show, and one checks LanguageBridge,
 * EKycButtonType and EKycManager.scaleBitmap on fixed inputs. Views are read by id through
 * assertText, which also checks text colour, and assertNotes, which counts note rows.
 */
package com.norderen.nativeekyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenix.facelib.SDKLivenessDetectType;
import com.allenix.facelib.config.FaceSdkUIConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EKycUIConfigTest {

    // One distinct colour per theme key, so every assertion shows which key reached the view.
    private static final String THEME = "{\"primaryColor\":\"#110000\",\"backgroundColor\":\"#220000\","
            + "\"textColor\":\"#330000\",\"textInvertColor\":\"#440000\",\"textSecondaryColor\":\"#550000\","
            + "\"textBrandColor\":\"#660000\",\"iconPrimaryColor\":\"#770000\",\"iconSecondaryColor\":\"#880000\","
            + "\"whiteColor\":\"#990000\",\"blackColor\":\"#AA0000\",\"borderPrimaryColor\":\"#BB0000\","
            + "\"borderSecondaryColor\":\"#CC0000\",\"borderBrandColor\":\"#DD0000\","
            + "\"captureIdCardBackgroundColor\":\"#EE0000\"}";
    /**
     * Only the theme colours that several assertions expect are named here; the others are parsed
     * inline where used.
     */
    private static final int BACKGROUND = Color.parseColor("#220000");
    private static final int TEXT = Color.parseColor("#330000");
    private static final int SECONDARY = Color.parseColor("#550000");
    private static final int WHITE = Color.parseColor("#990000");

    // As the React side sends it: one description with real newlines, one with escaped "\n".
    private static final String TRANSLATION = "{\"EKYC_PRE_VERIFY_TITLE\":\"pre title\","
            + "\"EKYC_PRE_VERIFY_DESC\":\"pre 1\\npre 2\\npre 3\",\"EKYC_PRE_BUTTON_NID\":\"nid\","
            + "\"EKYC_PRE_BUTTON_PASSPORT\":\"passport\",\"EKYC_TAKE_PHOTO_TITLE\":\"photo title\","
            + "\"EKYC_TAKE_PHOTO_DESC\":\"steady\\\\nno glare\",\"EKYC_TAKE_PHOTO_HINT\":\"in the frame\","
            + "\"EKYC_CONFIRM_ID_TITLE\":\"id readable?\",\"EKYC_CONFIRM_BUTTON_NEXT\":\"confirm next\","
            + "\"EKYC_CONFIRM_BUTTON_TRY_AGAIN\":\"retake\",\"EKYC_FACE_VERIFY_TITLE\":\"face title\","
            + "\"EKYC_FACE_VERIFY_DESC\":\"look\\nno mask\",\"EKYC_FACE_VERIFY_NEXT\":\"start\","
            + "\"EKYC_VERIFY_TITLE\":\"verifying\",\"EKYC_VERIFY_DESC\":\"sending\",\"EKYC_VERIFY_STATUS\":\"wait\","
            + "\"EKYC_RESULT_TITLE\":\"failed\",\"EKYC_RESULT_BUTTON_TRY_AGAIN\":\"again\","
            + "\"EKYC_RESULT_ABORT\":\"abort\",\"EKYC_NETWORK_DESC\":\"offline\","
            + "\"EKYC_NETWORK_BUTTON_TRY_AGAIN\":\"net again\",\"EKYC_NETWORK_BUTTON_ABORT\":\"later\"}";

    /**
     * JUnit makes a new instance per test, so each test inflates into its own freshly set up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fullTranslationAndThemeReachAllSevenViews() {
        // LanguageBridge.from("en-us") yields the key "en"; initUI fills the FaceSdkUIConfig
        // singleton that is read back on the next line.
        EKycUIConfig.initUI(activity, LanguageBridge.from("en-us").mEkycLanguageKey, TRANSLATION, THEME);
        FaceSdkUIConfig config = FaceSdkUIConfig.getInstance();

        View face = config.getFaceIntroduceView();
        // Titles take textColor and filled primary buttons take whiteColor, so a wrong theme key
        // shows up as a different red channel value.
        assertText(face, R.id.national_id_verification, "face title", TEXT);
        // EKYC_FACE_VERIFY_DESC holds a real newline once the JSON is parsed, so "look" and "no
        // mask" become two note rows.
        assertNotes(face, R.id.instruction_card, "look", "no mask");
        assertText(face, R.id.commonNext, "start", WHITE);

        View pre = config.getCerIntroduceView();
        assertText(pre, R.id.national_id_verification, "pre title", TEXT);
        assertNotes(pre, R.id.instruction_card, "pre 1", "pre 2", "pre 3");
        assertText(pre, R.id.certificationID, "nid", WHITE);
        // On this screen the passport button is the one coloured with textBrandColor (#660000)
        // instead of whiteColor.
        assertText(pre, R.id.certificationPassport, "passport", Color.parseColor("#660000"));

        View camera = config.getCameraPreviewView();
        // The camera screen uses captureIdCardBackgroundColor rather than backgroundColor, which
        // is why it is left out of the background loop below.
        assertEquals(Color.parseColor("#EE0000"), ((ColorDrawable) camera.getBackground()).getColor());
        assertText(camera, R.id.titleTv, "photo title", TEXT);
        assertText(camera, R.id.inside_name, "in the frame", WHITE);
        // EKYC_TAKE_PHOTO_DESC reaches Java as a backslash followed by n, not as a newline,
        // because the JSON escapes the backslash. It is still expected to split into "steady" and
        // "no glare".
        assertNotes(camera, R.id.container, "steady", "no glare");
        ViewGroup container = camera.findViewById(R.id.container);
        // Note rows on the camera screen have their leading icon hidden.
        assertEquals(View.GONE, container.getChildAt(0).findViewById(R.id.introduction_icon).getVisibility());
        // The capture button's drawable is expected to be a StateListDrawable rather than a single
        // image.
        assertTrue(((android.widget.ImageView) camera.findViewById(R.id.certificationCapture)).getDrawable()
                instanceof StateListDrawable);

        View photo = config.getPhotoView();
        // The photo screen's own title is hidden but keeps its space (INVISIBLE, not GONE); the
        // question text goes into docment_below instead.
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.titleTv).getVisibility());
        assertText(photo, R.id.docment_below, "id readable?", TEXT);
        assertText(photo, R.id.cerPreviewNext, "confirm next", WHITE);
        assertText(photo, R.id.cerPreviewTryAgain, "retake", TEXT);

        View loading = config.getLoadingView();
        assertText(loading, R.id.error_tv, "verifying", TEXT);
        // Secondary lines on the loading screen use textSecondaryColor.
        assertText(loading, R.id.verifying, "sending", SECONDARY);
        assertText(loading, R.id.please_wait, "wait", SECONDARY);

        View failed = config.getFaildView();
        assertText(failed, R.id.error_tv, "failed", TEXT);
        assertText(failed, R.id.resultTryAgain, "again", SECONDARY);
        assertText(failed, R.id.resultAbort, "abort", WHITE);

        View network = config.getNetworkView();
        // The network screen has no title key of its own, so its error_tv shows EKYC_RESULT_TITLE,
        // the same "failed" as the result screen.
        assertText(network, R.id.error_tv, "failed", TEXT);
        assertText(network, R.id.noWifiTv, "offline", SECONDARY);
        assertText(network, R.id.networkTryAgain, "net again", Color.parseColor("#660000"));
        assertText(network, R.id.networkAbort, "later", WHITE);

        // Six of the seven screens share backgroundColor; the camera screen was checked on its own
        // above.
        for (View view : new View[] {face, pre, photo, loading, failed, network}) {
            assertEquals(BACKGROUND, ((ColorDrawable) view.getBackground()).getColor());
        }
        // All eight status bar colours, the liveness screen's included, are expected to come from
        // backgroundColor.
        for (int bar : new int[] {config.getFaceIntroduceViewBarColor(), config.getCerIntroduceViewBarColor(),
                config.getCameraPreviewViewBarColor(), config.getPhotoViewBarColor(), config.getLoadingViewBarColor(),
                config.getFaildViewBarColor(), config.getNetworkViewBarColor(), config.getLiveDetectBarColor()}) {
            assertEquals(BACKGROUND, bar);
        }
        // The liveness settings are kept as hex strings rather than parsed ints, taken from
        // textColor, backgroundColor and primaryColor.
        assertEquals("#330000", config.getLiveDetectTextColor());
        assertEquals("#220000", config.getLiveDetectBackColor());
        assertEquals("#110000", config.getLiveDetectActionImageBackColor());
        assertNotNull(config.getLiveDetectBackImage());
        // With this configuration the liveness check type is blink-eye.
        assertEquals(SDKLivenessDetectType.LivenessDetectTypeBlinkEye, config.getLivenessDetectType());
    }

    @Test
    public void emptyTranslationKeepsTheLayoutsTexts() {
        // An empty translation leaves the texts that ship in the layouts, while the theme still
        // applies. The language key is passed directly as "en".
        EKycUIConfig.initUI(activity, "en", "", THEME);
        FaceSdkUIConfig config = FaceSdkUIConfig.getInstance();

        assertText(config.getFaceIntroduceView(), R.id.national_id_verification, "Face verification", TEXT);
        assertText(config.getFaceIntroduceView(), R.id.commonNext, "Next", WHITE);
        assertText(config.getCerIntroduceView(), R.id.certificationPassport, "Passport", Color.parseColor("#660000"));
        assertText(config.getPhotoView(), R.id.cerPreviewTryAgain, "Try again", TEXT);
        assertText(config.getLoadingView(), R.id.please_wait, "Please wait", SECONDARY);
        assertText(config.getFaildView(), R.id.resultAbort, "Abort", WHITE);
        assertText(config.getNetworkView(), R.id.noWifiTv,
                "No internet connection. Check your network and try again.", SECONDARY);
        // With no lines given, assertNotes expects the note container to have no children.
        assertNotes(config.getFaceIntroduceView(), R.id.instruction_card);
        assertNotes(config.getCameraPreviewView(), R.id.container);
        // The first commit sets these three without an empty check (its comments say so): they are cleared.
        assertText(config.getPhotoView(), R.id.docment_below, "", TEXT);
        assertText(config.getCameraPreviewView(), R.id.titleTv, "", TEXT);
        assertText(config.getCameraPreviewView(), R.id.inside_name, "", WHITE);
    }

    @Test
    public void languageAndButtonKeysMapAndScaleBitmapCapsTheLongerSide() {
        // Lower-case tags map to the SDK's two-letter keys.
        assertEquals("en", LanguageBridge.from("en-us").mEkycLanguageKey);
        assertEquals("km", LanguageBridge.from("km").mEkycLanguageKey);
        assertEquals("zh", LanguageBridge.from("zh-cn").mEkycLanguageKey);
        // Matching is case-sensitive: "ZH-CN" and null both fall back to ENGLISH.
        assertEquals(LanguageBridge.ENGLISH, LanguageBridge.from("ZH-CN"));
        assertEquals(LanguageBridge.ENGLISH, LanguageBridge.from(null));
        assertEquals(EKycButtonType.NID, EKycButtonType.from(1));
        assertEquals(EKycButtonType.PASSPORT, EKycButtonType.from(2));
        // 3 and 4 are the library's back events.
        assertEquals(EKycButtonType.NID, EKycButtonType.from(3));

        EKycManager manager = EKycManager.getInstance();
        // The longer side is capped at 1000 and the other side is scaled by the same ratio. For
        // 3000x2000 that gives 1000 and 2000*1000/3000 = 666.67, which is truncated to 666.
        Bitmap wide = manager.scaleBitmap(Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(1000, wide.getWidth());
        assertEquals(666, wide.getHeight());
        Bitmap tall = manager.scaleBitmap(Bitmap.createBitmap(2000, 3000, Bitmap.Config.ARGB_8888));
        assertEquals(666, tall.getWidth());
        assertEquals(1000, tall.getHeight());
        Bitmap small = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // A bitmap whose longer side is already 1000 comes back as the same object, not as a copy.
        assertSame(small, manager.scaleBitmap(small));
    }

    /**
     * Fails when either the view's text or its current text colour differs, so one call checks
     * both the translation key and the theme key.
     */
    private static void assertText(View root, int id, String text, int color) {
        TextView view = root.findViewById(id);
        assertEquals(text, view.getText().toString());
        assertEquals(color, view.getCurrentTextColor());
    }

    /**
     * Each note row is an inflated item whose text sits in the view with id textView. The
     * container's child count must equal the number of expected lines, so extra or missing rows
     * fail.
     */
    private static void assertNotes(View root, int containerId, String... lines) {
        ViewGroup container = root.findViewById(containerId);
        assertEquals(lines.length, container.getChildCount());
        for (int i = 0; i < lines.length; i++) {
            TextView line = container.getChildAt(i).findViewById(R.id.textView);
            assertEquals(lines[i], line.getText().toString());
        }
    }
}
