package com.teltavo.ati.table;

import java.util.List;
import java.util.Set;

/**
 * A Table is a collection of {@link Column}s and {@link Row}.
 * 
 * @param <K>
 *            the type of the Rows keys
 * @param <C>
 *            the type of the Columns objects
 */
public interface Table<K, C> {

	/**
	 * Whether the table is according to a tree structure or not.
	 * 
	 * <p>
	 * Further methods' behaviour might vary with this value: for instance a
	 * column can contains multiple values for a single row (each node's value
	 * instead of each leaf's value in a tree table).
	 * </p>
	 * 
	 * @return true if the table is a tree table, false otherwise
	 */
	boolean isTreeTable();

	/**
	 * The columns in the table.
	 * 
	 * <p>
	 * If {@link #isTreeTable()} returns true, the columns describe values
	 * contained in the whole tree structure.
	 * </p>
	 * 
	 * @return the table's columns.
	 * @see #getColumnCount()
	 */
	List<C> getColumns();

	/**
	 * The number of columns in the table.
	 * <p>
	 * Equivalent to <code>getColumns.size()</code>
	 * </p>
	 * 
	 * @return the number of columns
	 * @see #getColumns()
	 */
	int getColumnCount();

	/**
	 * The row made of the columns' headers.
	 * <p>
	 * The row will have as many values as there are columns
	 * </p>
	 * 
	 * @return the header row
	 */
	Row<Object> getHeaderRow();

	/**
	 * The number of rows
	 * @return the number of row.
	 */
	int getRowCount();
	
	/**
	 * A row associated with the {@code rowKey}.
	 * <p>
	 * If {@link #isTreeTable()} returns true, the row will contain the value for each node with key
	 * {@code rowKey}. To know the node path, use {@link Row#getDescription()}
	 * </p>
	 * @param rowKey the key whose associated row is to be returned
	 * @return the row associated with {@code rowKey}, or null if no such row exists
	 */
	Row<K> getRow(K rowKey);

	/**
	 * The rowKeys(subject).
	 * <p>
	 * The key order follows the rows order.
	 * </p>
	 * @return An ordered set of keys
	 */
	Set<K> getRowKeys();
	
	/**
	 * Runtime exceptions reported by this table. Unlike the rest of the interface, this list is
	 * typed to RuntimeException only.
	 */
	List<RuntimeException> getExceptions();

	/**
	 * <p>A row gathers for a given subject one value per column.
	 * </p>
	 * <p>
	 * For trees, a row can contain multiple objects. For instance consider a tree
	 * Root>Mid>Sub, a column Col will have three values for Mid:
	 * <ul>
	 * 	<li>Col(Mid), Col(Root>Mid), Col(Root>Mid>Sub)</li>
	 * </ul>
	 * It can be useful to distinguish between each value with {@link #getDescription()}
	 * </p>
	 * 
	 * 
	 * @param <K> the type of the subject
	 */
	interface Row<K> {
		
		/**
		 * Gets the value of this row for a column
		 * @param column the index of the column you want the value of. Not checked.
		 * @return the column's value
		 */
		Object getValue(final int column);
		/**
		 * Gets the number of values in this row
		 * <p>
		 * This number should stay the same across all rows in a table.
		 * </p>
		 * @return Get the number of values for this row
		 */
		int getColumnCount();
		/**
		 * The key identifying this row
		 * <p>For trees, one key can return multiple rows. Multiple values for a row mean
		 * multiple nodes with the same key.
		 * e.g. tree Root>Mid>Sub exists in Column Col:
		 * <ul>
		 * <li>Col(Sub, Root>Mid>Sub)</li>
		 * <li>Col(Sub, Root>Sub)</li>
		 * </ul>

		 * @return the row identifier
		 */
		K getKey();
		
		/**
		 * For tree tables, this is the node path that tells apart rows sharing the same key, such
		 * as Col(Sub, Root>Mid>Sub) and Col(Sub, Root>Sub) above. Use it together with getKey(),
		 * because the key alone does not identify the row.
		 */
		String getDescription();
	}
	
	
}
