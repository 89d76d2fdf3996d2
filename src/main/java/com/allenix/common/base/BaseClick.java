package com.allenix.common.base;

/**
 * Click holder bound to a dialog layout; subclasses override the sides their layout has.
 */
public abstract class BaseClick {

    /**
     * These are empty by default, so a click on a side the subclass does not override does
     * nothing.
     */
    public void leftClick() {
    }

    public void rightClick() {
    }
}
