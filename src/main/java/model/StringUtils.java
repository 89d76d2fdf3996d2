package model;

/**
 * String helper handed out by app.settings.SettingsStore.
 */
public class StringUtils {
}
