/*
 * Shared base for every query result: it keeps the trace and the error message that all result
 * kinds carry, and leaves data, outcome and visitor dispatch to the subclasses.
 */
package fr.quabemex.trophicnetwork.core.query.result.impl;

import fr.quabemex.trophicnetwork.core.query.result.QueryResultBase;
import fr.quabemex.trophicnetwork.core.query.result.Trace;

/**
 * Implémentation de l'interface qui caractérise les résultats de tous les types
 * de requêtes
 * 
 */
public abstract class QueryResultBaseImpl implements QueryResultBase {

	protected Trace trace;

	protected String errorMessage;

	@Override
	public void setTrace(Trace trace) {
		// Unlike the error-message setter, this one stores null, which clears an earlier trace.
		this.trace = trace;
	}

	@Override
	public Trace getTrace() {
		return trace;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		// A null message is skipped, so once a message is set this method cannot clear it.
		if (errorMessage != null) {
			this.errorMessage = errorMessage;
		}
	}

}
