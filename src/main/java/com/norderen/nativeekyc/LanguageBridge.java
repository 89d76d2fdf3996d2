/*
 * Maps language keys sent from React to the language codes the eKYC layer uses, with English as
 * the fallback.
 */
package com.norderen.nativeekyc;

import android.text.TextUtils;

public enum LanguageBridge {
    ENGLISH("en-us", "en"),
    KHMER("km", "km"),
    CHINESE("zh-cn", "zh");

    final String mReactLanguageKey;
    final String mEkycLanguageKey;

    LanguageBridge(String reactLanguageKey, String ekycLanguageKey){
        this.mReactLanguageKey = reactLanguageKey;
        this.mEkycLanguageKey = ekycLanguageKey;
    }

    /**
     * Exact case-sensitive match, so "zh-cn" gives CHINESE, while "en-US", null or unknown keys
     * give ENGLISH.
     */
    public static LanguageBridge from(String react){
        if(TextUtils.isEmpty(react))
            return ENGLISH;

        for (LanguageBridge lang : LanguageBridge.values()){
            if(lang.mReactLanguageKey.equals(react)){
                return lang;
            }
        }

        return ENGLISH;
    }
}
