package listeners;

/**
 * The listener held by app.settings.SettingsStore.
 */
public interface Listener {
}
