package fr.quabemex.trophicnetwork.core.ecosystem;

import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;

import java.util.Map;

/**
 * Interface of external force given by the user into the ecosystem. It could be
 * pressure, disturbance, or stock.
 * 
 */
public interface ExternalForce extends SpeciesBase {

    /**
     * How an external force is programmed over the simulation. toString gives the label shown to
     * the user, so changing these strings changes displayed text, not the enum constant names.
     */
    public enum ProgramType {
        SCHEMATIZED {
            @Override
            public String toString() {
                return "Schematized";
            }
        },
        /**
         * Program type whose schema depends on the states of ecosystem species through the
         * adaptative constraints map.
         */
        AUTO_ADAPTATIVE {
            @Override
            public String toString() {
                return "Auto Adaptative";
            }
        },
        /**
         * Program type driven by a user supplied timed automaton, set through setCustomAutomaton.
         */
        CUSTOM {
            @Override
            public String toString() {
                return "Custom";
            }
        }
    }

    /**
     * Whether the external force happens as a one-off event or follows a programmed schedule;
     * toString again gives the user-facing label.
     */
    public enum HappenType {
        EVENT {
            @Override
            public String toString() {
                return "Event";
            }
        },
        PROGRAMMED {
            @Override
            public String toString() {
                return "Programmed";
            }
        }
    }

    /**
     * Kind of external force. Unlike the other two enums, toString returns lower case words, which
     * fit identifiers or keys better than display labels; keep them lower case when relying on
     * that.
     */
    public enum Type {
        PRESSURE {
            @Override
            public String toString() {
                return "pressure";
            }
        },
        DISTURBANCE {
            @Override
            public String toString() {
                return "disturbance";
            }
        },
        STOCK {
            @Override
            public String toString() {
                return "stock";
            }
        }
    }

    // -------
    // Methods
    // -------

    /**
     * Set the biomass and state schema to evolve during the global simulation
     * 
     * @param schema
     *            the table of them
     */
    void setSchema(int[] schema);

    /**
     * Get the biomass and state schema to evolve during the global simulation
     * 
     * @return the table of them
     */
    int[] getSchema();

    /**
     * Reset the schema of the external force
     */
    void resetSchema();

    /**
     * Set the adaptative constraint to depend of an ecosystem specie
     * 
     * @param adaptativeConstraints
     *            the species map of specie order map of its state order
     */
    void setAdaptativeConstraints(Map<Species, Map<Integer, Integer>> adaptativeConstraints);

    /**
     * Get the adaptative constraint of the event
     * 
     * @return the species map of specie order map of its state order
     */
    Map<Species, Map<Integer, Integer>> getAdaptativeConstraints();

    /**
     * Set the custom automaton to include in the disturbance
     * 
     * @param automaton
     *            the custom automaton
     */
    void setCustomAutomaton(TimedAutomaton automaton);

    /**
     * Get the custom automaton given by the user
     * 
     * @return the custom automaton
     */
    TimedAutomaton getCustomAutomaton();

    /**
     * Get the default state automaton order of the external force (where the Q
     * is equals 0.0 like normal state of a pressure)
     * 
     * @return the order of the state
     */
    int getDefaultStateOrder();

    /**
     * Set the state automaton order of the external force of the simulation
     * startup if it exists; otherwise set the default state order
     * 
     * @param order
     *            the order of the state
     */
    void setStartupStateOrder(int order);

    /**
     * Get the state automaton order of the external force of the simulation
     * startup
     * 
     * @return the order of the state
     */
    int getStartupStateOrder();

    /**
     * Get the type of the external force (pressure, disturbance, stock)
     * 
     * @return the type
     */
    Type getType();

    /**
     * Set the happen type (event or programmed)
     * 
     * @param hp
     *            the new happen type if it is not null
     */
    void setHappenType(HappenType hp);

    /**
     * Get the happen type (event or programmed)
     * 
     * @return the happen type
     */
    HappenType getHappenType();

    /**
     * Set the program type (schematized, auto adaptative, custom)
     * 
     * @param programType
     *            the new program type if it is not null
     */
    void setProgramType(ProgramType programType);

    /**
     * Get the program type (schematized, auto adaptative, custom)
     * 
     * @return the program type
     */
    ProgramType getProgramType();
}
