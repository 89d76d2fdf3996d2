/*
 * Holds two integer identifiers, set once in the static initializer and never changed.
 */
package app.res;

/**
 * Identifiants de ressources.
 */
public abstract class StyleIds {
    public static final int primaryStyleId;
    public static final int secondaryStyleId;

    static {
        primaryStyleId = 2131886533;
        secondaryStyleId = 2131886550;
    }
}
