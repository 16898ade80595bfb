package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.Trace;

import java.util.List;
import java.util.Map;

/**
 * Trace of a which-states result as read from UPPAAL: the display names, the
 * ordered state names of each automaton and one map of values per step. Any
 * part may be null.
 * 
 */
public class TraceUPPAAL implements Trace {
	/** Display name of each id. */
	private final Map<String, String> names;
	/** Ordered state names of each id. */
	private final Map<String, List<String>> stateNameList;
	/** One map per kept step. */
	private final List<Map<String, Map<Integer, Integer>>> traceList;

	/**
	 * Instantiate a new trace.
	 * 
	 * @param names
	 *            the display name of each id
	 * @param stateNameList
	 *            the ordered state names of each id
	 * @param traceList
	 *            one map per kept step
	 */
	public TraceUPPAAL(Map<String, String> names,
			Map<String, List<String>> stateNameList,
			List<Map<String, Map<Integer, Integer>>> traceList) {
		// The maps and the list are stored as given, not copied. Any of them may be null, and
		// later changes by the caller show in the trace.
		this.names = names;
		this.stateNameList = stateNameList;
		this.traceList = traceList;
	}

	@Override
	public Map<String, String> getNames() {
		return names;
	}

	@Override
	public Map<String, List<String>> getStateNameList() {
		return stateNameList;
	}

	@Override
	public List<Map<String, Map<Integer, Integer>>> getTraceList() {
		return traceList;
	}
}
