/*
 * A success dialog built through its Builder, with one finish button. The constructor inflates the
 * layout and finds the button. create sets the content, allows the back key to cancel but not
 * outside taps, and wires the button so the caller's listener fires only after the dialog has been
 * dismissed.
 */
package com.allenix.facelib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenix.facelib.R;

public class RequestSucceedDialog extends Dialog {
    private RequestSucceedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder  {
        private RequestSucceedDialog mDialog;
        private View mLayout;

        private View finishBtn;

        /**
         * Looked up at dismiss time, so setting it after create still takes effect; when it is
         * null, the button only closes the dialog.
         */
        private View.OnClickListener finishedClickListener;

        public Builder(Context context) {
            mDialog = new RequestSucceedDialog(context, R.style.Theme_AppCompat_Dialog);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_status_success, null, false);

            finishBtn = mLayout.findViewById(R.id.finish_btn);

            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public RequestSucceedDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is installed on click rather than in create, so cancelling with
                    // back dismisses without calling it. The view passed on is the finish button.
                    mDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (finishedClickListener != null) {
                                finishedClickListener.onClick(view);
                            }
                        }
                    });
                    mDialog.dismiss();
                }
            });

            return mDialog;
        }

        public Builder setFinishedClickListener(View.OnClickListener finishedClickListener) {
            this.finishedClickListener = finishedClickListener;

            return this;
        }
    }
}
