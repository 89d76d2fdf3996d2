/*
 * A timeout dialog with exit and retry buttons, built through its Builder. The constructor
 * inflates the layout and finds both buttons. create sets the content, allows the back key to
 * cancel but not outside taps, and wires each button to dismiss the dialog and then call its own
 * listener. Both listeners are read only at dismiss time, so their setters may be called before or
 * after create.
 */
package com.allenix.facelib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenix.facelib.R;

public class TimeoutDialog extends Dialog {
    private TimeoutDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private TimeoutDialog mDialog;
        private View mLayout;

        private View exitBtn;
        private View retryBtn;

        private View.OnClickListener exitClickListener;
        private View.OnClickListener retryClickListener;

        public Builder(Context context) {
            mDialog = new TimeoutDialog(context, R.style.Theme_AppCompat_Dialog);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_timeout, null, false);

            exitBtn = mLayout.findViewById(R.id.exit_btn);
            retryBtn = mLayout.findViewById(R.id.retry_btn);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public TimeoutDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button installs its own dismiss listener just before dismissing,
                    // replacing any listener the other button set, so only the pressed button's
                    // listener runs. A back-key cancel installs none.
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

            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (retryClickListener != null) {
                                // With a null retry listener, retry behaves exactly like exit with
                                // no listener: the dialog just closes.
                                retryClickListener.onClick(view);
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

        public Builder setRetryClickListener(View.OnClickListener retryClickListener) {
            this.retryClickListener = retryClickListener;

            return this;
        }
    }
}
