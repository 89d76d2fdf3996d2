package model;

/**
 * A node built from a shape by app.mapper.Converter.
 */
public class Node {
}
