/*
 * Holds a color theme read from JSON. Gson fills the string fields through their serialized names,
 * then initColor turns each hex string into the matching transient int that the getters return.
 * parseString runs both steps in order. An instance built by Gson alone keeps every color int at 0
 * until initColor is called. The parsed ints then drive drawables built on demand: the capture
 * button is a state list of two ringed ovals, and the TextView helpers restyle a view's existing
 * stroke and its text color, with darkenColor supplying pressed variants.
 */
package com.norderen.nativeekyc;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

public class EKycThemeColor {

    /**
     * Each string field holds a color in a form Color.parseColor accepts, such as #RRGGBB or
     * #AARRGGBB. The JSON key comes from the annotation, not from the field name.
     */
    @SerializedName("primaryColor")
    private String primaryColorText;

    @SerializedName("backgroundColor")
    private String backgroundColorText;

    @SerializedName("textColor")
    private String textColorText;

    @SerializedName("textInvertColor")
    private String textInvertColorText;

    @SerializedName("textSecondaryColor")
    private String textSecondaryColorText;

    @SerializedName("textBrandColor")
    private String textBrandColorText;

    @SerializedName("iconPrimaryColor")
    private String iconPrimaryColorText;

    @SerializedName("iconSecondaryColor")
    private String iconSecondaryColorText;

    @SerializedName("whiteColor")
    private String whiteColorText;

    @SerializedName("blackColor")
    private String blackColorText;

    @SerializedName("borderPrimaryColor")
    private String borderPrimaryColorText;

    @SerializedName("borderSecondaryColor")
    private String borderSecondaryColorText;

    @SerializedName("borderBrandColor")
    private String borderBrandColorText;

    @SerializedName("captureIdCardBackgroundColor")
    private String captureIdCardBackgroundColorText;

    @SerializedName("buttonWhiteColor")
    private String buttonWhiteColorText;


    /**
     * Gson skips transient fields in both directions, so these ints never come from JSON and hold
     * real values only after initColor has run.
     */
    private transient int primaryColor;
    private transient int backgroundColor;
    private transient int textColor;
    private transient int textInvertColor;
    private transient int textSecondaryColor;
    private transient int textBrandColor;
    private transient int iconPrimaryColor;
    private transient int iconSecondaryColor;
    private transient int whiteColor;
    private transient int blackColor;
    private transient int borderPrimaryColor;
    private transient int borderSecondaryColor;
    private transient int borderBrandColor;
    private transient int captureIdCardBackgroundColor;

    /**
     * Gson returns null for a null or empty input string, and then the initColor call throws a
     * NullPointerException instead of returning a theme.
     */
    public static EKycThemeColor parseString(Context context, String themeString) {
        EKycThemeColor eKycThemeColor = new Gson().fromJson(themeString, EKycThemeColor.class);
        eKycThemeColor.initColor();
        return eKycThemeColor;
    }

    /**
     * Colors are parsed one after another in this order. A malformed string makes Color.parseColor
     * throw IllegalArgumentException, which leaves every field below it at its previous value.
     */
    public void initColor() {
        primaryColor = Color.parseColor(primaryColorText);
        captureIdCardBackgroundColor = Color.parseColor(captureIdCardBackgroundColorText);
        backgroundColor = Color.parseColor(backgroundColorText);
        textColor = Color.parseColor(textColorText);
        textInvertColor = Color.parseColor(textInvertColorText);
        textSecondaryColor = Color.parseColor(textSecondaryColorText);
        textBrandColor = Color.parseColor(textBrandColorText);
        iconPrimaryColor = Color.parseColor(iconPrimaryColorText);
        iconSecondaryColor = Color.parseColor(iconSecondaryColorText);
        whiteColor = Color.parseColor(whiteColorText);
        blackColor = Color.parseColor(blackColorText);
        borderPrimaryColor = Color.parseColor(borderPrimaryColorText);
        borderSecondaryColor = Color.parseColor(borderSecondaryColorText);
        borderBrandColor = Color.parseColor(borderBrandColorText);
    }

