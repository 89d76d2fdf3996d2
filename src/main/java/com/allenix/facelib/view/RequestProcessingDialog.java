/*
 * A cancellable progress dialog whose image spins with a rotation animation forced to a linear
 * interpolator. The Builder constructor inflates the layout and starts the animation right away,
 * before the dialog is shown. create sets the content, allows the back key to cancel and blocks
 * outside taps.
 */
package com.allenix.facelib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.allenix.facelib.R;

public class RequestProcessingDialog extends Dialog {
    private RequestProcessingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder  {
        private RequestProcessingDialog mDialog;
        private View mLayout;
        private ImageView imageView;

        public Builder(Context context) {
            mDialog = new RequestProcessingDialog(context, R.style.Theme_AppCompat_Dialog);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_request_processing, null, false);

            imageView = (ImageView)mLayout.findViewById(R.id.image);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.process_rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            // Set in code so the rotation keeps a constant speed whatever interpolator the
            // animation resource declares.
            animation.setInterpolator(lin);
            imageView.startAnimation(animation);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public RequestProcessingDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // The back key can still cancel it, so it may close before the caller dismisses it.
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }
}
