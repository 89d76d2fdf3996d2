package records;

/**
 * A block measured by app.settings.SettingsStore.
 */
public class Block {
}
