/*
 * Holds the four texts and the automatons of one system in plain fields. accept passes the whole
 * object to the visitor's config method, whose element becomes the document root when the system
 * is saved.
 */
package fr.quabemex.trophicnetwork.core.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonDOMVisitor;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Plain mutable system. Every text starts empty, so the declarations can be appended to at once,
 * and the automatons are kept (and written) in the order they were added.
 */
public class TimedAutomatonConfigImpl implements TimedAutomatonConfig {

	private String imports = "";
	private String declarations = "";
	private String instantiation = "";
	private String system = "";

	private final Set<TimedAutomaton> automatons = new ListSet<TimedAutomaton>();

	@Override
	public String getImports() {
		return imports;
	}

	@Override
	public void setImports(String imports) {
		// No null check here, so a null passed to any text setter replaces the empty default.
		this.imports = imports;
	}

	@Override
	public String getDeclarations() {
		return declarations;
	}

	@Override
	public void setDeclarations(String declarations) {
		this.declarations = declarations;
	}

	@Override
	public String getInstantiation() {
		return instantiation;
	}

	@Override
	public void setInstantiation(String instantiation) {
		this.instantiation = instantiation;
	}

	@Override
	public String getSystem() {
		return system;
	}

	@Override
	public void setSystem(String system) {
		this.system = system;
	}

	@Override
	public boolean addAutomaton(TimedAutomaton automaton) {
		// A null automaton is refused before the set is touched, so the set never holds null when
		// filled through this method.
		if (automaton == null)
			return false;
		return automatons.add(automaton);
	}

	@Override
	public boolean removeAutomaton(TimedAutomaton automaton) {
		return automatons.remove(automaton);
	}

	@Override
	public Set<TimedAutomaton> getAutomatons() {
		// The live set is returned, so anything added through it skips the null check above.
		return automatons;
	}

	@Override
	public Element accept(Document doc, TimedAutomatonDOMVisitor tav) {
		return tav.visitTimedAutomatonConfig(doc, this);
	}

}
