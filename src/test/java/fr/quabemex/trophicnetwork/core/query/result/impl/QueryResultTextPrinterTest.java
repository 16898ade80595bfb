/*
 * Checks that an Always result and a WhichDate result, both filled from the same species-state map
 * through the result factory, print through the text printer as one expected text block. Each
 * result prints itself with result.print(printer), and the outputs are joined in list order before
 * they are compared.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import static org.junit.Assert.assertEquals;

import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultFactory;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultPrinter;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QueryResultTextPrinterTest {

	@Test
	public void resultsPrintAsTextLikeTheExport() {
		QueryResultFactory factory = QueryResultFactoryImpl.getInstance();
		// One species key, "prey", with two state names; the expected text lists them in this
		// order.
		Map<String, Collection<String>> states = new ListMap<String, Collection<String>>();
		states.put("prey", Arrays.asList("Low", "High"));
		QueryResultAlways always = factory.newQueryAlways();
		// The second datum is left null for both kinds here.
		always.setData(states, null);
		always.setResult(true);
		QueryResultWhichDate whichDate = factory.newQueryWhichDate();
		whichDate.setData(states, null);
		whichDate.setResult(12);
		List<QueryResult<?, ?, ?>> results = new ArrayList<QueryResult<?, ?, ?>>();
		results.add(always);
		results.add(whichDate);

		QueryResultPrinter printer = new QueryResultTextPrinter(QueryResultXMLAlgoFactory.getInstance());
		StringBuilder text = new StringBuilder();
		for (QueryResult<?, ?, ?> result : results) {
			text.append(result.print(printer));
		}
		// The states block appears once under each result. The two spaces before High are part of
		// the expected format.
		String statesText = "States:\n{ < prey, ( Low,  High ) > }\n";
		// Every platform line separator is turned into "\n", so the expected text also matches
		// where the separator is "\r\n". Only WhichDate's header ends with a colon.
		assertEquals("Always Query\n" + statesText + "Result: true\n" + "WhichDate Query:\n" + statesText
				+ "Result: 12\n", text.toString().replace(System.getProperty("line.separator"), "\n"));
	}
}
