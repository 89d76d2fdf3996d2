/*
 * Builds each custom screen of the face SDK from inflated layouts, fills it with translated
 * strings and theme colors, and hands it to the FaceSdkUIConfig instance. initUI parses the
 * translation JSON with Gson and the color JSON through EKycThemeColor, and creates a
 * locale-specific context. It then runs one builder per screen with the same translation, config,
 * theme and inflater. Each builder sets the bar color, inflates its layout, colors the root,
 * overrides layout texts with translation values (mostly only when non-empty), styles buttons and
 * icons, then registers the view. The liveness-detection colors, back-arrow bitmap and blink-eye
 * detection type are set last.
 */
package com.norderen.nativeekyc;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.allenix.facelib.SDKLivenessDetectType;
import com.allenix.facelib.config.FaceSdkUIConfig;

import java.util.Locale;

/**
 * Programmatically builds the eKYC SDK's UI views from the React-side translation + color JSON.
 *
 *   • verify loading view          (ekyc_face_please_wait_activity)
 *   • verify result / failure      (ekyc_face_result_activity)
 *   • photo preview view           (ekyc_face_show_photo_activity)
 *   • no-network error view        (ekyc_face_network_activity)
 *   • face-introduce view          (ekyc_face_liveliness_detection_pre_activity)
 *   • take-photo pre-scan view     (ekyc_face_take_photo_pre_activity)
 *   • take-photo camera view       (ekyc_face_take_photo_activity)
 */
public class EKycUIConfig {

    /**
     * Private so the class is used only through its static methods; it holds no state.
     */
    private EKycUIConfig() {
    }

    /**
     * Sets the toolbar's top padding to the status bar height each time window insets are
     * dispatched, so header content is not drawn under the status bar when the window extends
     * behind it. The listener runs only when insets reach the view, so the padding appears once
     * the view is attached rather than immediately.
     */
    private static void applyMarginTop(View toolbar) {
        ViewCompat.setOnApplyWindowInsetsListener(
            toolbar,
            (v, insets) -> {
                Insets statusBar =
                    insets.getInsets(WindowInsetsCompat.Type.statusBars());
                // Only the top padding is replaced; left, right and bottom keep whatever the
                // layout set, and repeated dispatches overwrite the top rather than add to it.
                v.setPadding(
                    v.getPaddingLeft(),
                    statusBar.top,
                    v.getPaddingRight(),
                    v.getPaddingBottom()
                );
                return insets;
                  }
            );
    }

