package model;

/**
 * JSON loaded by app.settings.SettingsStore.loadJson().
 */
public class JsonPayload {
}
