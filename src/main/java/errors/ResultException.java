package errors;

/**
 * Thrown when app.settings.SettingsStore has no readable result.
 */
public class ResultException extends Exception {
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public ResultException(String message) {
        super(message);
    }
}
