/*
 * Trace data: a name map, state name lists per key, and a list of string-to-integer-map entries.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import java.util.List;
import java.util.Map;

public interface Trace {
    Map<String, String> getNames();

    Map<String, List<String>> getStateNameList();

    List<Map<String, Map<Integer, Integer>>> getTraceList();

}
