package requests;

/**
 * A request checked by app.matcher.Matcher.
 */
public class Request {
}
