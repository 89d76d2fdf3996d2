/*
 * Carries the user-facing strings for each screen of the verification flow, filled by Gson from
 * JSON whose keys are the EKYC_* names on each field. Most getters return the stored text as is.
 * The description getters instead return lines: they turn each literal backslash-n escape into a
 * real newline and split on it, so one JSON string can hold several lines. A key missing from the
 * JSON leaves its field null, and the line getters return that null instead of an array. Setters
 * for the ID and passport capture title and description let callers replace those texts after
 * parsing.
 */
package com.norderen.nativeekyc;

import com.google.gson.annotations.SerializedName;

public class EKycTranslation {

    @SerializedName("EKYC_PRE_VERIFY_TITLE")
    private String preVerifyTitle;

    @SerializedName("EKYC_PRE_VERIFY_DESC")
    private String preVerifyDesc;

    @SerializedName("EKYC_PRE_BUTTON_NID")
    private String preButtonID;

    @SerializedName("EKYC_PRE_BUTTON_PASSPORT")
    private String preButtonPassport;

    @SerializedName("EKYC_TAKE_PHOTO_TITLE")
    private String takePhotoTitle;

    @SerializedName("EKYC_TAKE_PHOTO_DESC")
    private String takePhotoDesc;

    @SerializedName("EKYC_TAKE_PHOTO_HINT")
    private String takePhotoHint;

    @SerializedName("EKYC_TAKE_PHOTO_ID_TITLE")
    private String takePhotoIdTitle;

    @SerializedName("EKYC_TAKE_PHOTO_ID_DESC")
    private String takePhotoIdDesc;

    @SerializedName("EKYC_TAKE_PHOTO_PASSPORT_TITLE")
    private String takePhotoPassportTitle;

    @SerializedName("EKYC_TAKE_PHOTO_PASSPORT_DESC")
    private String takePhotoPassportDesc;

    @SerializedName("EKYC_CONFIRM_ID_TITLE")
    private String confirmIdTitle;

    @SerializedName("EKYC_CONFIRM_PASSPORT_TITLE")
    private String confirmPassportTitle;

    @SerializedName("EKYC_CONFIRM_BUTTON_NEXT")
    private String confirmButtonNext;

    @SerializedName("EKYC_CONFIRM_BUTTON_TRY_AGAIN")
    private String confirmButtonTryAgain;

    @SerializedName("EKYC_FACE_VERIFY_TITLE")
    private String faceVerifyTitle;

    @SerializedName("EKYC_FACE_VERIFY_DESC")
    private String faceVerifyDesc;

    @SerializedName("EKYC_FACE_VERIFY_NEXT")
    private String faceVerifyButtonNext;

    @SerializedName("EKYC_VERIFY_TITLE")
    private String verifyTitle;

    @SerializedName("EKYC_VERIFY_DESC")
    private String verifyDesc;

    @SerializedName("EKYC_VERIFY_STATUS")
    private String verifyStatus;

    @SerializedName("EKYC_RESULT_TITLE")
    private String resultTitle;

    @SerializedName("EKYC_RESULT_BUTTON_TRY_AGAIN")
    private String resultButtonTryAgain;

    @SerializedName("EKYC_RESULT_ABORT")
    private String resultAbort;

    @SerializedName("EKYC_NETWORK_DESC")
    private String networkDesc;

    @SerializedName("EKYC_NETWORK_BUTTON_TRY_AGAIN")
    private String networkButtonTryAgain;

    @SerializedName("EKYC_NETWORK_BUTTON_ABORT")
    private String networkButtonAbort;

    public String getPreVerifyTitle() {
        return preVerifyTitle;
    }

