package records;

/**
 * A time span measured by app.settings.SettingsStore.
 */
public class Span {
}
