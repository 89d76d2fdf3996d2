/*
 * Abstract binding for the dialog_alone layout that holds the title, content and bottom text
 * views, a divider view and the bindable AloneOpt click handler. The static bind and inflate
 * methods look up the layout by its resource id and, when no binding component is given, use
 * DataBindingUtil's default component. The concrete subclass receives the views in its constructor
 * and implements setAloneOpt, which stores the handler and schedules a rebind.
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
import com.allenix.common.dialog.AloneDialog;

public abstract class DialogAloneBinding extends ViewDataBinding {

    /**
     * Handler that the layout's click expression calls; it stays null until a subclass's
     * setAloneOpt assigns it, and callers read it back through getAloneOpt.
     */
    @Bindable
    protected AloneDialog.AloneOpt mAloneOpt;

    public final TextView bottomTv;

    public final TextView contentTv;

    public final View line;

    public final TextView titleTv;

    /**
     * The subclass passes the views it has already found in the inflated tree, in this parameter
     * order; _localFieldCount tells the base class how many observable fields the layout watches.
     */
    public DialogAloneBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView bottomTv, TextView contentTv, View line, TextView titleTv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomTv = bottomTv;
        this.contentTv = contentTv;
        this.line = line;
        this.titleTv = titleTv;
    }

    /**
     * Requires view to be the root of an inflated dialog_alone layout, because the layout id is
     * fixed below.
     */
    public static DialogAloneBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DialogAloneBinding inflate(LayoutInflater inflater, ViewGroup root,
        boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public AloneDialog.AloneOpt getAloneOpt() {
        return mAloneOpt;
    }

    /**
     * Implementations must also mark the binding dirty so the change is applied on the next
     * rebind.
     */
    public abstract void setAloneOpt(@Nullable AloneDialog.AloneOpt aloneOpt);

    @Deprecated
    public static DialogAloneBinding bind(View view, Object bindingComponent) {
        // The cast holds only because ViewDataBinding.bind is asked for the dialog_alone layout
        // id.
        return (DialogAloneBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.dialog_alone);
    }

    @Deprecated
    public static DialogAloneBinding inflate(LayoutInflater inflater, ViewGroup root,
        boolean attachToRoot, Object component) {
        return ViewDataBinding.<DialogAloneBinding>inflateInternal(inflater, R.layout.dialog_alone, root, attachToRoot, component);
    }

    public static DialogAloneBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogAloneBinding inflate(LayoutInflater inflater, Object component) {
        // A null parent with attachToRoot false leaves the new view detached, so the caller must
        // add it to a window or container itself.
        return ViewDataBinding.<DialogAloneBinding>inflateInternal(inflater, R.layout.dialog_alone, null, false, component);
    }
}
