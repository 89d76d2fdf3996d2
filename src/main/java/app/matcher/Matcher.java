/*
 * Declares one predicate that decides whether a request and a payload match.
 */
package app.matcher;

import requests.Request;
import payloads.Payload;

public interface Matcher {
	boolean matches(Request request, Payload payload);
}
