/*
 * Maps button keys 1 and 2 to NID and PASSPORT. from() falls back to NID for any other key, so
 * from(7) returns NID.
 */
package com.norderen.nativeekyc;

public enum EKycButtonType {

    NID(1),
    PASSPORT(2),
    ;

    final int mButtonKey;

    EKycButtonType(int buttonType) {
        mButtonKey = buttonType;
    }

    public static EKycButtonType from(int buttonKey) {
        for(EKycButtonType value: EKycButtonType.values()) {
            if(value.mButtonKey == buttonKey) {
                return value;
            }
        }
        return NID;
    }

}
