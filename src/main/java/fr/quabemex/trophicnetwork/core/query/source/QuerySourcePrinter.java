package fr.quabemex.trophicnetwork.core.query.source;

/**
 * Renders each query kind as a string, one method per kind, in the same way as the visitor.
 */
public interface QuerySourcePrinter {

	/**
	 * Renders a always query.
	 * 
	 * @param query
	 *            the query to render
	 * @return the text, or null on failure
	 */
	public String printQueryAlways(QuerySourceAlways query);

	/**
	 * Renders a never query.
	 * 
	 * @param query
	 *            the query to render
	 * @return the text, or null on failure
	 */
	public String printQueryNever(QuerySourceNever query);

	/**
	 * Renders a reachable query.
	 * 
	 * @param query
	 *            the query to render
	 * @return the text, or null on failure
	 */
	public String printQueryReachable(QuerySourceReachable query);

	/**
	 * Renders a timed reachable query.
	 * 
	 * @param query
	 *            the query to render
	 * @return the text, or null on failure
	 */
	public String printQueryTimedReachable(QuerySourceTimedReachable query);

	/**
	 * Renders a which-date query.
	 * 
	 * @param query
	 *            the query to render
	 * @return the text, or null on failure
	 */
	public String printQueryWhichDate(QuerySourceWhichDate query);

	/**
	 * Renders a which-states query.
	 * 
	 * @param query
	 *            the query to render
	 * @return the text, or null on failure
	 */
	public String printQueryWhichState(QuerySourceWhichStates query);

	/**
	 * Renders a synthesis query.
	 * 
	 * @param query
	 *            the query to render
	 * @return the text, or null on failure
	 */
	public String printQuerySynthesis(QuerySourceSynthesis query);

}
