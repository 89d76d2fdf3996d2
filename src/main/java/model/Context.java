package model;

/**
 * The store context of app.settings.SettingsStore (not an android Context).
 */
public class Context {
}
