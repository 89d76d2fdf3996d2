package shapes;

/**
 * An article of a list.
 */
public class Feature {
}
