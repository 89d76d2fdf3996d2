package results;

/**
 * The result read from app.settings.SettingsStore.
 */
public class Result {
}
