package com.allenix.common.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Dialog over a data-bound layout. The layout is inflated and bound in the constructor, so the
 * subclass's setters can reach dataBinding as soon as the dialog exists.
 */
public abstract class BaseDialog<B extends ViewDataBinding> extends Dialog {

    protected B dataBinding;

    private final int mGravity;

    public BaseDialog(@NonNull Context context, int themeResId, int gravity) {
        super(context, themeResId);
        mGravity = gravity;
        // With a null root and attach false, the view is added only by setContentView below.
        dataBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), createContentView(), null, false);
        setContentView(dataBinding.getRoot());
        // These run from the constructor, before the subclass's field initialisers. Overrides must
        // not rely on those fields.
        initView();
        initWorkspaceAction();
        // Bind now (click listeners included) rather than on the next pass of the main looper.
        dataBinding.executePendingBindings();
    }

    /**
     * @return the layout to inflate, one the data-binding mapper knows
     */
    public abstract int createContentView();

    /**
     * Places the window at the gravity given to the constructor, 4/5 of the screen wide.
     */
    public void initView() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(mGravity);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Integer maths: a 1080 px wide screen gives 864 px.
            lp.width = getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Binds the click holders and other actions; called once the views exist.
     */
    public abstract void initWorkspaceAction();
}
