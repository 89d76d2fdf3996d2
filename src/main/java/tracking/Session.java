package tracking;

/**
 * The tracking session set on app.settings.SettingsStore.
 */
public class Session {
}
