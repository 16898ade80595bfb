package fr.quabemex.trophicnetwork.core.generator.impl;

import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

/**
 * Characteristics of a generated configuration of automata, read and written by
 * ParserAutomatonCharac.
 */
public class AutomatonCharacteristics {
	/** Number of automata. */
	public int sumAutomata;
	/** Number of locations of all the automata. */
	public int sumStates;
	/** Average number of locations per automaton. */
	public double avgStatesPA;
	/** Largest number of locations of an automaton. */
	public int maxStatesPA;
	/** Number of edges of all the automata. */
	public int sumTransitions;
	/** Average number of edges per automaton. */
	public double avgTransitionsPA;
	/** Largest number of edges of an automaton. */
	public int maxTransitionsPA;
	/** Average number of edges per location. */
	public double avgTransitionsPS;
	/** Largest number of edges leaving or entering a location. */
	public int maxTransitionsPS;
	/** Largest number of edges leaving a location. */
	public int maxOutgoingTransitionsPS;
	/** Largest number of edges entering a location. */
	public int maxIncomingTransitionsPS;
	/**
	 * Time taken by the generation, in milliseconds.
	 */
	public int generationTime;
	/**
	 * The ecosystem's regroup value: the most groups of states kept between two levels of a
	 * species.
	 */
	public int nbCluster;
	/**
	 * One of EcoSystemAutomatonGenerator.COMPLEXITY_LOW, COMPLEXITY_MIDDLE and COMPLEXITY_HIGH.
	 */
	public int complexity;

	/**
	 * The characteristics as the lines of text shown to the user in the generation report.
	 */
	@Override
	public String toString() {
		String level;
		// A value other than the three constants is shown as its raw number.
		switch (complexity) {
		case EcoSystemAutomatonGenerator.COMPLEXITY_LOW:
			level = Translator.translate("Low");
			break;
		case EcoSystemAutomatonGenerator.COMPLEXITY_MIDDLE:
			level = Translator.translate("Middle");
			break;
		case EcoSystemAutomatonGenerator.COMPLEXITY_HIGH:
			level = Translator.translate("High");
			break;
		default:
			level = String.valueOf(complexity);
		}
		// The averages get two decimals in the default locale, so 2.5 is shown as "2.50", or with
		// a comma in locales that use one. Everything else is printed as it is held.
		return line("Number of automata", sumAutomata)
				+ line("Number of states", sumStates)
				+ line("Average number of states per automaton", String.format("%.2f", avgStatesPA))
				+ line("Maximum number of states per automaton", maxStatesPA)
				+ line("Number of transitions", sumTransitions)
				+ line("Average number of transitions per automaton", String.format("%.2f", avgTransitionsPA))
				+ line("Maximum number of transitions per automaton", maxTransitionsPA)
				+ line("Average number of transitions per state", String.format("%.2f", avgTransitionsPS))
				+ line("Maximum number of transitions per state", maxTransitionsPS)
				+ line("Maximum number of outgoing transitions per state", maxOutgoingTransitionsPS)
				+ line("Maximum number of incoming transitions per state", maxIncomingTransitionsPS)
				+ line("Regroup", nbCluster)
				+ line("Generation time (ms)", generationTime)
				+ line("Complexity", level);
	}

	/**
	 * Each line is the translated label, a colon and the value, and each ends with a newline, so
	 * the whole report ends with one too.
	 */
	private static String line(String label, Object value) {
		return Translator.translate(label) + ": " + value + "\n";
	}
}
