package shapes;

/**
 * A group of shapes.
 */
public class Group {
}
