/*
 * A centred dialog with a title, a content line and two buttons whose clicks go to a
 * DoubleCallback. onCreate sets the layout, then looks up the four text views, then wires the
 * button listeners. The chained text and colour setters only work once the dialog has been shown,
 * because their views are null until then. Empty or null strings leave the layout's own text in
 * place, and each setter returns the dialog so calls can be chained.
 */
package com.allenix.facelib.utils.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.allenix.facelib.R;

public class DoubleDialog extends Dialog {

    private TextView mContactsTv;
    private TextView mTitle;
    private TextView mLeftTv;
    private TextView mRightTv;
    /**
     * Read at click time, so it may be set before or after show; while it is null, button clicks
     * do nothing.
     */
    private DoubleCallback mDoubleCallback;

    public DoubleDialog(Context context) {
        super(context, R.style.whiteRoundDialog);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Neither handler dismisses the dialog, so closing it is left to the callback.
        mLeftTv.setOnClickListener(view -> {
            if (mDoubleCallback != null) {
                mDoubleCallback.leftCallback();
            }

        });
        mRightTv.setOnClickListener(view -> {
            if (mDoubleCallback != null) {
                mDoubleCallback.rightCallback();
            }

        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mContactsTv = findViewById(R.id.contentTv);
        mTitle = findViewById(R.id.titleTv);
        mLeftTv = findViewById(R.id.leftTv);
        mRightTv = findViewById(R.id.rightTv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_doubl);
        // With the back key and outside taps both disabled, the two buttons and their callback are
        // the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setLocation();
        // initView must run before initListener, which dereferences the left and right views it
        // looks up.
        initView();

        initListener();
    }

    /**
     * 副标题
     *
     * @param content 副标题内容
     */
    public DoubleDialog setContentStr(String content) {
        if (!TextUtils.isEmpty(content)) {
            mContactsTv.setText(content);
        }
        return this;
    }


    public void setDoubleCallback(DoubleCallback doubleCallback) {
        mDoubleCallback = doubleCallback;
    }

    /**
     * 左侧按钮颜色
     *
     * @param color 颜色值
     */
    public DoubleDialog setLeftColor(int color) {
        mLeftTv.setTextColor(color);
        return this;
    }


    /**
     * 左侧按钮文字
     *
     * @param content 文字内容
     */
    public DoubleDialog setLeftStr(String content) {
        if (!TextUtils.isEmpty(content)) {
            mLeftTv.setText(content);
        }
        return this;
    }

    /**
     * 设置显示屏中心
     */
    public void setLocation() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.CENTER);
            // Changes to the attributes object take effect only once it is passed back through
            // setAttributes.
            window.setAttributes(lp);
        }
    }

    /**
     * 标题
     *
     * @param content 标题内容
     */
    public DoubleDialog setMyTitle(String content) {
        if (!TextUtils.isEmpty(content)) {
            mTitle.setText(content);
        }
        return this;
    }

    /**
     * 右侧按钮颜色
     *
     * @param color 颜色值
     */
    public DoubleDialog setRightColor(int color) {
        mRightTv.setTextColor(color);
        return this;
    }


    /**
     * 右侧按钮文字
     *
     * @param content 文字内容
     */
    public DoubleDialog setRightStr(String content) {
        if (!TextUtils.isEmpty(content)) {
            mRightTv.setText(content);
        }
        return this;
    }

    /**
     * 双按钮点击回调
     */
    public interface DoubleCallback {
        /**
         * 左按钮
         */
        void leftCallback();

        /**
         * 右按钮
         */
        void rightCallback();
    }


}
