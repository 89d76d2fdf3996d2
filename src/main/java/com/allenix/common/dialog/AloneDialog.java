/*
 * Centred single-button dialog on the whiteRoundDialog style, which the back key and outside
 * touches cannot close. The text setters write into the bound views and return the dialog so calls
 * can be chained. The button reaches the caller through AloneCallBack: initWorkspaceAction gives
 * the binding an AloneOpt, whose click forwards to whatever callback is registered at that moment.
 */
package com.allenix.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.allenix.common.R;
import com.allenix.common.base.BaseDialog;
import com.allenix.common.databinding.DialogAloneBinding;

public class AloneDialog extends BaseDialog<DialogAloneBinding> {

    private AloneCallBack mAloneCallBack;

    public AloneDialog(@NonNull Context context) {
        super(context, R.style.whiteRoundDialog, Gravity.CENTER);
    }

    @Override
    public int createContentView() {
        return R.layout.dialog_alone;
    }

    @Override
    public void initView() {
        super.initView();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public AloneDialog setMyTitle(String title){
        // Null or empty text leaves the layout's existing title in place, and the content and
        // bottom setters follow the same rule.
        if (!TextUtils.isEmpty(title)) {
            dataBinding.titleTv.setText(title);
        }
        return this;
    }


    public AloneDialog setContentStr(String content){
        if (!TextUtils.isEmpty(content)) {
            dataBinding.contentTv.setText(content);
        }
        return this;
    }


    public AloneDialog setBottomStr(String bottomStr){

        if (!TextUtils.isEmpty(bottomStr)) {
            dataBinding.bottomTv.setText(bottomStr);
        }
        return this;
    }

    public interface AloneCallBack {
        void clickEnter();
    }

    public AloneDialog setAloneCallBack(AloneCallBack aloneCallBack) {
        mAloneCallBack = aloneCallBack;
        return this;
    }

    /**
     * As an inner class it reads the dialog's current mAloneCallBack on every click, so a callback
     * set after initWorkspaceAction still receives clicks, and with none set a click does nothing.
     */
    public class AloneOpt{


        public void click(){
            if (mAloneCallBack!=null){
                mAloneCallBack.clickEnter();
            }
        }
    }

    @Override
    public void initWorkspaceAction() {
        // Without this handler the binding's click path finds no AloneOpt and the button does
        // nothing.
        dataBinding.setAloneOpt(new AloneOpt());
    }
}
