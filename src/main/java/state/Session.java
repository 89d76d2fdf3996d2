package state;

/**
 * The active session of app.settings.SettingsStore.
 */
public class Session {
}
