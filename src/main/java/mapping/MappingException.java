package mapping;

/**
 * Thrown when a shape cannot be mapped to a node.
 */
public class MappingException extends Exception {
}