    /**
     * Builds the face liveness introduction screen: a title, a bordered card listing the
     * face-verification instructions with one icon each, a Next button and a back icon.
     */
    private static void buildFaceIntroduceView(@NonNull EKycTranslation translation,
                                               @NonNull FaceSdkUIConfig faceSdkUIConfig,
                                               @NonNull EKycThemeColor themeColor,
                                               @NonNull Context context,
                                               @NonNull LayoutInflater layoutInflater
    ) {
        faceSdkUIConfig.setFaceIntroduceViewBarColor(themeColor.getBackgroundColor());
        // Each call inflates a fresh view, so every run of initUI builds new view trees rather
        // than reusing earlier ones.
        View view = getView(layoutInflater, R.layout.ekyc_face_liveliness_detection_pre_activity);
        view.setBackgroundColor(themeColor.getBackgroundColor());

        TextView preTitle = view.findViewById(R.id.national_id_verification);
        // An empty or null translation keeps the text the layout already has, so a partial JSON
        // still shows layout text.
        if (!TextUtils.isEmpty(translation.getFaceVerifyTitle()))
            preTitle.setText(translation.getFaceVerifyTitle());
        preTitle.setTextColor(themeColor.getTextColor());

        //Set Card Border
        LinearLayout instructionCard = view.findViewById(R.id.instruction_card);

        // Set rounded border properly
        Drawable bg = instructionCard.getBackground();
        // The stroke is skipped when the card background is not a GradientDrawable, such as a
        // plain color or no background.
        if (bg instanceof GradientDrawable) {
            // mutate() gives this card its own drawable state, so changing the stroke does not
            // alter the same background resource used by other views.
            GradientDrawable drawable = (GradientDrawable) bg.mutate();
            // Stroke width 2 is in pixels, not dp, so it looks thinner on denser screens.
            drawable.setStroke(2, themeColor.getBorderSecondaryColor());
        }

        // Add note item to layout
        String[] cerNoteText = translation.getFaceVerifyDesc();
        // Icons are paired with description lines by index, line i using icon i, so this screen
        // expects at most three description lines.
        int[] cerNoteIcons = {
                R.drawable.icon_selfie,
                R.drawable.icon_no_mask,
                R.drawable.icon_sparkling
        };

        // A missing description array adds no rows, leaving the card with only the children its
        // layout defines.
        if (cerNoteText != null) {
            for (int i = 0; i < cerNoteText.length; i++) {
                View itemView = getNoteItem(layoutInflater, cerNoteText[i], cerNoteIcons[i], themeColor);
                // Add padding/margin to separate items
                if (i != cerNoteText.length - 1) {
                    int paddingDp = 16; // adjust as needed
                    // Converts 16 dp to pixels for the current density and truncates; at density
                    // 2.0 this is 32 px, at 2.625 it is 42 px.
                    int paddingPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            paddingDp,
                            itemView.getResources().getDisplayMetrics()
                    );

                    // Replaces all four paddings of the row root, so any left, top or right
                    // padding the item layout set becomes zero.
                    itemView.setPadding(0, 0, 0, paddingPx);
                }
                // Rows are appended after whatever children the card layout already contains, in
                // description order.
                instructionCard.addView(itemView);
            }
        }

        //Set Buttons
        TextView nextBtn = view.findViewById(R.id.commonNext);
        if (!TextUtils.isEmpty(translation.getFaceVerifyButtonNext()))
            nextBtn.setText(translation.getFaceVerifyButtonNext());
        // Button styling is delegated to EKycThemeColor; this class only picks which style each
        // button gets.
        themeColor.updateViewToBlueButton(nextBtn);

        //Set Back Icon
        ImageView backIv = view.findViewById(R.id.backIv);
        themeColor.updateBackIconToView(backIv,themeColor.getIconPrimaryColor());

