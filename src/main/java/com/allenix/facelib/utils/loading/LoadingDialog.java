/*
 * A centred, wrap-content dialog showing a progress bar that neither the back key nor an outside
 * tap can dismiss. onCreate sets the layout from getDialogViewId, then finds the bar and sizes the
 * window.
 */
package com.allenix.facelib.utils.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.allenix.facelib.R;

public class LoadingDialog  extends Dialog{



    private ProgressBar mAvi;




    public LoadingDialog(Context context) {
        super(context, R.style.DialogStyle);
    }


    /**
     * A subclass may return another layout here, but it must still hold a ProgressBar with id pb,
     * because onCreate assigns that lookup to a ProgressBar field.
     */
    public int getDialogViewId() {
        return R.layout.loading_dialog_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getDialogViewId());
        mAvi = findViewById(R.id.pb);
        setLocation();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    public void setLocation() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
        }
    }


}
