package callbacks;

/**
 * The callback set on app.settings.SettingsStore.
 */
public interface Callback {
}
