package records;

/**
 * A segment measured by app.settings.SettingsStore.
 */
public class Segment {
}
