/*
 * Abstract binding for the dialog_double layout that holds the title and content text views, left
 * and right button text views, two divider views and the bindable DoubleOpt click handler. The
 * static bind and inflate methods look up the layout by its resource id and, when no binding
 * component is given, use DataBindingUtil's default component. The concrete subclass finds the
 * views, passes them to the constructor and implements setDoubleOpt, which stores the handler and
 * schedules a rebind.
 */
package com.allenix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allenix.common.R;
import com.allenix.common.dialog.DoubleDialog;

public abstract class DialogDoubleBinding extends ViewDataBinding {

    /**
     * The layout's click expressions call this handler; it stays null until the subclass's
     * setDoubleOpt assigns it.
     */
    @Bindable
    protected DoubleDialog.DoubleOpt mDoubleOpt;

    public final TextView contentTv;

    public final TextView leftTv;

    public final View line;

    public final View line2;

    public final TextView rightTv;

    public final TextView titleTv;

    /**
     * Parameters arrive in name order, not layout order, so the subclass must pick each view from
     * its own slot in the bindings array.
     */
    public DialogDoubleBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView contentTv, TextView leftTv, View line, View line2, TextView rightTv,
        TextView titleTv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentTv = contentTv;
        this.leftTv = leftTv;
        this.line = line;
        this.line2 = line2;
        this.rightTv = rightTv;
        this.titleTv = titleTv;
    }

    /**
     * Requires view to be the root of an inflated dialog_double layout.
     */
    public static DialogDoubleBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DialogDoubleBinding inflate(LayoutInflater inflater, ViewGroup root,
        boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public DoubleDialog.DoubleOpt getDoubleOpt() {
        return mDoubleOpt;
    }

    /**
     * Implementations must mark the binding dirty so the change is applied on the next rebind.
     */
    public abstract void setDoubleOpt(@Nullable DoubleDialog.DoubleOpt doubleOpt);

    @Deprecated
    public static DialogDoubleBinding bind(View view, Object bindingComponent) {
        // The cast holds only because the dialog_double layout id is requested.
        return (DialogDoubleBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.dialog_double);
    }

    @Deprecated
    public static DialogDoubleBinding inflate(LayoutInflater inflater, ViewGroup root,
        boolean attachToRoot, Object component) {
        return ViewDataBinding.<DialogDoubleBinding>inflateInternal(inflater, R.layout.dialog_double, root, attachToRoot, component);
    }

    public static DialogDoubleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogDoubleBinding inflate(LayoutInflater inflater, Object component) {
        // A null parent with attachToRoot false returns a detached view that the caller must place
        // itself.
        return ViewDataBinding.<DialogDoubleBinding>inflateInternal(inflater, R.layout.dialog_double, null, false, component);
    }
}
