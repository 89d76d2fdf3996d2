/*
 * A failure dialog built through its Builder. The constructor inflates the layout and finds the
 * buttons. create sets the content, lets the back key cancel but not outside taps, and wires the
 * exit button, which is the only button given a handler here.
 */
package com.allenix.facelib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenix.facelib.R;

public class RequestFailedDialog extends Dialog {

    private RequestFailedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private RequestFailedDialog mDialog;
        private View mLayout;

        private View exitBtn;
        private View retryBtn;

        /**
         * Read when the dialog finishes dismissing, so it may be set before or after create; when
         * it is null, exit only closes the dialog.
         */
        private View.OnClickListener exitClickListener;

        public Builder(Context context) {
            mDialog = new RequestFailedDialog(context, R.style.Theme_AppCompat_Dialog);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_status_failed, null, false);

            exitBtn = mLayout.findViewById(R.id.exit_btn);
            retryBtn = mLayout.findViewById(R.id.retry_btn);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public RequestFailedDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dismiss listener is installed only on click, so the exit listener runs
                    // after the dialog is gone, and a back-key cancel, which installs nothing,
                    // calls no listener.
                    mDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (exitClickListener != null) {
                                exitClickListener.onClick(view);
                            }
                        }
                    });
                    mDialog.dismiss();
                }
            });

            return mDialog;
        }

        public Builder setExitClickListener(View.OnClickListener exitClickListener) {
            this.exitClickListener = exitClickListener;

            return this;
        }
    }
}
