package payloads;

/**
 * The payload checked with a request by app.matcher.Matcher.
 */
public class Payload {
}