        // Registering is the last step, so the view is fully styled before the config receives it.
        faceSdkUIConfig.setFaceIntroduceView(view);
    }

    /**
     * Builds the verification failure screen with an error tip, a failure title, a try-again
     * action styled only as secondary text, and an abort button in the blue button style.
     */
    private static void buildFailView(@NonNull EKycTranslation translation,
                                      @NonNull FaceSdkUIConfig faceSdkUIConfig,
                                      @NonNull EKycThemeColor themeColor,
                                      @NonNull LayoutInflater layoutInflater
    ) {
        faceSdkUIConfig.setFaildViewBarColor(themeColor.getBackgroundColor());
        View view = getView(layoutInflater, R.layout.ekyc_face_result_activity);
        view.setBackgroundColor(themeColor.getBackgroundColor());

        //Set error tip text color
        TextView errorTipTv = view.findViewById(R.id.resultErrorTip);
        errorTipTv.setTextColor(themeColor.getTextColor());

        //Set failed text
        TextView failedTv = view.findViewById(R.id.error_tv);
        if (!TextUtils.isEmpty(translation.getResultTitle()))
            failedTv.setText(translation.getResultTitle());
        failedTv.setTextColor(themeColor.getTextColor());

        //Setup try again button
        TextView tryAgain = view.findViewById(R.id.resultTryAgain);
        if (!TextUtils.isEmpty(translation.getResultButtonTryAgain()))
            tryAgain.setText(translation.getResultButtonTryAgain());
        tryAgain.setTextColor(themeColor.getTextSecondaryColor());

        //Setup Abort Button
        TextView backHome = view.findViewById(R.id.resultAbort);
        if (!TextUtils.isEmpty(translation.getResultAbort()))
            backHome.setText(translation.getResultAbort());
        themeColor.updateViewToBlueButton(backHome);

        //Set Back Icon
        ImageView backIv = view.findViewById(R.id.backIv);
        themeColor.updateBackIconToView(backIv,themeColor.getIconPrimaryColor());

        faceSdkUIConfig.setFaildView(view);
    }

    /**
     * Builds the no-network screen; it reuses the result title as its heading, then shows the
     * network description and two buttons, try again in the white style and complete later in the
     * blue style.
     */
    private static void buildNetworkFailView(@NonNull EKycTranslation translation,
                                             @NonNull FaceSdkUIConfig faceSdkUIConfig,
                                             @NonNull EKycThemeColor themeColor,
                                             @NonNull LayoutInflater layoutInflater
    ) {
        faceSdkUIConfig.setNetworkViewBarColor(themeColor.getBackgroundColor());
        View view = getView(layoutInflater, R.layout.ekyc_face_network_activity);
        view.setBackgroundColor(themeColor.getBackgroundColor());

        //Setup failed title text
        TextView failed = view.findViewById(R.id.error_tv);
        if (!TextUtils.isEmpty(translation.getResultTitle()))
            failed.setText(translation.getResultTitle());
        failed.setTextColor(themeColor.getTextColor());

        //Setup network description text
        TextView noWifiTv = view.findViewById(R.id.noWifiTv);
        if (!TextUtils.isEmpty(translation.getNetworkDesc()))
            noWifiTv.setText(translation.getNetworkDesc());
        noWifiTv.setTextColor(themeColor.getTextSecondaryColor());

        //Setup try again button
        TextView tryAgain = view.findViewById(R.id.networkTryAgain);
        if (!TextUtils.isEmpty(translation.getNetworkButtonTryAgain()))
            tryAgain.setText(translation.getNetworkButtonTryAgain());
        themeColor.updateViewToWhiteButton(tryAgain);

        //Setup complete later button
        TextView completeLater = view.findViewById(R.id.networkAbort);
        if (!TextUtils.isEmpty(translation.getNetworkButtonAbort()))
            completeLater.setText(translation.getNetworkButtonAbort());
        themeColor.updateViewToBlueButton(completeLater);

        faceSdkUIConfig.setNetworkView(view);
    }

    /**
     * Builds the photo preview screen with a toolbar, a confirmation caption, a Next button and a
     * try-again button in the tertiary style.
     */
    private static void buildPhotoView(@NonNull EKycTranslation translation,
                                       @NonNull FaceSdkUIConfig faceSdkUIConfig,
                                       @NonNull EKycThemeColor themeColor,
                                       @NonNull LayoutInflater layoutInflater
    ) {
        faceSdkUIConfig.setPhotoViewBarColor(themeColor.getBackgroundColor());
        View view = getView(layoutInflater, R.layout.ekyc_face_show_photo_activity);
        view.setBackgroundColor(themeColor.getBackgroundColor());

        //Set Header bg color
        View toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(themeColor.getBackgroundColor());
        TextView titleTv = view.findViewById(R.id.titleTv);
        titleTv.setTextColor(themeColor.getTextColor());
        // The title keeps its layout space but is hidden (INVISIBLE, not GONE), so the toolbar
        // height and back icon position stay the same.
        titleTv.setVisibility(View.INVISIBLE);

        //Set Back Icon
        ImageView backIv = view.findViewById(R.id.backIv);
        themeColor.updateBackIconToView(backIv,themeColor.getIconPrimaryColor());

        //Set document below text
        TextView docmentBelow = view.findViewById(R.id.docment_below);
        // Unlike most texts here, this one is set without an emptiness check, so a null or empty
        // value clears the layout's caption.
        docmentBelow.setText(translation.getConfirmIdTitle());
        docmentBelow.setTextColor(themeColor.getTextColor());

        //Set Next Button
        TextView nextBtn = view.findViewById(R.id.cerPreviewNext);
        if (!TextUtils.isEmpty(translation.getConfirmButtonNext()))
            nextBtn.setText(translation.getConfirmButtonNext());
        themeColor.updateViewToBlueButton(nextBtn);

        //Set Try again Button
        TextView timeOutTryAgain = view.findViewById(R.id.cerPreviewTryAgain);
        if (!TextUtils.isEmpty(translation.getConfirmButtonTryAgain()))
            timeOutTryAgain.setText(translation.getConfirmButtonTryAgain());
        themeColor.updateViewToTertiaryButton(timeOutTryAgain);

        faceSdkUIConfig.setPhotoView(view);
    }

    /**
     * Builds the document pre-scan screen: a title, a bordered instruction card with icon-paired
     * lines, and two buttons, ID card in the blue style and passport in the white style.
     */
    private static void buildPreTakePhotoView(@NonNull EKycTranslation translation,
                                              @NonNull FaceSdkUIConfig faceSdkUIConfig,
                                              @NonNull EKycThemeColor themeColor,
                                              @NonNull Context context,
                                              @NonNull LayoutInflater layoutInflater
    ) {
        faceSdkUIConfig.setCerIntroduceViewBarColor(themeColor.getBackgroundColor());
        View view = getView(layoutInflater, R.layout.ekyc_face_take_photo_pre_activity);
        view.setBackgroundColor(themeColor.getBackgroundColor());

        //Set Title
        TextView titleTv = view.findViewById(R.id.national_id_verification);
        if (!TextUtils.isEmpty(translation.getPreVerifyTitle()))
            titleTv.setText(translation.getPreVerifyTitle());
        titleTv.setTextColor(themeColor.getTextColor());

        //Set Card Border
        LinearLayout instructionCard = view.findViewById(R.id.instruction_card);

        // Set rounded border properly
        Drawable bg = instructionCard.getBackground();
        if (bg instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) bg.mutate();
            drawable.setStroke(2, themeColor.getBorderSecondaryColor());
        }


        //Set Desc
        int[] cerNoteIcons = {
            R.drawable.icon_id_card_check,
            R.drawable.icon_id_card,
            R.drawable.icon_sparkling
        };

        // Add note item to layout
        String[] cerNoteText = translation.getPreVerifyDesc();
        // Same rules as the face introduction card: icon i goes with line i, and every row but the
        // last gets 16 dp of bottom padding.
        if (cerNoteText != null) {
            for (int i = 0; i < cerNoteText.length; i++) {
                View itemView = getNoteItem(layoutInflater, cerNoteText[i],cerNoteIcons[i], themeColor);

                // Add padding/margin to separate items
                if (i != cerNoteText.length - 1) {
                    int paddingDp = 16; // adjust as needed
                    int paddingPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            paddingDp,
                            itemView.getResources().getDisplayMetrics()
                    );

                    itemView.setPadding(0, 0, 0, paddingPx);
                }
                instructionCard.addView(itemView);
            }
        }

        //Set back Icon
        ImageView backIv = view.findViewById(R.id.backIv);
        themeColor.updateBackIconToView(backIv,themeColor.getIconPrimaryColor());

        //Set button
        TextView idBtn = view.findViewById(R.id.certificationID);
        if (!TextUtils.isEmpty(translation.getPreButtonID()))
            idBtn.setText(translation.getPreButtonID());
        themeColor.updateViewToBlueButton(idBtn);

        TextView passportBtn = view.findViewById(R.id.certificationPassport);
        if (!TextUtils.isEmpty(translation.getPreButtonPassport()))
            passportBtn.setText(translation.getPreButtonPassport());
        themeColor.updateViewToWhiteButton(passportBtn);

        faceSdkUIConfig.setCerIntroduceView(view);
    }

    /**
     * Builds the document camera screen: a toolbar kept below the status bar, a title and in-frame
     * hint, a list of white instruction rows without icons, and a themed capture button.
     */
    private static void buildTakePhotoView(@NonNull EKycTranslation translation,
                                           @NonNull FaceSdkUIConfig faceSdkUIConfig,
                                           @NonNull EKycThemeColor themeColor,
                                           @NonNull Context context,
                                           @NonNull LayoutInflater layoutInflater
    ) {
        faceSdkUIConfig.setCameraPreviewViewBarColor(themeColor.getBackgroundColor());
        View view = getView(layoutInflater, R.layout.ekyc_face_take_photo_activity);
        // The root uses the capture background color while the toolbar uses the normal background,
        // so the camera area and header are colored separately.
        view.setBackgroundColor(themeColor.getCaptureIdCardBackgroundColor());

        //Set Header bg color
        View toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(themeColor.getBackgroundColor());
        // Within this class, only this screen adjusts for the status bar inset.
        applyMarginTop(toolbar);

        //Set Back Icon
        ImageView backIv = view.findViewById(R.id.backIv);
        themeColor.updateBackIconToView(backIv,themeColor.getIconPrimaryColor());

        //Top Title Color
        TextView titleTv = view.findViewById(R.id.titleTv);
        titleTv.setTextColor(themeColor.getTextColor());

        //Inside Frame Text Color
        TextView holdCorrectly = view.findViewById(R.id.inside_name);
        // Hint text inside the frame is white, matching the white rows produced by the text-only
        // getNoteItem.
        holdCorrectly.setTextColor(themeColor.getWhiteColor());

        //Set Text
        TextView tv = view.findViewById(R.id.titleTv);
        // Title and hint are set without an emptiness check, so a missing take-photo title or hint
        // clears the layout text.
        tv.setText(translation.getTakePhotoTitle());

        TextView insideName = view.findViewById(R.id.inside_name);
        insideName.setText(translation.getTakePhotoHint());

        ViewGroup container = view.findViewById(R.id.container);

        // Setup instruction/upper label
        String[] instructions = translation.getTakePhotoDesc();
        if (instructions != null) {
            for (int i = 0; i < instructions.length; i++) {
                // Uses the text-only overload, so these rows have no icon and white text.
                View itemView = getNoteItem(layoutInflater, instructions[i],themeColor);
                // Each row gets 24 dp of left and right padding, and every row but the last also
                // gets 12 dp at the bottom; at density 3.0 that is 72 px on each side and 36 px
                // below.
                int paddingDp = 24; // adjust as needed
                int paddingPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        paddingDp,
                        itemView.getResources().getDisplayMetrics()
                );
                // Add padding/margin to separate items
                if (i != instructions.length - 1) {
                    int paddingDpBottom = 12; // adjust as needed
                    int paddingPxBottom = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            paddingDpBottom,
                            itemView.getResources().getDisplayMetrics()
                    );
                    itemView.setPadding(paddingPx, 0, paddingPx, paddingPxBottom);
                }else{
                    itemView.setPadding(paddingPx, 0, paddingPx, 0);
                }
                container.addView(itemView);
            }
        }

        //Set Capture Button
        ImageView certificationCapture = view.findViewById(R.id.certificationCapture);
        // The capture image comes from EKycThemeColor, built with the button's own context.
        certificationCapture.setImageDrawable(themeColor.getCaptureButton(certificationCapture.getContext()));

        faceSdkUIConfig.setCameraPreviewView(view);
    }

    /**
     * Builds the waiting screen shown during verification with a title, a description and a status
     * line, the last two in the secondary text color.
     */
    private static void buildVerifyView(@NonNull EKycTranslation translation,
                                        @NonNull FaceSdkUIConfig faceSdkUIConfig,
                                        @NonNull EKycThemeColor themeColor,
                                        @NonNull LayoutInflater layoutInflater
    ) {
        faceSdkUIConfig.setLoadingViewBarColor(themeColor.getBackgroundColor());
        View view = getView(layoutInflater, R.layout.ekyc_face_please_wait_activity);
        view.setBackgroundColor(themeColor.getBackgroundColor());

        //Setup verifying text
        TextView verifyingTv = view.findViewById(R.id.error_tv);
        if (!TextUtils.isEmpty(translation.getVerifyTitle()))
            verifyingTv.setText(translation.getVerifyTitle());
        verifyingTv.setTextColor(themeColor.getTextColor());

        //Setup sending data text
        TextView sendingDataTv = view.findViewById(R.id.verifying);
        if (!TextUtils.isEmpty(translation.getVerifyDesc()))
            sendingDataTv.setText(translation.getVerifyDesc());
        sendingDataTv.setTextColor(themeColor.getTextSecondaryColor());

        //Setup please wait text
        TextView pleaseWaitTv = view.findViewById(R.id.please_wait);
        if (!TextUtils.isEmpty(translation.getVerifyStatus()))
            pleaseWaitTv.setText(translation.getVerifyStatus());
        pleaseWaitTv.setTextColor(themeColor.getTextSecondaryColor());

        faceSdkUIConfig.setLoadingView(view);
    }

    /**
     * Turns a drawable resource, recolored with the theme text color, into a Bitmap for the
     * liveness back image. Bitmap drawables return their bitmap directly, vector drawables are
     * drawn onto a new ARGB_8888 bitmap of their intrinsic size, and any other type throws
     * IllegalArgumentException.
     */
    private static Bitmap getBitmapFromDrawable(Context context, int drawableId, EKycThemeColor themeColor) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        drawable = themeColor.changeIconColor(drawable, themeColor.getTextColor());

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable) {
            // Intrinsic size of a vector is its declared dp size in pixels, so a 24 dp icon at
            // density 3.0 gives a 72 x 72 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before drawing, since a drawable's default bounds are empty and
            // the bitmap would stay transparent.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Builds a text-only instruction row for the camera overlay: white text, the icon hidden with
     * GONE so it takes no space, and the dot view left as the layout defines it.
     */
    private static View getNoteItem(@NonNull LayoutInflater layoutInflater, String text, EKycThemeColor themeColor) {
        View temp = getView(layoutInflater, R.layout.ekyc_list_item_note);
        TextView tv = temp.findViewById(R.id.textView);
        tv.setText(text);
        tv.setTextColor(themeColor.getWhiteColor());
        ImageView imageView = temp.findViewById(R.id.introduction_icon);
        imageView.setVisibility(View.GONE);
        return temp;
    }

    /**
     * Builds an icon row for instruction cards: text in the theme text color, the dot view hidden,
     * and the icon loaded from the given drawable resource through the row's own context, which is
     * the localized one.
     */
    private static View getNoteItem(@NonNull LayoutInflater layoutInflater, String text,int icon,
                                    EKycThemeColor themeColor) {
        View temp = getView(layoutInflater, R.layout.ekyc_list_item_note);
        TextView tv = temp.findViewById(R.id.textView);
        tv.setText(text);
        tv.setTextColor(themeColor.getTextColor());

        View dotView = temp.findViewById(R.id.dot_view);
        dotView.setVisibility(View.GONE);
        ImageView imageView = temp.findViewById(R.id.introduction_icon);
        imageView.setImageDrawable(ContextCompat.getDrawable(temp.getContext(), icon));

        return temp;
    }

    /**
     * Inflates with no parent, so layout_ attributes on the layout root are not turned into layout
     * params; the container the caller adds the view to supplies them instead.
     */
    private static View getView(@NonNull LayoutInflater layoutInflater, @LayoutRes int layout) {
        return layoutInflater.inflate(layout, null, false);
    }

    /**
     * Entry point that builds every custom screen and the liveness settings on the config.
     * ekycLanguage is used as a locale language code for inflating layouts, while translationJson
     * and colorJson carry the React-side texts and colors. An empty translationJson falls back to
     * a new EKycTranslation instead of being parsed.
     */
    @SuppressLint("ResourceType")
    public static void initUI(Context context,
                              String ekycLanguage,
                              String translationJson,
                              String colorJson) {

        EKycTranslation translation;
        if(TextUtils.isEmpty(translationJson)){
            translation = new EKycTranslation();
        }else{
            // Gson maps JSON keys onto EKycTranslation fields; keys absent from the JSON leave
            // those fields at the values the class gives them.
            translation = new Gson().fromJson(translationJson, EKycTranslation.class);
        }

        EKycThemeColor themeColor = EKycThemeColor.parseString(context,colorJson);

        FaceSdkUIConfig faceSdkUIConfig = FaceSdkUIConfig.getInstance();

        // Layouts are inflated from the localized context, so resource strings inside them follow
        // ekycLanguage rather than the app's current locale.
        Context localizedCtx = updateResources(context, ekycLanguage);
        LayoutInflater layoutInflater = LayoutInflater.from(localizedCtx);

        // The builders share no state besides the inputs passed in; the order sets the sequence in
        // which views are registered on the config.
        buildFaceIntroduceView(translation,faceSdkUIConfig,themeColor,localizedCtx,layoutInflater);
        buildPreTakePhotoView(translation,faceSdkUIConfig,themeColor,localizedCtx,layoutInflater);
        buildTakePhotoView(translation,faceSdkUIConfig,themeColor,localizedCtx,layoutInflater);
        buildPhotoView(translation,faceSdkUIConfig,themeColor,layoutInflater);
        buildVerifyView(translation,faceSdkUIConfig,themeColor,layoutInflater);
        buildFailView(translation,faceSdkUIConfig,themeColor,layoutInflater);
        buildNetworkFailView(translation,faceSdkUIConfig,themeColor,layoutInflater);

        //========  LIVENESS DETECTION UI ============
        // Background color / bar color
        faceSdkUIConfig.setLiveDetectBarColor(themeColor.getBackgroundColor());
        // Text color
        faceSdkUIConfig.setLiveDetectTextColor(themeColor.getTextColorText());
        // Back image
        int backResId = R.drawable.ic_arrow_back;
        // Uses the original context rather than localizedCtx, and the arrow is recolored with the
        // theme text color before conversion.
        faceSdkUIConfig.setLiveDetectBackImage(getBitmapFromDrawable(context, backResId,themeColor));

        // Back image background color
        faceSdkUIConfig.setLiveDetectBackColor(themeColor.getBackgroundColorText());
        // Icon background color
        faceSdkUIConfig.setLiveDetectActionImageBackColor(themeColor.getPrimaryColorText());
        // The detection type is fixed to eye blinking, whatever the JSON inputs contain.
        FaceSdkUIConfig.getInstance().setLivenessDetectType(SDKLivenessDetectType.LivenessDetectTypeBlinkEye);
    }

    /**
     * Returns a context whose resources use the given language; the passed context keeps its
     * configuration, but the process-wide default Locale changes too.
     */
    private static Context updateResources(Context context,
                                           String languageKey) {

        // The key is treated as a bare language code such as "en", "km" or "zh"; a tag like
        // "en-us" would not be split into language and region.
        Locale locale = new Locale(languageKey);

        // Changes the JVM-wide default, so later Locale.getDefault() calls anywhere in the process
        // see this language as well.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // Copies the current configuration so only the locale differs and the original Resources
        // configuration is not modified.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);

        // createConfigurationContext returns a new context; callers must use it, since the
        // passed-in context keeps its old locale.
        return context.createConfigurationContext(config);
    }


}
