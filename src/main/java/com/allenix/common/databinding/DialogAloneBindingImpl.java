/*
 * Concrete binding for dialog_alone that collects the inflated views into fields, attaches a click
 * listener to the bottom text view and tracks pending work in a dirty-flag bitmask. Bit 0x1 is set
 * by setAloneOpt and bit 0x2 by invalidateAll, and executeBindings attaches the listener only when
 * 0x2 is set. A click passes through the OnClickListener built with source id 1 into
 * _internalCallbackOnClick, which reads mAloneOpt at that moment. Because of that, a handler
 * swapped in later takes effect without attaching the listener again.
 */
package com.allenix.common.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.allenix.common.BR;
import com.allenix.common.R;
import com.allenix.common.generated.callback.OnClickListener;

public class DialogAloneBindingImpl extends DialogAloneBinding implements OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots in the bindings array; slot 0 (the root) and slot 1 (bottomTv)
        // are absent from this map, and the constructor clears the tags on both.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleTv, 2);
        sViewsWithIds.put(R.id.contentTv, 3);
        sViewsWithIds.put(R.id.line, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback3;

    public DialogAloneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the bindings array size: root, bottomTv and the three id-mapped views at slots 2 to
        // 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogAloneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing the tag stops a later bind on this view from mistaking it for a binding root.
        this.bottomTv.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 1);
        // Sets flag 0x2, so the first executeBindings attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR also drops a pending 0x1 bit; executeBindings never
                // tests 0x1.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, so a call to setAloneOpt alone also reports pending work even
            // though executeBindings then changes nothing.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false, which tells the caller this layout does not declare
        // that variable.
        if (BR.aloneOpt == variableId) {
            setAloneOpt((com.allenix.common.dialog.AloneDialog.AloneOpt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAloneOpt(@Nullable com.allenix.common.dialog.AloneDialog.AloneOpt AloneOpt) {
        this.mAloneOpt = AloneOpt;
        synchronized(this) {
            // The handler is not pushed into any view here, because the click path reads mAloneOpt
            // directly each time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.aloneOpt);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock, so flags raised while views are being
            // updated schedule another pass. For example, 0x3 (setAloneOpt plus the initial
            // invalidate) attaches the listener once and leaves the flags at 0.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.bottomTv.setOnClickListener(mCallback3);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // aloneOpt != null
        boolean aloneOptJavaLangObjectNull = false;
        // aloneOpt
        com.allenix.common.dialog.AloneDialog.AloneOpt aloneOpt = mAloneOpt;



        // With no AloneOpt set, the click does nothing.
        aloneOptJavaLangObjectNull = (aloneOpt) != (null);
        if (aloneOptJavaLangObjectNull) {


            aloneOpt.click();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): aloneOpt
        flag 1 (0x2L): null
    flag mapping end*/
}
