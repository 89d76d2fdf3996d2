package shapes;

/**
 * A cell.
 */
public class Cell {
}
