/*
 * Builds the binding for either of the two dialog layouts after checking that the root view
 * carries the tag its layout was compiled with. Other layout ids return null, so a caller can try
 * another mapper.
 */
package com.allenix.common;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allenix.common.databinding.DialogAloneBindingImpl;
import com.allenix.common.databinding.DialogDoubleBindingImpl;

/**
 * Maps the common layouts to their bindings; the root's tag tells that the view really is that
 * layout and not yet bound.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId != R.layout.dialog_alone && layoutId != R.layout.dialog_double) {
            return null;
        }
        Object tag = view.getTag();
        // A root without a tag cannot be checked, so this is an error rather than a null.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.dialog_alone && "layout/dialog_alone_0".equals(tag)) {
            return new DialogAloneBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.dialog_double && "layout/dialog_double_0".equals(tag)) {
            return new DialogDoubleBindingImpl(bindingComponent, view);
        }
        // A tag from a different layout or variant means the view and the layout id disagree.
        throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
    }
}
