/*
 * Concrete binding for dialog_double that maps the inflated views into fields, attaches click
 * listeners to the left and right text views and tracks pending work in a dirty-flag bitmask.
 * setDoubleOpt sets bit 0x1 and invalidateAll sets bit 0x2, and only 0x2 causes executeBindings to
 * attach both listeners. Each listener carries its own source id, 1 for left and 2 for right, and
 * _internalCallbackOnClick switches on that id. It reads mDoubleOpt at click time and calls
 * leftClick or rightClick, so a replaced handler is used without attaching the listeners again.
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

public class DialogDoubleBindingImpl extends DialogDoubleBinding implements OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 0, 1 and 2 (root, leftTv, rightTv) are not in this id map, and the constructor
        // clears their tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleTv, 3);
        sViewsWithIds.put(R.id.contentTv, 4);
        sViewsWithIds.put(R.id.line, 5);
        sViewsWithIds.put(R.id.line2, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;

    public DialogDoubleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the bindings array size: root, two buttons and the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogDoubleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.leftTv.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rightTv.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // Sets flag 0x2 so the first binding pass attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending 0x1 bit, which executeBindings never reads.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Setting only the DoubleOpt still reports pending work, although no view changes for
            // it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any variable id this layout does not declare.
        if (BR.doubleOpt == variableId) {
            setDoubleOpt((com.allenix.common.dialog.DoubleDialog.DoubleOpt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDoubleOpt(@Nullable com.allenix.common.dialog.DoubleDialog.DoubleOpt DoubleOpt) {
        this.mDoubleOpt = DoubleOpt;
        synchronized(this) {
            // The handler is read again on each click, so the flag only forces a pass and updates
            // no view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.doubleOpt);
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
            // Copying and clearing under the lock lets a concurrent setDoubleOpt schedule a fresh
            // pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Attaches both listeners in one pass, so the left and right buttons are always wired
        // together.
        if ((dirtyFlags & 0x2L) != 0) {

            this.leftTv.setOnClickListener(mCallback1);
            this.rightTv.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        switch(sourceId) {
            case 1: {
                // doubleOpt != null
                boolean doubleOptJavaLangObjectNull = false;
                // doubleOpt
                com.allenix.common.dialog.DoubleDialog.DoubleOpt doubleOpt = mDoubleOpt;



                // If no DoubleOpt is set, a left click is ignored.
                doubleOptJavaLangObjectNull = (doubleOpt) != (null);
                if (doubleOptJavaLangObjectNull) {


                    doubleOpt.leftClick();
                }
                break;
            }
            case 2: {
                // doubleOpt != null
                boolean doubleOptJavaLangObjectNull = false;
                // doubleOpt
                com.allenix.common.dialog.DoubleDialog.DoubleOpt doubleOpt = mDoubleOpt;



                // A right click is likewise ignored when no DoubleOpt is set; any source id other
                // than 1 or 2 matches no case and does nothing.
                doubleOptJavaLangObjectNull = (doubleOpt) != (null);
                if (doubleOptJavaLangObjectNull) {


                    doubleOpt.rightClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): doubleOpt
        flag 1 (0x2L): null
    flag mapping end*/
}
