package fr.quabemex.trophicnetwork.core.query.source;

import fr.quabemex.trophicnetwork.core.query.QueryType;

/**
 * A query waiting in the batch: two inputs set together through setData. Query kinds with fewer
 * inputs use Void for the unused types.
 */
public interface QuerySource<DataType1, DataType2> extends QuerySourceElement {

	/**
	 * @return the kind of this query
	 */
	public QueryType getQueryType();

	/**
	 * Sets both inputs of the query.
	 * 
	 * @param data1
	 *            the first input
	 * @param data2
	 *            the second input
	 */
	public void setData(DataType1 data1, DataType2 data2);

	/**
	 * @return the first input
	 */
	public DataType1 getData1();

	/**
	 * @return the second input
	 */
	public DataType2 getData2();

}
