package model;

/**
 * An item kept by app.settings.SettingsStore.
 */
public class Item {
}
