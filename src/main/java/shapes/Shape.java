package shapes;

/**
 * A shape that app.mapper.Converter maps to a node.
 */
public class Shape {
}
