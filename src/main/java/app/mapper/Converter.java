package app.mapper;

import model.Node;

import shapes.Group;
import shapes.ItemList;
import shapes.Feature;
import shapes.Shape;
import shapes.Cell;

import mapping.MappingException;

import org.json.JSONException;

/**
 * Only the group, list and strict block mappings declare JSONException.
 */
public interface Converter {

	/**
	 * Convertit un groupe
	 * @param shape groupe
	 * @return nœud
	 * @throws JSONException en cas d'erreur JSON
	 */
	Node mapGroup(Group shape) throws JSONException;

	/**
	 * Convertit une liste
	 * @param shape shape
	 * @return nœud
	 * @throws JSONException en cas d'erreur JSON
	 */
	Node mapList(ItemList shape) throws JSONException;

	/**
	 * Convertit un article
	 * @param shape article d'une liste
	 * @return nœud
	 */
	Node mapFeature(Feature shape);

	/**
	 * Convertit un item
	 * @param shape article ajouté dans un groupe
	 * @return nœud
	 */
	Node mapBlock(Shape shape);

	/**
	 * Builds a node from the shape.
	 *
	 * @param shape group's shape
	 * @return node
	 * @throws MappingException if the shape cannot be mapped
	 */
	Node mapBlockStrict(Shape shape) throws MappingException, JSONException;

	/**
	 * Maps a cell to a node and declares no checked exception.
	 */
	Node mapCell(Cell shape);
}