    /**
     * The pressed state must be added first, because StateListDrawable uses the first entry that
     * matches and the empty state set matches every state. Added the other way round, the darker
     * pressed oval would never show.
     */
    public Drawable getCaptureButton(Context context) {
        android.graphics.drawable.StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                getOval(context, darkenColor(getWhiteColor())));
        states.addState(new int[]{},
                getOval(context, getWhiteColor()));
        return states;
    }

    /**
     * Builds a two-layer oval: an outer ring drawn with an 8 px primary-color stroke and a
     * transparent fill, and an inner disc filled with the given color.
     */
    private Drawable getOval(Context context, int color) {
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.OVAL);
        borderDrawable.setStroke(8, getPrimaryColor());
        borderDrawable.setColor(Color.TRANSPARENT);
        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(color);
        // The dimension resource is converted to whole pixels and used as the inset on all four
        // sides of the inner disc. This leaves a transparent gap between the disc and the ring.
        int space = context.getResources().getDimensionPixelSize(R.dimen.ekyc_space_6dp);
        // Layer index 1 is the inner disc, because the layers are drawn in array order with the
        // ring at index 0.
        Drawable layerDrawable = new LayerDrawable(new Drawable[] {borderDrawable, circleDrawable});
        ((LayerDrawable) layerDrawable).setLayerInset(1, space, space, space, space);

        return layerDrawable;
    }

    /**
     * Scales the HSV value (brightness) by 0.8 and keeps hue and saturation. For example, white
     * #FFFFFF has value 1.0, which becomes 0.8, or 204 per channel, giving about #CCCCCC.
     * Color.HSVToColor with no alpha argument returns an opaque color, so any alpha in the input
     * is dropped.
     */
    private int darkenColor(int color) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);
        hsvColor[2] = hsvColor[2] * 0.8f; // value component
        color = Color.HSVToColor(hsvColor);
        return color;
    }

    /**
     * SRC_ATOP paints the color only where the drawable already has pixels, so the icon keeps its
     * shape and transparency. The passed drawable is changed in place and returned as the same
     * instance.
     */
    public Drawable changeIconColor(Drawable drawable, int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getCaptureIdCardBackgroundColor() { return captureIdCardBackgroundColor; }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextInvertColor() {
        return textInvertColor;
    }

    public int getTextSecondaryColor() {
        return textSecondaryColor;
    }

    public int getTextBrandColor() {
        return textBrandColor;
    }

    public int getIconPrimaryColor() {
        return iconPrimaryColor;
    }

    public int getIconSecondaryColor() {
        return iconSecondaryColor;
    }

    public int getWhiteColor() {
        return whiteColor;
    }

    public int getBlackColor() {
        return blackColor;
    }

    public int getBorderBrandColor() { return borderBrandColor; }

    public int getBorderSecondaryColor() { return borderSecondaryColor; }

    public String getPrimaryColorText() {
        return primaryColorText;
    }

    public String getBackgroundColorText() {
        return backgroundColorText;
    }

    public String getTextColorText() {
        return textColorText;
    }

    /**
     * Mutating first gives this view its own copy of the background state, so the 2 px brand-color
     * stroke does not spread to other views built from the same drawable resource. A background
     * that is not a GradientDrawable is left as it is.
     */
    public void updateViewToWhiteButton(TextView textView) {

        Drawable background = textView.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
            gradientDrawable.setStroke(2, borderBrandColor);
        }
        android.graphics.drawable.StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                getRoundCorner(textView.getContext(), darkenColor(getPrimaryColor())));
        states.addState(new int[]{},
                getRoundCorner(textView.getContext(), getPrimaryColor()));
        textView.setTextColor(textBrandColor);
    }

    /**
     * Changes only the text color and leaves the background as it is.
     */
    public void updateViewToBlueButton(TextView textView) {
        textView.setTextColor(getWhiteColor());
    }

    /**
     * The tint comes from the defaultColor argument, not from any theme color.
     */
    public void updateBackIconToView(ImageView imageView, int defaultColor) {
        imageView.setImageDrawable(changeIconColor(ContextCompat.getDrawable(imageView.getContext(), R.drawable.ic_arrow_back), defaultColor));
    }

    /**
     * The corner radius is the ekyc_space_8dp dimension, converted to pixels.
     */
    private Drawable getRoundCorner(Context context, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.ekyc_space_8dp));
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * Works like the white-button helper but uses borderPrimaryColor for the 2 px stroke and
     * textColor for the text. The background is mutated first for the same reason.
     */
    public void updateViewToTertiaryButton(TextView textView) {
        Drawable background = textView.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
            gradientDrawable.setStroke(2, borderPrimaryColor);
        }
        android.graphics.drawable.StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                getRoundCorner(textView.getContext(), darkenColor(borderPrimaryColor)));
        states.addState(new int[]{},
                getRoundCorner(textView.getContext(), borderPrimaryColor));
        textView.setTextColor(textColor);
    }
}
