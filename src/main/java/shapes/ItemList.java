package shapes;

/**
 * A list of features.
 */
public class ItemList {
}