    /**
     * For example, the stored text "Hold still\nGood light", written with a literal backslash then
     * n, returns {"Hold still", "Good light"}. An empty string returns a one-element array holding
     * "". Trailing empty lines are dropped by split, but empty lines in the middle are kept.
     */
    public String[] getPreVerifyDesc() {
        if (preVerifyDesc == null)
            return null;
        // As a regex, "\\\\n" matches a backslash followed by n, which is how an escaped newline
        // arrives when it was not decoded upstream. Replacing it first means real newlines and
        // literal escapes both split the same way.
        return preVerifyDesc.replaceAll("\\\\n", "\n").split("\n");
    }

    public String getPreButtonID() {
        return preButtonID;
    }

    public String getPreButtonPassport() {
        return preButtonPassport;
    }

    public String getTakePhotoTitle() {
        return takePhotoTitle;
    }

    public String[] getTakePhotoDesc() {
        if (takePhotoDesc == null)
            return null;
        return takePhotoDesc.replaceAll("\\\\n", "\n").split("\n");
    }

    public String getTakePhotoHint() {
        return takePhotoHint;
    }

    public String getTakePhotoIdTitle() {
        return takePhotoIdTitle;
    }

    public String[] getTakePhotoIdDesc() {
        if (takePhotoIdDesc == null)
            return null;
        return takePhotoIdDesc.replaceAll("\\\\n", "\n").split("\n");
    }

    /**
     * Stores raw text. Splitting happens only when the matching getter is called, so newlines or
     * escapes in the new value still produce separate lines.
     */
    public void setTakePhotoIdTitle(String takePhotoIdTitle) {
        this.takePhotoIdTitle = takePhotoIdTitle;
    }

    public void setTakePhotoIdDesc(String takePhotoIdDesc) {
        this.takePhotoIdDesc = takePhotoIdDesc;
    }

    public String getTakePhotoPassportTitle() {
        return takePhotoPassportTitle;
    }

    public String[] getTakePhotoPassportDesc() {
        if (takePhotoPassportDesc == null)
            return null;
        return takePhotoPassportDesc.replaceAll("\\\\n", "\n").split("\n");
    }

    public void setTakePhotoPassportTitle(String takePhotoPassportTitle) {
        this.takePhotoPassportTitle = takePhotoPassportTitle;
    }

    /**
     * As with the ID setter, the passport description is kept unsplit and divided into lines only
     * by getTakePhotoPassportDesc.
     */
    public void setTakePhotoPassportDesc(String takePhotoPassportDesc) {
        this.takePhotoPassportDesc = takePhotoPassportDesc;
    }

    public String getConfirmIdTitle() {
        return confirmIdTitle;
    }

    public String getConfirmPassportTitle() {
        return confirmPassportTitle;
    }

    public String getConfirmButtonNext() {
        return confirmButtonNext;
    }

    public String getConfirmButtonTryAgain() {
        return confirmButtonTryAgain;
    }

    public String getFaceVerifyTitle() {
        return faceVerifyTitle;
    }

    /**
     * Uses the same escape handling and split as the other line getters. A null field gives null,
     * and an empty one gives a single empty line.
     */
    public String[] getFaceVerifyDesc() {
        if (faceVerifyDesc == null)
            return null;
        return faceVerifyDesc.replaceAll("\\\\n", "\n").split("\n");
    }

    public String getFaceVerifyButtonNext() {
        return faceVerifyButtonNext;
    }

    public String getVerifyTitle() {
        return verifyTitle;
    }

    /**
     * Unlike the description fields above, this one is returned as a single unsplit string, so any
     * literal backslash-n escapes in it stay as written.
     */
    public String getVerifyDesc() {
        return verifyDesc;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public String getResultTitle() {
        return resultTitle;
    }

    public String getResultButtonTryAgain() {
        return resultButtonTryAgain;
    }

    public String getResultAbort() {
        return resultAbort;
    }

    public String getNetworkDesc() {
        return networkDesc;
    }

    public String getNetworkButtonTryAgain() {
        return networkButtonTryAgain;
    }

    public String getNetworkButtonAbort() {
        return networkButtonAbort;
    }
}
