package records;

/**
 * A configuration section of app.settings.SettingsStore.
 */
public class Config {
}
