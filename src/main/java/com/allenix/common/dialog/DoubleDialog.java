/*
 * Two-button dialog on the whiteRoundDialog style, placed by a caller-supplied gravity, which the
 * back key and outside touches cannot close. Chained setters fill in the title, content and button
 * labels, and set the button colours. initWorkspaceAction gives the binding a DoubleOpt whose
 * leftClick and rightClick forward to the DoubleCallback registered at click time, and the setter
 * for that callback does not return the dialog for chaining.
 */
package com.allenix.common.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.allenix.common.R;
import com.allenix.common.base.BaseClick;
import com.allenix.common.base.BaseDialog;
import com.allenix.common.databinding.DialogDoubleBinding;

public class DoubleDialog extends BaseDialog<DialogDoubleBinding>{

    // 需要一个gravity 确定位置
    public DoubleDialog(@NonNull Context context,int  gravity) {
        // The gravity value goes straight to the base dialog together with the shared style.
        super(context, R.style.whiteRoundDialog, gravity);
    }


    @Override
    public int createContentView() {
        return R.layout.dialog_double;
    }

    @Override
    public void initView() {
        super.initView();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public DoubleDialog setContentStr(String str){
        // Null or empty text keeps the layout's default; the title and button label setters apply
        // the same check.
        if (!TextUtils.isEmpty(str)) {
            dataBinding.contentTv.setText(str);
        }
        return this;
    }


    public DoubleDialog setMyTitle(String title){
        if (!TextUtils.isEmpty(title)) {
            dataBinding.titleTv.setText(title);

        }
        return this;
    }

    //设置左侧文字
    public DoubleDialog setLeftStr(String name){
        if (!TextUtils.isEmpty(name)) {
            dataBinding.leftTv.setText(name);

        }
        return this;
    }

    //设置右侧文字
    public DoubleDialog setRightStr(String name){
        if (!TextUtils.isEmpty(name)) {
            dataBinding.rightTv.setText(name);

        }
        return this;
    }

    /**
     * Takes a colour value, not a resource id: setTextColor treats the int as ARGB, so a resource
     * id would give a wrong colour.
     */
    public DoubleDialog setLeftColor(int color){
        dataBinding.leftTv.setTextColor(color);
        return this;
    }

    public DoubleDialog setRightColor(int color){
        dataBinding.rightTv.setTextColor(color);
        return this;
    }

    /**
     * Inner class, so each click reads the dialog's current mDoubleCallback rather than a copy
     * taken when the DoubleOpt was created.
     */
    public class DoubleOpt extends BaseClick {

        @Override
        public void leftClick (){
            if (mDoubleCallback !=null){
                mDoubleCallback.leftCallback();
            }
        }

        @Override
        public void rightClick(){
            if (mDoubleCallback!=null){
                mDoubleCallback.rightCallback();
            }
        }
    }

    /**
     * Null until setDoubleCallback is called; until then both buttons do nothing.
     */
    private DoubleCallback mDoubleCallback;

    public interface  DoubleCallback{
        void leftCallback();

        void rightCallback();

    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in the middle of a chain.
     */
    public void setDoubleCallback(DoubleCallback doubleCallback) {
        mDoubleCallback = doubleCallback;
    }

    @Override
    public void initWorkspaceAction() {
        // Without this handler the binding's click paths find no DoubleOpt and both buttons do
        // nothing.
        dataBinding.setDoubleOpt(new DoubleOpt());
    }
}
