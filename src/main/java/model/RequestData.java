package model;

/**
 * The request held by app.settings.SettingsStore.
 */
public class RequestData {
}
