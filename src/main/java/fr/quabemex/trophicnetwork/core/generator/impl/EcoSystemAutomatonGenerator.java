package fr.quabemex.trophicnetwork.core.generator.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesBase;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.generator.SpeciesAutomaton;
import fr.quabemex.trophicnetwork.core.generator.SpeciesAutomatonState;
import fr.quabemex.trophicnetwork.core.generator.SpeciesAutomatonStateGroup;
import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomaton;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonFactory;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonFactory;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generate a {@linkplain TimedAutomatonConfig} from an {@linkplain EcoSystem}
 * WARNING: non-thread-safe
 */
public class EcoSystemAutomatonGenerator {
	
	// Utility
	private static final boolean MIN = false;
	private static final boolean MAX = true;
	private static final boolean LEFT = false;
	private static final boolean RIGHT = true;
	private static final int INVARIANT_INDEX = 0;
	private static final int GUARD_INDEX = 1;
	
	// General counter
	private static TimedAutomaton automatonUnderConstruction;
	private static int timelimit;
	
	// Factory
	private static TimedAutomatonFactory taFactory;
	private static CTimedAutomatonFactory ctaFactory;
	
	// the report of generation
	private static StringBuffer report;
	
	// the current automaton's characteristics
	private static AutomatonCharacteristics characteristics;
	
	// Strings
	private static String newline = System.getProperty("line.separator");
	private static final String equals = "==";
	private static final String assign = ":=";
	private static final String and = "&&";
	// Layout definitions
	private static final int FORCE_STATE_SPACING_X = 180;
	
	// Counters, controls and layout definitions for automatons of species
	private static int maxNbStates;
	private static int transitionCounter;
	
	private static final int MIDDLE_STATE_SPACING = 240;
	
	private static int groupCounter;
	
	private static final int MAIN_STATE_SPACING = 360;
	
	/**
	 * Complexity evaluation result
	 */
	public static final int COMPLEXITY_HIGH = 3;
	public static final int COMPLEXITY_MIDDLE = 2;
	public static final int COMPLEXITY_LOW = 1;
	
	/**
	 * Get the generation report, only effective after a generation process
	 * @return the generation report
	 */
	public static String getGenerationReport(){
		return report.toString();
	}
	
	/**
	 * Get the UPPAAL file's characteristics, the result is correct only if the configuration is correctly created
	 * @return the result
	 */
	public static AutomatonCharacteristics getAutomatonCharacteristics(){
		return characteristics;
	}
	
	/**
	 * Generate an automaton from an ecosystem object
	 * @param es
	 *           the original ecosystem
	 * @param factory
	 *           the factory of timed automatons
	 * @param cfactory
	 *           the factory of 'critical' timed automatons
	 * @return the generated configuration, or null if an error occured.
	 */
	public static TimedAutomatonConfig generate(EcoSystem es, TimedAutomatonFactory factory, CTimedAutomatonFactory cfactory) {
		// Initialise
		report = new StringBuffer();
		characteristics = new AutomatonCharacteristics();
		
		// The report and characteristics are reset before the null check, so the getters reflect a
		// failed run too.
		if (es == null || factory == null) {
			// check validity
			report.append("Generation failed.");
			return null;
		}
		
		// calculate the starting time
		long startTime = System.nanoTime();
		
		// initialise
		taFactory = factory;
		ctaFactory = cfactory;
		timelimit = es.getTimeLimit();
		maxNbStates = es.getRegroup();
		
		// extract species and external forces
		Set<Species> species = es.getSpecies();
		Set<ExternalForce> efs = es.getExternalForce();
		
		// initialise the SpeciesAutomatons
		// generate automatons for each species
		Map<SpeciesBase, SpeciesAutomatonState> speciesAutomatons = new ListMap<SpeciesBase, SpeciesAutomatonState>();
		for (Species s : species) {
			speciesAutomatons.put(s, generateBaseStatesFromSpeciesBase(s, s.getInitialStateQ()));
		}
		for (ExternalForce ef : efs) {
			speciesAutomatons.put(ef, generateBaseStatesFromSpeciesBase(ef, ef.getInitialStateQ()));
		}
		
		// fill the predator-prey information
		for (PreyPredator pp : es.getPreyPred()) {
			// Assumes both ends of each relation were registered above. An unknown species gives a
			// null state here.
			SpeciesAutomatonState preyState = speciesAutomatons.get(pp.getPrey());
			SpeciesAutomatonState predState = speciesAutomatons.get(pp.getPredator());
			preyState.addPredState(predState);
			predState.addPreyState(preyState);
		}
		
		// generate core timed automata according to the above automatons
		// an EcoSystem is considered as a TimedAutomatonConfig
		TimedAutomatonConfig config = taFactory.newConfigAutomaton();
		String system = "system ";
		
		// generate species automatons
		for (Species s : species) {
			// create an automaton for the species
			automatonUnderConstruction = new SpeciesAutomatonImpl(s.getId());
			
			// generate its states
			String broadcast = "broadcast chan "
					+ generateSpeciesAutomaton(speciesAutomatons.get(s), es);
			
			// fix the declaration
			broadcast = broadcast.substring(0, broadcast.length() - 1) + ";"
					+ newline;
			
			// add to the system clause
			system += automatonUnderConstruction.getName() + ",";
			
			// add the broadcast signals and the state variables to the global
			// declarations of the configuration
			String speciesState = "int[0, " + (s.getStates().size() - 1) + "] "
					+ getStateVariableName(s) + " = "
					+ speciesAutomatons.get(s).getSpeciesState().getOrder()
					+ "; " + newline;
			config.setDeclarations(config.getDeclarations() + speciesState
					+ broadcast);
			config.addAutomaton(automatonUnderConstruction);
		}
		
		// generate external forces
		for (ExternalForce ef : efs) {
			// PRESSURE forces use the critical factory. Other types use the normal factory. An
			// unknown type leaves the previous automaton under construction in place.
			switch (ef.getType()) {
			case PRESSURE:
				automatonUnderConstruction = ctaFactory
						.newTimedAutomaton(ef.getId());
				break;
			case DISTURBANCE:
				automatonUnderConstruction = taFactory.newTimedAutomaton(ef
						.getId());
				break;
			case STOCK:
				automatonUnderConstruction = taFactory.newTimedAutomaton(ef
						.getId());
				break;
			default:
				break;
			}
			
			// generate an automaton for the external force
			String broadcast = "broadcast chan "
					+ generateExternalForcesAutomaton(
							speciesAutomatons.get(ef), es);
			
			// fix the declaration
			broadcast = broadcast.substring(0, broadcast.length() - 1) + ";"
					+ newline;
			
			// add to the system clause
			system += automatonUnderConstruction.getName() + ",";
			
			// add the broadcast signals and the state variables to the global
			// declarations of the configuration
			String efState = " int[0, " + (ef.getStates().size() - 1) + "] "
					+ getStateVariableName(ef) + " = "
					+ speciesAutomatons.get(ef).getSpeciesState().getOrder()
					+ "; " + newline;
			config.setDeclarations(config.getDeclarations() + efState
					+ broadcast);
			config.addAutomaton(automatonUnderConstruction);
		}
		
		report.append("Generating automaton for central clock."
				+ newline + newline);
		// create the automaton
		automatonUnderConstruction = taFactory.newTimedAutomaton(getChronoName());
		
		// generate the clock variable and its declaration for the automaton
		automatonUnderConstruction.setDeclaration("clock " + getClockName()
				+ ";");
		
		// generate the locations
		Location initLocation = taFactory
				.newLocation(getChronoInitLocationName(), "chrono_start",
						getClockName() + "<=" + timelimit, Location.Type.NORMAL);
		initLocation.setColor(Color.GREEN);
		automatonUnderConstruction.addLocation(initLocation);
		automatonUnderConstruction.setInitLocation(initLocation);
		Location endLocation = taFactory.newLocation(
				getChronoEndLocationName(), "chrono_end", "",
				Location.Type.NORMAL);
		endLocation.setColor(Color.MAGENTA);
		endLocation.setX(MAIN_STATE_SPACING);
		automatonUnderConstruction.addLocation(endLocation);
		
		// generate the transition
		Edge breakTransition = taFactory.newEdge("break", "", getClockName()
				+ equals + "-1", "", "", initLocation, endLocation);
		automatonUnderConstruction.addEdge(breakTransition);
		config.addAutomaton(automatonUnderConstruction);
		
		// append the system chrono to the current system clause
		system += getChronoName() + ";" + newline;
		
		// set the system clause of the current configuration
		config.setSystem(system);
		
		// calculate the ending time
		long stopTime = System.nanoTime();
		
		// analyse the characteristics of the current result
		characteristics = analyseConfig(config);
		// Nanoseconds converted to milliseconds.
		characteristics.generationTime = (int) ((stopTime-startTime)/1000000);
		characteristics.nbCluster = maxNbStates;
		
		// evaluate the result
		evaluateConfig(characteristics);
		
		return config;
	}
	
	/**
	 * Modify the timelimit of an existing automaton, nothing is done if the
	 * timelimit is not positive or the chronometer is not found
	 * @param config
	 *            the configuration to be changed
	 * @param timeLimit
	 *            the new timelimit
	 * @throws IllegalArgumentException
	 *             if the init location of the chronometer is not found
	 */
	public static void modifyChronoLimit(TimedAutomatonConfig config,
			int timeLimit) throws IllegalArgumentException {
		// A non-positive limit is ignored silently. Only the first automaton named "chrono" is
		// changed.
		if (config == null || timeLimit <= 0) {
			return;
		}
		
		// find the chrono
		Collection<TimedAutomaton> automatons = config.getAutomatons();
		for (TimedAutomaton ta : automatons) {
			if (ta.getName().equals(getChronoName())) {
				// find the init location
				Location init = ta.getLocationById(getChronoInitLocationName());
				
				// check validity
				if (init == null) {
					throw new IllegalArgumentException();
				}
				
				// change
				init.setInvariant(getClockName() + "<=" + timeLimit);
				return;
			}
		}
	}
	
	/**
	 * Generate the base states for the automaton of external forces, only generate states and their interactions
	 * @param departureState
	 *            the initial state of the external force
	 * @param ecosystem
	 *            the original ecosytem
	 * @return the broadcast channel names
	 */
	private static String generateExternalForcesAutomaton(
			SpeciesAutomatonState departureState, EcoSystem ecosystem) {
		// check validity
		if (departureState == null) {
			return "";
		}
		
		SpeciesAutomatonState state = departureState;
		ExternalForce ef = (ExternalForce) departureState.getSpecies();
		String broadcast = "";
		
		//fetch the first state
		while (state.getPreviousState() != null) {
			state = state.getPreviousState();
		}
		
		// setup the initial state of the automaton
		while (state != null) {
			broadcast += getSignalName(state.getSpecies(), state.getSpeciesState())+",";
			state = state.getNextState();
		}
		
		//setup the declaration
		automatonUnderConstruction.setDeclaration("clock "+getClockName()+";");
		
		// generate automaton depending on the happen type
		report.append("Generating automaton for external force "+ef.getId()+newline);
		switch (ef.getHappenType()) {
		case EVENT: {
			report.append("Type event."+newline);
			// event
			// create the initial automaton
			departureState.setColor(Color.GREEN);
			automatonUnderConstruction.addLocation(departureState);
			// EVENT assumes the departure state has a next state. It fires once from the initial
			// level to the next one.
			departureState.getNextState().setColor(Color.MAGENTA);
			automatonUnderConstruction.addLocation(departureState.getNextState());
			
			// add to the automaton
			Edge edge = taFactory.newEdge(departureState,
					departureState.getNextState());
			String sync = getSignalName(departureState.getSpecies(),
					departureState.getNextState().getSpeciesState())
					+ "!";
			edge.setSync(sync);
			String update = getStateVariableName(departureState.getSpecies())
					+ assign + departureState.getNextState().getSpeciesState().getOrder();
			edge.setUpdate(update);
			automatonUnderConstruction.addEdge(edge);
			automatonUnderConstruction.setInitLocation(departureState);
			
			report.append("Generation successful."+newline+newline);
			break;
		}
		
		case PROGRAMMED: {
			switch (ef.getProgramType()) {
			case SCHEMATIZED: {
				// schematized
				TimedAutomatonFactory factory = null;
				switch (ef.getType()) {
				case PRESSURE:
					factory = ctaFactory;
					break;
				case DISTURBANCE:
					factory = taFactory;
					break;
				case STOCK:
					factory = taFactory;
					break;
				default:
					break;
				}
				report.append("Type schematized."+newline);
				
				//use the schema to generate the automaton
				int[] schema = ef.getSchema();
				
				int positionX = 0;
				
				Set<Species> preys = ecosystem.findPreys(ef);
				
				// generate the initial location & back to the first location
				SpeciesAutomatonState lastState = departureState, currentState;
				int lastOrder = departureState.getSpeciesState().getOrder();
				Location mainLastLocation, mainCurrentLocation;
				
				// add the main location
				mainLastLocation = factory.newLocation("t_s");
				mainLastLocation.setX(positionX * FORCE_STATE_SPACING_X);
				mainLastLocation.setColor(Color.GREEN);
				automatonUnderConstruction.addLocation(mainLastLocation);
				automatonUnderConstruction.setInitLocation(mainLastLocation);
				
				// add the returning location
				mainCurrentLocation = factory.newLocation("t_s"+ "_recall");
				mainCurrentLocation.setType(Location.Type.COMMITED);
				mainCurrentLocation.setX(positionX * FORCE_STATE_SPACING_X);
				mainCurrentLocation.setY(-MAIN_STATE_SPACING);
				mainCurrentLocation.setColor(Color.BLUE);
				automatonUnderConstruction.addLocation(mainCurrentLocation);
				
				// return transition
				Edge returnEdge = factory.newEdge(mainCurrentLocation,mainLastLocation);
				returnEdge.addNail(new Point(positionX*FORCE_STATE_SPACING_X+67,-MAIN_STATE_SPACING/2));
				returnEdge.setSync(getSignalName(lastState.getSpecies(), lastState.getSpeciesState())+"!");
				automatonUnderConstruction.addEdge(returnEdge);
				
				// update other states
				for (Species s : preys) {
					for (SpeciesState speciesState : s.getStates()) {
						// arrival transition
						Edge edge = factory.newEdge(mainLastLocation,mainCurrentLocation);
						edge.addNail(new Point(positionX*FORCE_STATE_SPACING_X-67,-MAIN_STATE_SPACING/2));
						edge.setSync(getSignalName(s, speciesState)+"?");
						automatonUnderConstruction.addEdge(edge);
					}
				}
				positionX++;
				// check the schema
				if (schema != null) {
					for (int i=0;i<schema.length;i++) {
						// find the current order
						int currentOrder = schema[i];
						// check equality
						if (currentOrder == lastOrder) {
							continue;
						}
						// increase
						mainLastLocation.setInvariant(getClockName() + "<=" + i);
						boolean direction = currentOrder
								- lastState.getSpeciesState().getOrder() > 0 ? RIGHT
								: LEFT;
						// find the direction, then find the next state in this direction
						currentState = (direction == RIGHT) ? lastState
								.getNextState() : lastState.getPreviousState();
	
						// generate
						int j=0;
						// This assumes the schema's target level exists in that direction;
						// otherwise currentState becomes null. Each intermediate level is
						// broadcast through an urgent location, so several levels are crossed at
						// the same instant.
						while (currentState.getSpeciesState().getOrder() != currentOrder) {
							// state
							Location currentLocation = factory.newLocation("t_"
									+ i + "_" + j);
							currentLocation.setX(positionX * FORCE_STATE_SPACING_X);
							currentLocation.setColor(Color.YELLOW);
							positionX++;
							currentLocation.setType(Location.Type.URGENT);
							
							// add to the automaton
							automatonUnderConstruction.addLocation(currentLocation);
							
							// transition
							Edge edge = factory.newEdge(mainLastLocation,
									currentLocation);
							edge.setGuard(getClockName() + equals + i);
							edge.setSync(getSignalName(
									currentState.getSpecies(),
									currentState.getSpeciesState())
									+ "!");
							automatonUnderConstruction.addEdge(edge);
	
							// move to next
							currentState = (direction == RIGHT) ? currentState
									.getNextState() : currentState
									.getPreviousState();
							// also last location
							mainLastLocation = currentLocation;
							j++;
						}
						
						// before the transition, build a transit state
						Location currentLocation = factory.newLocation("t_"
								+ i);
						currentLocation.setX(positionX * FORCE_STATE_SPACING_X);
						currentLocation.setColor(Color.GREEN);
						// add to the automaton
						automatonUnderConstruction.addLocation(currentLocation);
						
						Edge edge = factory.newEdge(mainLastLocation,	currentLocation);
						edge.setGuard(getClockName() + equals + i);
						edge.setSync(getSignalName(
								currentState.getSpecies(),
								currentState.getSpeciesState())+ "!");
						// Only the final edge of a step updates the state variable, to the target
						// order.
						edge.setUpdate(getStateVariableName(ef) + assign
								+ currentOrder);
						automatonUnderConstruction.addEdge(edge);
	
						// move to next
						lastState = currentState;
						lastOrder = currentOrder;
						mainLastLocation = currentLocation;
						
						// add the returning location
						mainCurrentLocation = factory.newLocation("t_"
										+ i + "_recall");
						mainCurrentLocation.setType(Location.Type.COMMITED);
						mainCurrentLocation.setX(positionX * FORCE_STATE_SPACING_X);
						mainCurrentLocation.setY(-MAIN_STATE_SPACING);
						mainCurrentLocation.setColor(Color.BLUE);
						automatonUnderConstruction.addLocation(mainCurrentLocation);
	
						// return transition
						returnEdge = factory.newEdge(mainCurrentLocation,mainLastLocation);
						returnEdge.addNail(new Point(positionX*FORCE_STATE_SPACING_X+67,-MAIN_STATE_SPACING/2));
						returnEdge.setSync(getSignalName(lastState.getSpecies(), lastState.getSpeciesState())+"!");
						automatonUnderConstruction.addEdge(returnEdge);
	
						// update other states
						for (Species s : preys) {
							for (SpeciesState speciesState : s.getStates()) {
								// arrival transition
								edge = factory.newEdge(mainLastLocation,mainCurrentLocation);
								edge.addNail(new Point(positionX*FORCE_STATE_SPACING_X-67,-MAIN_STATE_SPACING/2));
								edge.setSync(getSignalName(s, speciesState)+"?");
								automatonUnderConstruction.addEdge(edge);
							}
						}
						positionX++;
					}
	
					// set the automaton
					ef.setCustomAutomaton(automatonUnderConstruction);
				}
				break;
			}
			
			case AUTO_ADAPTATIVE: {
				// auto-adaptative
				report.append("Type Auto-Adaptative."+newline);
				int nbStates = ef.getStates().size();
				// states[i][i] is the level-i main location. For i != j, states[i][j] is a
				// committed transit location on the path between them. Example: going from 0 to 2
				// passes through (1,2) and then reaches (2,2).
				Location[][] states = new Location[nbStates][nbStates];
				
				Set<Species> preys = ecosystem.findPreys(ef);
				
				// generate states
				for (int i = 0; i < nbStates; i++) {
					for (int j = 0; j < nbStates; j++) {
						// generate the main states of the state, last state of the transitions
						if (j == i) {
							states[i][j] = ctaFactory.newLocation(getMainStateName(ef, ef.getStates().get(i)));
							states[i][j].setColor(Color.YELLOW);
						}
						// others, which are states of transitions
						else {
							states[i][j] = ctaFactory.newLocation(i + "_" + j);
							states[i][j].setColor(Color.GREEN);
							states[i][j].setType(Location.Type.COMMITED);
						}
						
						// setup the location
						states[i][j].setX(j*128);
						states[i][j].setY(i*128);
						
						// add to the automaton
						automatonUnderConstruction.addLocation(states[i][j]);
						
						// generate transitions
						if (i > 0) {
							// arriving transition
							Edge edge;
							// Below the diagonal, edges go upward in i toward level j,
							// broadcasting each level passed. Only the step where i-j==1 writes
							// the state variable.
							if (j < i) {
								// downgrade transition
								// firstly enter to the transit state (i,j)
								edge = ctaFactory.newEdge(states[i][j], states[i-1][j]);
								edge.setSync(getSignalName(ef, ef.getStates().get(i-1))+"!");
								if (i-j == 1) {
									// final downgrade, will affect state variable
									edge.setUpdate(getStateVariableName(ef) + assign + j);
								}
							}
							else {
								// upgrade transition
								// firstly enter to the transit state (i,j)
								edge = ctaFactory.newEdge(states[i-1][j], states[i][j]);
								edge.setSync(getSignalName(ef, ef.getStates().get(i))+"!");
								if (i == j) {
									// final upgrade, will affect state variable
									edge.setUpdate(getStateVariableName(ef) + assign + j);
								}
							}
							
							// add to the automaton
							automatonUnderConstruction.addEdge(edge);
						}
					}
				}
				
				// set init status
				int defaultState = ef.getDefaultStateOrder();
				automatonUnderConstruction.setInitLocation(states[defaultState][defaultState]);
				
				// generate the init transition if needed, by default it is static
				if (ef.getStartupStateOrder() != defaultState) {
					int toState = ef.getStartupStateOrder();
					// An optional startup move fires at t==0 and sets t:=1, so it cannot fire
					// again.
					Edge startupEdge = ctaFactory.newEdge(states[defaultState][defaultState], states[defaultState][toState]);
					startupEdge.setGuard(getClockName()+"==0");
					startupEdge.setUpdate(getClockName()+":=1");
					Point nail1 = new Point(states[defaultState][defaultState].getX()+((defaultState<toState)?32:-32), states[defaultState][defaultState].getY()-(toState-defaultState)*32);
					Point nail2 = new Point(states[defaultState][toState].getX()+((defaultState<toState)?-32:32), states[defaultState][toState].getY()-(toState-defaultState)*32);
					startupEdge.addNail(nail1);
					startupEdge.addNail(nail2);
					
					// add to the automaton
					automatonUnderConstruction.addEdge(startupEdge);
				}
				
				// generate dynamic transitions
				Map<Species, Map<Integer, Integer>> constraints = ef.getAdaptativeConstraints();
								
				// go by the situations of state of each prey
				for (Species species : preys) {
					Map<Integer, Integer> oneSpeciesConstraints = constraints.get(species);
					int nbSpeciesState = species.getStates().size();
					for (int speciesStateIndex=0;speciesStateIndex<nbSpeciesState;speciesStateIndex++) {
						// check if the state has a constraint
						int toState = (oneSpeciesConstraints != null && oneSpeciesConstraints.get(speciesStateIndex) != null) ? oneSpeciesConstraints.get(speciesStateIndex) : -1;
						
						for (int i=0;i<nbStates;i++) {
							// Unconstrained or already satisfied: the force is driven through a
							// neighbouring transit location on the path toward that level. The
							// highest level uses the level below it.
							if (toState != -1 && i != toState) {
								// generate a transition starting in (i,i) ending in (i,toState)
								Edge edge = ctaFactory.newEdge(states[i][i], states[i][toState]);
								edge.setSync(getSignalName(species, species.getStates().get(speciesStateIndex))+"?");
								Point nail1 = new Point(states[i][i].getX()+((i<toState)?32:-32), states[i][i].getY()-(toState-i)*32);
								Point nail2 = new Point(states[i][toState].getX()+((i<toState)?-32:32), states[i][toState].getY()-(toState-i)*32);
								edge.addNail(nail1);
								edge.addNail(nail2);
								
								// add to the automaton
								automatonUnderConstruction.addEdge(edge);
							}
							else {
								// default state, generate transition to the nearest state
								int recallStateIndex = (i<nbStates-1) ? i+1 : i-1;
								Edge edge = ctaFactory.newEdge(states[i][i], states[recallStateIndex][i]);
								edge.setSync(getSignalName(species, species.getStates().get(speciesStateIndex))+"?");
								int spacingY = (i<recallStateIndex) ? 32 : -32;
								Point nail1 = new Point(states[i][i].getX()+32, states[i][i].getY()+spacingY);
								Point nail2 = new Point(states[recallStateIndex][i].getX()+32, states[recallStateIndex][i].getY()-spacingY);
								edge.addNail(nail1);
								edge.addNail(nail2);
								
								// add to the automaton
								automatonUnderConstruction.addEdge(edge);
							}
						}
					}
				}
				
				// cut the weak states (accessible but non-resortive of no transition)
				boolean found = true;
				// Repeat until stable: a location other than the default main location with no
				// incoming edge is unreachable. Removing it can orphan further locations.
				while (found) {
					found = false;
					for (int i = 0; i < nbStates; i++) 
						for (int j = 0; j < nbStates; j++) 
							if ((i != defaultState || j != defaultState) && automatonUnderConstruction.hasLocation(states[i][j]) && automatonUnderConstruction.findEdgesTo(states[i][j]).size() == 0){
								automatonUnderConstruction.removeLocation(states[i][j]);
								found = true;
							}
				}
				
				// set the automaton
				ef.setCustomAutomaton(automatonUnderConstruction);
				break;
			}
			
			case CUSTOM: {
				// custom
				if (ef.getCustomAutomaton() != null) {
					// CUSTOM replaces the automaton under construction with the stored one. The
					// caller then registers it instead of the new empty automaton.
					automatonUnderConstruction = ef.getCustomAutomaton();
				}
				break;
			}
			
			default:
				break;
			}
			
			report.append("Generation successful."+newline+newline);
			break;
		}
		
		default:
			break;
		}
		
		return broadcast;
	}
	
	/**
	 * Generate the base states for a species automaton
	 * @param departureState
	 *            the initial state of the species
	 * @param es
	 *            the original ecosytem
	 * @return the broadcast channel names
	 */
	private static String generateSpeciesAutomaton(
			SpeciesAutomatonState departureState, EcoSystem es) {
		// check validity
		if (departureState == null) {
			return "";
		}
		SpeciesAutomatonState state = departureState;
		String broadcast = "";
		report.append("Generating automaton for species "+departureState.getSpecies().getId()+newline);
		
		//fetch the first state
		while (state.getPreviousState() != null) {
			state = state.getPreviousState();
		}

		// setup the initial state of the automaton
		while (state != null) {
			
			// Every main state copies the departure state's prey and predator links. This lets
			// each level enumerate situations over the same relative species.
			if (state != departureState) {
				for (SpeciesAutomatonState preyState : departureState
						.getPreyStates()) {
					state.addPreyState(preyState);
				}
	
				for (SpeciesAutomatonState predState : departureState
						.getPredStates()) {
					state.addPredState(predState);
				}
			}
			
			// add the state to the automaton
			automatonUnderConstruction.addLocation(state);
			broadcast += getSignalName(state.getSpecies(), state
					.getSpeciesState())
					+ ",";

			// move to the next state
			state = state.getNextState();
		}
		
		// set the initial location
		automatonUnderConstruction.setInitLocation(departureState);
		
		// setup the declaration of this automaton
		automatonUnderConstruction.setDeclaration("clock " + getClockName()
				+ ";");
		
		// get the first state
		state = departureState;
		
		// get the list of relative state
		SpeciesAutomatonState[] relativeStates = departureState.getAllRelativeStates().toArray(new SpeciesAutomatonState[0]);
		
		// start from the first state
		while (state.getPreviousState() != null){
			state = state.getPreviousState();
			// move the previous
		}
		
		// process the variable part of the automaton
		while (state != null) {
			// process one state, produce its variants located in different
			// situations
			generateAllStatesOneSituation(state, relativeStates, 0, es);
			// move to next
			state = state.getNextState();
		}
		
		// initialise the counter
		groupCounter = 1;
		transitionCounter = 1;
		SpeciesAutomatonState stateFrom, stateTo;
		// regroup states between main states
		stateFrom = departureState;
		while (stateFrom.getPreviousState() != null)
			stateFrom = stateFrom.getPreviousState();
		stateTo = stateFrom.getNextState();
		while (stateTo != null) {
			report.append("Regroup states between " + stateFrom.getId() + " to "
					+ stateTo.getId() + newline);
			generateTransitionBetweenIntermediateStates(stateFrom, stateTo, LEFT);
			stateFrom = stateTo;
			stateTo = stateTo.getNextState();
		}
		
		// After the upward loop stateFrom is the highest state, so this descends pairwise back to
		// the bottom.
		stateTo = stateFrom.getPreviousState();
		while (stateTo != null) {
			report.append("Regroup states between " + stateFrom.getId() + " to "
					+ stateTo.getId() + newline);
			generateTransitionBetweenIntermediateStates(stateFrom, stateTo,RIGHT);
			stateFrom = stateTo;
			stateTo = stateTo.getPreviousState();
		}
		report.append("Generation successful."+newline+newline);
		
		return broadcast;
	}
	
	/**
	 * Generate intersection and regroup all the states in the same direction
	 * @param departureState
	 * @param arrivalState
	 * @param leftright 
	 */
	private static void generateTransitionBetweenIntermediateStates(
			SpeciesAutomatonState departureState,
			SpeciesAutomatonState arrivalState, boolean leftright) {
		
		// firstly, get all middle states
		Set<SpeciesAutomatonState> states = ((SpeciesAutomaton)automatonUnderConstruction).findAllMiddleState(departureState, arrivalState);
		
		// then, regroup the states
		List<SpeciesAutomatonStateGroup> stateGroups = regroupStates(states, maxNbStates);
		
		// spread the intermediate states
		int positionX = 0;
		for (Location currentState : stateGroups) {
			// Groups are spaced outward from x=0: negative x for LEFT, positive for RIGHT.
			positionX += (leftright)? MIDDLE_STATE_SPACING : -MIDDLE_STATE_SPACING;
			currentState.setX(positionX);
			currentState.setColor(Color.MAGENTA);
			
			Set<Edge> departureEdges = automatonUnderConstruction.findEdgesBetween(departureState, currentState);
			for (Edge edge : departureEdges) {
				// Each edge gets a nail at the group's column, halfway in y, so the drawn edges do
				// not overlap.
				Point nail = new Point(currentState.getX(),(currentState.getY()+departureState.getY())/2);
				edge.addNail(nail);
			}
			
			Set<Edge> arrivalEdges = automatonUnderConstruction.findEdgesBetween(currentState, arrivalState);
			for (Edge edge : arrivalEdges) {
				Point nail = new Point(currentState.getX(),(currentState.getY()+arrivalState.getY())/2);
				edge.addNail(nail);
			}
		}
		
		// anylise transitions between states, then generate sub-transactional states as falling locations if needed
		int groupSize = stateGroups.size();
		
		// containment of transit states between each states, used for regroup
		SpeciesAutomatonState transitStates [][] = new SpeciesAutomatonStateImpl[groupSize][];
		for (int i=0;i<groupSize;i++) {
			transitStates[i] = new SpeciesAutomatonStateImpl[groupSize];
		}
		
		// anylise each regrouped state
		for (int iGroupFrom = 0; iGroupFrom < groupSize; iGroupFrom++) {
			SpeciesAutomatonStateGroup group = stateGroups.get(iGroupFrom);
			// the returning location of the group, created on demand
			SpeciesAutomatonState returningState = null;
			for (SpeciesAutomatonState state : group.getStates()) {
				// get the possible variant states of the current state
				// use its relative states
				SpeciesAutomatonState[] relativeStates = new SpeciesAutomatonState[0];
				relativeStates = state.getAllRelativeStates().toArray(relativeStates);
				for (int iVariantState = 0; iVariantState < relativeStates.length; iVariantState++) {
					SpeciesAutomatonState originalState = relativeStates[iVariantState];
					// find all the neighbours or leave the iVariantState unchanged in order to find the cross-node
					for (int iDirection = 1; iDirection <= 2; iDirection++) {
						// travel all possibilities decribed by iDirection
						if (iDirection == 1)
							relativeStates[iVariantState] = originalState.getPreviousState();
						else if (iDirection == 2)
							relativeStates[iVariantState] = originalState.getNextState();
						
						// check if companies exists
						if (relativeStates[iVariantState] != null) {
							// get the id of the current situation
							String id = getStateName(state, relativeStates) + state.getId().substring(state.getId().length() - 3);
							
							// search it in all other regrouped states
							boolean groupFound = false;
							for (int iGroupTo=0;iGroupTo<groupSize;iGroupTo++) {
								if (iGroupTo != iGroupFrom) {
									SpeciesAutomatonStateGroup targetGroup = stateGroups.get(iGroupTo);
									if (targetGroup.getStateByID(id) != null) {
										// find, set the flag
										groupFound = true;

										// firstly generate a transition from the departure group and the target group
										// create a main transaction state
										if (transitStates[iGroupFrom][iGroupTo] == null) {
											// The transit state keeps the source state's species
											// and level, and it is committed so the move to the
											// target group happens immediately.
											SpeciesAutomatonState transitState = new SpeciesAutomatonStateImpl("trans"+transitionCounter++,state.getSpecies(), state.getSpeciesState());
											transitState.setType(Location.Type.COMMITED);
											transitState.setColor(Color.BLUE);
											// It is placed a quarter of the way toward the target
											// group, above or below it depending on direction, to
											// separate opposite edges.
											transitState.setX(group.getX() + (targetGroup.getX()-group.getX())/4);
											int pos = (group
													.getX() < targetGroup.getX()) ? -1
													: 1;
											transitState.setY(group.getY()
													+ pos
													* MAIN_STATE_SPACING / 8);
											transitStates[iGroupFrom][iGroupTo] = transitState;
											
											int guard1 = group.getAverageGuardValue();
											int guard2 = targetGroup.getAverageGuardValue();
											
											// generate transition from the transit state to the target group
											Edge transitToTargetEdge = taFactory.newEdge(transitState, targetGroup);
											
											// update
											transitToTargetEdge.setSelect("d:int[0, "+group.getAverageInvariantValue()+"]");
											// The guard pins d to the integer part of the current
											// clock, since the clock cannot be read directly in an
											// update.
											transitToTargetEdge.setGuard("d<="+getClockName()+" and "+getClockName()+"<(d+1)");
											transitToTargetEdge.setUpdate(getClockName() + assign + "(" + guard2 + "*d)/" + guard1);
											
											Point nail = new Point(group.getX() + (targetGroup.getX()-group.getX())*3/4, transitState.getY());
											transitToTargetEdge.addNail(nail);
											
											// then, add the states and transitions to the automaton
											automatonUnderConstruction.addLocation(transitState);
											automatonUnderConstruction.addEdge(transitToTargetEdge);
										}
										
										// from the last transit state to the departure group, if needed
										Edge groupToTransitEdge = taFactory.newEdge(group, transitStates[iGroupFrom][iGroupTo]);
										groupToTransitEdge.setSync(getSignalName(relativeStates[iVariantState].getSpecies(), relativeStates[iVariantState].getSpeciesState())+"?");
										
										String guard = "";
										// verify if other relative situation correspond to the current situation
										for (int iRelativeState=0;iRelativeState<relativeStates.length;iRelativeState++) {
											if (iRelativeState != iVariantState) {
												guard += getStateVariableName(relativeStates[iRelativeState].getSpecies())+equals+relativeStates[iRelativeState].getSpeciesState().getOrder()+and;
											}
										}
										// Drops the trailing "&&" when anything was appended.
										if (guard.length() > and.length())
											guard = guard.substring(0,guard.length()-and.length());
										groupToTransitEdge.setGuard(guard);
										
										// add 
										automatonUnderConstruction.addEdge(groupToTransitEdge);
										
										// break the cycle
										break;
									}
								}
							}

							// if not found, generate a returning transition to the departure state for another group
							if (groupFound == false) {
								// generate if needed
								if (returningState == null) {
									// create the returning location
									returningState = new SpeciesAutomatonStateImpl(group.getId()+"_RET", group.getSpecies(), null);
									returningState.setType(Location.Type.COMMITED);
									returningState.setColor(Color.GREEN);
									if (group.getX() < departureState.getX())
										returningState.setX(group.getX()-40);
									else
										returningState.setX(group.getX()+40);
									returningState.setY((group.getY() + departureState.getY())/2);
									
									// forwards transition to goal state
									Edge forwardEdge = taFactory.newEdge(returningState, departureState);
									// If less than half of the group's average guard time has
									// elapsed, the automaton falls back to the departure main
									// state and resets the clock. Otherwise it returns to the
									// group.
									forwardEdge.setGuard(getClockName()+"<"+(group.getAverageGuardValue()/2));
									forwardEdge.setSync(getSignalName(departureState.getSpecies(), departureState.getSpeciesState())+"!");
									forwardEdge.setUpdate(getStateVariableName(departureState.getSpecies()) + assign + departureState.getSpeciesState().getOrder()+", "+getClockName()+assign + "0");
									Point forwardNail = new Point(returningState.getX(), returningState.getY() + (departureState.getY()-returningState.getY())*8/10);
									forwardEdge.addNail(forwardNail);
									
									// backwards transition to departure group
									Edge backwardEdge = taFactory.newEdge(returningState, group);
									backwardEdge.setGuard(getClockName()+">=" + (group.getAverageGuardValue()/2));
									Point backwardNail = new Point(group.getX(), (group.getY() + returningState.getY())/2);
									backwardEdge.addNail(backwardNail);
									
									// add them to the automaton
									automatonUnderConstruction.addLocation(returningState);
									automatonUnderConstruction.addEdge(forwardEdge);
									automatonUnderConstruction.addEdge(backwardEdge);
								}
								
								// generate transition to this return state
								Edge returnEdge = taFactory.newEdge(group, returningState);
								returnEdge.setSync(getSignalName(relativeStates[iVariantState].getSpecies(), relativeStates[iVariantState].getSpeciesState())+"?");
								
								String guard = "";
								// verify if other relative situation correspond to the current situation
								// generate the situation
								for (int iRelativeState=0;iRelativeState<relativeStates.length;iRelativeState++) {
									if (iRelativeState != iVariantState) {
										guard += getStateVariableName(relativeStates[iRelativeState].getSpecies())+equals+relativeStates[iRelativeState].getSpeciesState().getOrder()+and;
									}
								}
								
								if (guard.length() > and.length())
									guard = guard.substring(0,guard.length()-and.length());
								
								// set guards
								returnEdge.setGuard(guard);
								
								// set layout
								Point returnNail = new Point(returningState.getX(), (group.getY() + returningState.getY())/2);
								returnEdge.addNail(returnNail);
								
								// add to the automaton
								automatonUnderConstruction.addEdge(returnEdge);
							}
						}
					}

					// leave unchanged
					relativeStates[iVariantState] = originalState;
				}
			}
		}
	}
	
	/**
	 * Regroup intermediate states
	 * 
	 * @param states
	 *            the intermediate states to regroup
	 * @param nbState
	 *            the limit number of state
	 * @return the result list of regrouped state
	 */
	private static List<SpeciesAutomatonStateGroup> regroupStates(Set<SpeciesAutomatonState> states, int nbState) {
		// regroup the intermediate states
		List<SpeciesAutomatonStateGroup> groupList = new ArrayList<SpeciesAutomatonStateGroup>();
		for (SpeciesAutomatonState state : states) {
			// create the group
			SpeciesAutomatonStateGroup group = new SpeciesAutomatonStateGroupImpl("group"+groupCounter++, state.getSpecies());
			// fill with the remain state
			group.addState(state);
			group.setNextState(state.getNextState());
			group.setPreviousState(state.getPreviousState());
			group.setY(state.getY());
			// add to the list
			groupList.add(group);
		}
		// Agglomerative merging: repeatedly fuse the two closest groups (by guard and invariant
		// averages) until at most nbState groups remain.
		while (groupList.size() > nbState) {
			// algorithm: regroup two nearest group
			double minDist = Double.MAX_VALUE;
			int minDistIndex1=-1, minDistIndex2=-1;
			for (int i=0;i<groupList.size()-1;i++)
				for (int j=i+1;j<groupList.size();j++) {
					double dist = groupDistance(groupList.get(i), groupList.get(j));
					if (dist < minDist) {
						minDist = dist;
						minDistIndex1 = i;
						minDistIndex2 = j;
					}
				}
			
			// This happens only when the distance loop finds nothing below Double.MAX_VALUE, for
			// example when every distance is NaN or infinite.
			if (minDistIndex1 == -1) {
				// no way in this case
				return null;
			}
			
			// absorb the second group
			groupList.get(minDistIndex1).fusion(groupList.get(minDistIndex2));
			
			// Removing the higher index j > i leaves index i valid.
			groupList.remove(minDistIndex2);
		}
		
		report.append("Regroupment report:"+newline);
		for (SpeciesAutomatonStateGroup group : groupList) {
			// regroup their transitions
			report.append("Group "+group.getId()+newline);
			automatonUnderConstruction.addLocation(group);
			// Symmetric edges are merged before the edges are redirected, because
			// regroupTransitions searches edges still attached to member states.
			regroupTransitions(group);
			
			// make all connected to this group
			Edge lastEdgeFrom = null;
			for (SpeciesAutomatonState state : group.getStates()) {
				report.append(state.getId()+newline);
				// firstly change all edges from this state to be from the group
				for (Edge edge : automatonUnderConstruction.findEdgesFrom(state)) {
					//TODO conflict while regroup
					lastEdgeFrom = edge;
					automatonUnderConstruction.removeEdge(edge);
				}
				
				// then change all edges toward this state to arrive the group
				for (Edge edge : automatonUnderConstruction.findEdgesTo(state)) {
					// change the end
					edge.setTo(group);
				}
			}

			// add exporting edges
			if (lastEdgeFrom != null) {
				lastEdgeFrom.setFrom(group);
				// The exported edge fires after the group's average guard. The invariant below
				// bounds the wait by the average invariant.
				lastEdgeFrom.setGuard(getClockName() + ">=" + group.getAverageGuardValue());
				automatonUnderConstruction.addEdge(lastEdgeFrom);
			}
			
			// set the invariant
			group.setInvariant(getClockName()
					+ "<=" + group.getAverageInvariantValue());
		}
		report.append("Regroupment terminated."+newline+newline);
		
		// remove all grouped states from the automaton
		for (SpeciesAutomatonState state : states) {
			automatonUnderConstruction.removeLocation(state);
		}
		
		return groupList;
	}
	
	/**
	 * Caclulate the L^2 distance between two group
	 * 
	 * @param group1
	 * @param group2
	 * @return the distance
	 */
	private static double groupDistance(SpeciesAutomatonStateGroup group1, SpeciesAutomatonStateGroup group2) {
		// Euclidean distance in the (guard, invariant) plane. Example: (4,10) versus (7,14) gives
		// 5.
		return Math.hypot(group1.getAverageGuardValue() - group2.getAverageGuardValue(), group1.getAverageInvariantValue() - group2.getAverageInvariantValue());
	}
	
	/**
	 * Optimize the transitions of one group, using the symmetry feature
	 * 
	 * @param group
	 */
	private static void regroupTransitions(SpeciesAutomatonStateGroup group) {
		report.append("Optimizing transations for group "+group.getId()+newline);
		Set<SpeciesAutomatonState> states = group.getStates();
		List<SpeciesAutomatonState> toBeExamined = new ArrayList<SpeciesAutomatonState>(states.size()), beingExamined = new ArrayList<SpeciesAutomatonState>();
		SpeciesAutomatonState matchingState = null;
		// Assumes the group has a previous state. The relative count is taken from it, and any
		// member with a different count stops optimisation.
		int nbRelativeStates = group.getPreviousState().getAllRelativeStates().size();
		SpeciesAutomatonState[] relativeStates = new SpeciesAutomatonState[nbRelativeStates];
		
		int sum = 0;
		for (SpeciesAutomatonState state : group.getStates()) {
			sum += automatonUnderConstruction.findEdgesBetween(group.getPreviousState(), state).size();
		}
		report.append("Initial number of edges is "+sum+newline);
		
		// For each relative species, members whose situations differ only in that species' level
		// are collected.
		for (int variantStateIndex=0;variantStateIndex<nbRelativeStates;variantStateIndex++) {
			toBeExamined.clear();
			toBeExamined.addAll(states);
			
			while (toBeExamined.size() > 0) {
				beingExamined.clear();
				// Examined members are removed as they are matched. A member with no full match is
				// removed from the list only if it is found as matchingState; otherwise this loop may
				// revisit it.
				SpeciesAutomatonState state = toBeExamined.get(0);
				// The array is reused. If the sizes match, toArray fills it in place.
				relativeStates = state.getAllRelativeStates().toArray(relativeStates);
				if (relativeStates.length != nbRelativeStates) {
					return;
				}
				
				// find the most top of the variant state
				while (relativeStates[variantStateIndex].getPreviousState() != null)
					relativeStates[variantStateIndex] = relativeStates[variantStateIndex].getPreviousState();
				
				boolean allFound = true;
				// generate all ids for the state
				List<String> allStateStrings = new ArrayList<String>();
				// Walks every level of the chosen relative species and checks whether the group
				// holds the matching variant.
				while (relativeStates[variantStateIndex] != null) {
					// generate id
					String id = getStateName(state, relativeStates) + state.getId().substring(state.getId().length() - 3);
					allStateStrings.add(getStateVariableName(relativeStates[variantStateIndex].getSpecies())+equals+relativeStates[variantStateIndex].getSpeciesState().getOrder());
					matchingState = group.getStateByID(id);
					if (matchingState != null) {
						// find it, remove from examine list
						toBeExamined.remove(matchingState);
						beingExamined.add(matchingState);
					}
					else {
						// not found
						allFound = false;
					}
					
					// move to the next
					relativeStates[variantStateIndex] = relativeStates[variantStateIndex].getNextState();
				}
				
				// if all have found correspondence
				if (allFound) {
					// cut guard
					Set<Edge> edges = new ListSet<Edge>();
					for (SpeciesAutomatonState innerState : beingExamined)
						edges.addAll(automatonUnderConstruction.findEdgesBetween(group.getPreviousState(), innerState));
					for (Edge edge : edges) {
						String guard = edge.getGuard();
						for (String stateString : allStateStrings) {
							// search each substring, 3 possibles:
							// so1==e && so2==f
							// so1==e
							// so2==i
							
							// Each part is matched whole, between "&&" or the ends of the guard,
							// so the part of an id that ends another id (p1, sp1) is not found
							// inside that other id's part.
							// first, remove middle
							String toDelete = stateString+and;
							int begin = (and+guard).indexOf(and+toDelete);
							if (begin != -1) {
								int end = begin+toDelete.length();
								guard = guard.substring(0,begin)+guard.substring(end);
								edge.setGuard(guard);
								continue;
							}
							
							// then remove from right to left
							toDelete = and+stateString;
							begin = (guard+and).indexOf(toDelete+and);
							if (begin != -1) {
								int end = begin+toDelete.length();
								guard = guard.substring(0,begin)+guard.substring(end);
								edge.setGuard(guard);
								continue;
							}
							
							// at last remove the whole
							toDelete = stateString;
							begin = (and+guard+and).indexOf(and+toDelete+and);
							if (begin != -1) {
								int end = begin+toDelete.length();
								guard = guard.substring(0,begin)+guard.substring(end);
								edge.setGuard(guard);
							}
						}
						
						//if needed try to remove identical edges
						for (Edge otherEdge : edges) {
							if (otherEdge != edge && otherEdge.getGuard().equals(edge.getGuard()) && otherEdge.getSync().equals(edge.getSync())){
								automatonUnderConstruction.removeEdge(edge);
								break;
							}
						}
					}
				}
			}
		}
		sum = 0;
		for (SpeciesAutomatonState state : group.getStates()) {
			sum += automatonUnderConstruction.findEdgesBetween(group.getPreviousState(), state).size();
		}
		report.append("New number of edges is "+sum+newline);
	}
	
	/**
	 * Generate all possible states (UP&DOWN) of the current state, one by one according to the transitions between the departure state and <p>arrivalState</p>
	 * Each combination of situation generate 0-2 states (up or/and down) and several transitions leading to the main state
	 * The situation of each relative states are listed by the parameter <p>relativeStates</p>
	 * 
	 * @param departureState the main state of the variant
	 * @param relativeStates the states forming the situation of the current state
	 * @param index the index of the variante state among the relative state (translater)
	 * @param es the ecosystem
	 */
	private static void generateAllStatesOneSituation(
			SpeciesAutomatonState departureState,
			SpeciesAutomatonState[] relativeStates, int index, EcoSystem es) {

		// check validity
		if (departureState == null || relativeStates == null || index < 0
				|| index > relativeStates.length) {
			return;
		}
		
		// Recursion base: every relative state now has a concrete level, so one situation is fully
		// chosen. Each situation produces at most one up variant and one down variant.
		if (index >= relativeStates.length) {
			// end, produce states
			// first of all create states and add them to the automaton
			String id = getStateName(departureState, relativeStates);

			// add upgrade and downgrade ids
			String idUp = id + "_UP";
			String idDown = id + "_DN";

			SpeciesAutomatonState stateUp = new SpeciesAutomatonStateImpl(
					idUp, departureState.getSpecies(), departureState.getSpeciesState());
			SpeciesAutomatonState stateDown = new SpeciesAutomatonStateImpl(
					idDown, departureState.getSpecies(), departureState.getSpeciesState());
			stateUp.setName(stateUp.getId());
			stateDown.setName(stateDown.getId());

			// assign predators and preys to the current generated state
			for (int i = 0; i < relativeStates.length; i++) {
				// A relative state that is neither a predator nor a prey aborts this situation
				// without producing any state.
				if (departureState.getPreds().contains(
						relativeStates[i].getSpecies())) {
					stateUp.addPredState(relativeStates[i]);
					stateDown.addPredState(relativeStates[i]);
				} else if (departureState.getPreys().contains(
						relativeStates[i].getSpecies())) {
					stateUp.addPreyState(relativeStates[i]);
					stateDown.addPreyState(relativeStates[i]);
				} else {
					// error
					return;
				}
			}

			SpeciesAutomatonState arrivalStateUp = departureState.getNextState();
			SpeciesAutomatonState arrivalStateDown = departureState.getPreviousState();
			stateUp.setNextState(arrivalStateUp);
			stateUp.setPreviousState(departureState);
			stateDown.setNextState(arrivalStateDown);
			stateDown.setPreviousState(departureState);
			int[] coefsUp = calculateIncGrdInv(stateUp, es);
			int[] coefsDown = calculateDecGrdInv(stateDown, es);

			// add to the automaton
			if (stateUp != null && arrivalStateUp != null && coefsUp != null) {
				// A transition is only created when its earliest firing time lies in (0,
				// timelimit]. Otherwise the variant state is discarded and set to null, so no
				// departure edges are generated for it.
				if (coefsUp[GUARD_INDEX] > 0 && coefsUp[GUARD_INDEX] <= timelimit) {
					// update the up state
					coefsUp[INVARIANT_INDEX] = (coefsUp[INVARIANT_INDEX] < 0) ? timelimit : coefsUp[INVARIANT_INDEX];
					stateUp.setInvariant(getClockName() + "<=" + coefsUp[INVARIANT_INDEX]);
					stateUp.setInvariantValue(coefsUp[INVARIANT_INDEX]);
					stateUp.setGuardValue(coefsUp[GUARD_INDEX]);
					// The variant is drawn halfway between its main state and its target.
					stateUp.setY((departureState.getY()+arrivalStateUp.getY())/2);
					
					// add new edge
					Edge arrivalEdge = taFactory.newEdge(stateUp, arrivalStateUp);
					String arrivalSync = getSignalName(stateUp.getSpecies(),arrivalStateUp.getSpeciesState())+ "!";
					String arrivalGuard = getClockName() + ">="+ coefsUp[GUARD_INDEX];
					String arrivalUpdate = getStateVariableName(stateUp.getSpecies())
						+ assign + arrivalStateUp.getSpeciesState().getOrder()
						+ ", " + getClockName() + assign + "0";
					arrivalEdge.setSync(arrivalSync);
					arrivalEdge.setGuard(arrivalGuard);
					arrivalEdge.setUpdate(arrivalUpdate);
					
					// add to the automaton
					automatonUnderConstruction.addLocation(stateUp);
					automatonUnderConstruction.addEdge(arrivalEdge);
				} else {
					stateUp = null;
				}
			} else {
				stateUp = null;
			}

			if (stateDown != null && arrivalStateDown != null && coefsDown != null) {
				if (coefsDown[GUARD_INDEX] > 0 && coefsDown[GUARD_INDEX] <= timelimit) {
					// update the down state
					coefsDown[INVARIANT_INDEX] = (coefsDown[INVARIANT_INDEX] < 0) ? timelimit : coefsDown[INVARIANT_INDEX];
					stateDown.setInvariant(getClockName() + "<= " + coefsDown[INVARIANT_INDEX]);
					stateDown.setInvariantValue(coefsDown[INVARIANT_INDEX]);
					stateDown.setGuardValue(coefsDown[GUARD_INDEX]);
					stateDown.setY((departureState.getY()+arrivalStateDown.getY())/2);
					
					// add new edge
					Edge arrivalEdge = taFactory.newEdge(stateDown, arrivalStateDown);
					String arrivalSync = getSignalName(stateDown.getSpecies(),arrivalStateDown.getSpeciesState())+ "!";
					String arrivalGuard = getClockName() + ">="+ coefsDown[GUARD_INDEX];
					String arrivalUpdate = getStateVariableName(stateDown.getSpecies())
						+ assign + arrivalStateDown.getSpeciesState().getOrder()
						+ ", " + getClockName() + assign + "0";
					arrivalEdge.setSync(arrivalSync);
					arrivalEdge.setGuard(arrivalGuard);
					arrivalEdge.setUpdate(arrivalUpdate);
					
					// add to the automaton
					automatonUnderConstruction.addLocation(stateDown);
					automatonUnderConstruction.addEdge(arrivalEdge);
				} else {
					stateDown = null;
				}
			} else {
				stateDown = null;
			}

			// Both directions are kept, and only a warning is reported.
			if (stateUp != null && stateDown != null) {
				// should not produce two directions
				report.append("Warning: the situation "+id+" leads to two directions."+newline);
			}

			if (stateUp != null) {
				// add exporting edges to broadcast to every prey and predator,
				// it has extra states
				for (int syncSpecies = 0; syncSpecies < relativeStates.length; syncSpecies++) {
					// from departure state to up state, broadcast to
					// relativeStates[sync]
					Edge departureEdge = taFactory.newEdge(departureState,
							stateUp);
					String departureSync = getSignalName(
							relativeStates[syncSpecies].getSpecies(),
							relativeStates[syncSpecies].getSpeciesState())
							+ "?";

					// generate the situation
					String departureGuard = "";
					// The guard requires every other relative species to be at its situation
					// level. The species whose signal is received is excluded, because its
					// variable has just changed to the value carried by the signal.
					for (int i = 0; i < relativeStates.length; i++) {
						if (i != syncSpecies) {
							departureGuard += getStateVariableName(relativeStates[i].getSpecies())
									+ equals
									+ relativeStates[i].getSpeciesState().getOrder()
									+ and;
						}
					}
					// This strips the trailing "&&". When there is a single relative state the
					// guard stays empty, so the edge is unconditioned.
					if (departureGuard.length() > and.length())
						departureGuard = departureGuard.substring(0,
								departureGuard.length() - and.length());

					String departureUpdate = getClockName() + assign + "0";

					// set others
					departureEdge.setGuard(departureGuard);
					departureEdge.setSync(departureSync);
					departureEdge.setUpdate(departureUpdate);

					// add to the automaton
					automatonUnderConstruction.addEdge(departureEdge);
				}
			}

			if (stateDown != null) {
				// add exporting edges to broadcast to every prey, it has extra
				// states
				for (int syncSpecies = 0; syncSpecies < relativeStates.length; syncSpecies++) {
					// from departure state to down state, broadcast to
					// relativeStates[sync]
					Edge departureEdge = taFactory.newEdge(departureState,
							stateDown);
					String departureSync = getSignalName(
							relativeStates[syncSpecies].getSpecies(),
							relativeStates[syncSpecies].getSpeciesState())
							+ "?";

					// generate the situation
					String departureGuard = "";
					for (int i = 0; i < relativeStates.length; i++) {
						if (i != syncSpecies) {
							departureGuard += getStateVariableName(relativeStates[i].getSpecies())
									+ equals
									+ relativeStates[i].getSpeciesState()
											.getOrder() + and;
						}
					}
					if (departureGuard.length() > and.length())
						departureGuard = departureGuard.substring(0,
								departureGuard.length() - and.length());

					String departureUpdate = getClockName() + assign + "0";

					// set others
					departureEdge.setGuard(departureGuard);
					departureEdge.setSync(departureSync);
					departureEdge.setUpdate(departureUpdate);

					// add to the automaton
					automatonUnderConstruction.addEdge(departureEdge);
				}
			}

		} else {
			// backup the original state
			SpeciesAutomatonState originalState = relativeStates[index];

			// start from the beginning
			if (originalState != null) {
				// Odometer-style enumeration: each position is rewound to its lowest level and
				// stepped upward, recursing into the next position. The slot is then restored so
				// the caller's array is unchanged. Example: two relatives with 3 levels each give
				// 9 situations.
				while (relativeStates[index].getPreviousState() != null) {
					relativeStates[index] = relativeStates[index].getPreviousState();
				}

				// find the variants
				while (relativeStates[index] != null) {
					// move forward
					generateAllStatesOneSituation(departureState, relativeStates, index+1, es);

					// move
					relativeStates[index] = relativeStates[index].getNextState();
				}

				// leave the relativeStates unchanged
				relativeStates[index] = originalState;
			}
		}
	}
	
	/**
	 * Generate the base states for the automaton
	 * @param s
	 *            the species
	 * @param initStateQValue
	 *            the initial state of this species in the ecosystem
	 * @return the initial state of the species automaton
	 */
	private static SpeciesAutomatonState generateBaseStatesFromSpeciesBase(
			SpeciesBase s, double initStateQValue) {
		// base states are those of the species
		List<SpeciesState> states = s.getStates();

		SpeciesAutomatonState lastState, currentState;
		SpeciesAutomatonState initState = lastState = new SpeciesAutomatonStateImpl(
				getMainStateName(s, states.get(0)), s, states.get(0));
		lastState.setName(lastState.getId());
		lastState.setX(0);
		lastState.setY(0);
		lastState.setColor(Color.YELLOW);
		for (int i = 1; i < states.size(); i++) {
			// create the new state
			currentState = new SpeciesAutomatonStateImpl(
					getMainStateName(s, states.get(i)), s, states.get(i));
			lastState.setNextState(currentState);
			currentState.setPreviousState(lastState);

			// verify if it is an init state
			if (currentState.getSpeciesState().getQ() == initStateQValue) {
				initState = currentState;
			}

			// move
			lastState = currentState;
			lastState.setName(lastState.getId());
			lastState.setX(0);
			// Main states are stacked vertically, one level per MAIN_STATE_SPACING, with the
			// lowest level at y=0.
			lastState.setY(-MAIN_STATE_SPACING*i);
			lastState.setColor(Color.YELLOW);
		}
		return initState;
	}
	
	/**
	 * Calculate the invariant and guards' parameters for an increase transition
	 * from state to its next state, with double precision
	 * 
	 * @param state
	 *            the transition will start from here
	 * @param es
	 *            the ecosystem
	 * @return {invariant, guard}, or null if the state has no next state
	 */
	private static int[] calculateIncGrdInv(SpeciesAutomatonState state,
			EcoSystem es) {
		if (state.getNextState() == null) {
			return null;
		}
		double maxA = calculateCoefficient(state, es, MAX);
		double minA = calculateCoefficient(state, es, MIN);
		
		// Smallest possible growth ratio to the next level, with both biomass intervals pushed
		// against growth. Example: next q=2, q=1, CI=0.1 gives 2*0.9/(1*1.1) ≈ 1.636, and with a
		// rate of 0.5 the guard is ceil(ln 1.636/0.5) = ceil(0.985) = 1.
		double minInc = state.getNextState().getSpeciesState().getQ()*(1-state.getSpecies().getBiomassCI())/(state.getSpeciesState().getQ()*(1+state.getSpecies().getBiomassCI()));
		// The guard uses the fastest rate (maxA) and the smallest ratio, so it is the earliest
		// time the level can be reached.
		long guard = Math.round(Math.ceil(Math.log(minInc)/maxA));
		// Largest possible ratio, paired with the slowest rate below to give the latest time,
		// which becomes the invariant. Example: 2*1.1/(1*0.9) ≈ 2.444, and with minA=0.25 the
		// invariant is ceil(0.894/0.25) = 4.
		double maxInc = state.getNextState().getSpeciesState().getQ()*(1+state.getSpecies().getBiomassCI())/(state.getSpeciesState().getQ()*(1-state.getSpecies().getBiomassCI()));
		long invariant = Math.round(Math.ceil(Math.log(maxInc)/minA));
		
		// create the resutl
		int [] res = new int[2];
		// The ceil of a log ratio is rounded to long and clamped into int range, so a zero or
		// near-zero coefficient yields MAX_VALUE or MIN_VALUE here. Callers then drop the state,
		// because a guard outside (0, timelimit] is rejected.
		if (invariant > Integer.MAX_VALUE) {
			res[INVARIANT_INDEX] = Integer.MAX_VALUE;
		}
		else if (invariant < Integer.MIN_VALUE) {
			res[INVARIANT_INDEX] = Integer.MIN_VALUE;
		}
		else
			res[INVARIANT_INDEX] = (int) invariant;
		
		if (guard > Integer.MAX_VALUE) {
			res[GUARD_INDEX] = Integer.MAX_VALUE;
		}
		else if (guard < Integer.MIN_VALUE) {
			res[GUARD_INDEX] = Integer.MIN_VALUE;
		}
		else
			res[GUARD_INDEX] = (int) guard;
		
		return res;
	}
	
	/**
	 * Calculate the invariant and guards' parameters for an decrease transition
	 * from state to its next state, with double precision
	 * 
	 * @param state
	 *            the transition will start from here
	 * @param es
	 *            the original ecosystem
	 * @return {invariant, guard}, or null if the state has no next state
	 */
	private static int[] calculateDecGrdInv(SpeciesAutomatonState state,
			EcoSystem es) {
		// The caller links the down state's next state to the lower main state, so "next" here
		// means the target of the decrease.
		if (state.getNextState() == null) {
			return null;
		}
		// For a decrease the MIN and MAX coefficients are swapped with respect to the increase
		// case. The log of a ratio below 1 is negative, so dividing it by a negative rate gives a
		// positive time.
		double maxA = calculateCoefficient(state, es, MIN);
		double minA = calculateCoefficient(state, es, MAX);

		// The numerator and denominator intervals are also swapped with respect to the increase
		// case. The mirrored bounds therefore still make the guard the earliest time and the
		// invariant the latest time.
		double minDec = state.getNextState().getSpeciesState().getQ() * (1 + state.getSpecies().getBiomassCI())
				/ (state.getSpeciesState().getQ() * (1 - state.getSpecies().getBiomassCI()));
		long guard = Math.round(Math.ceil(Math.log(minDec) / maxA));
		double maxDec = state.getNextState().getSpeciesState().getQ() * (1 - state.getSpecies().getBiomassCI())
				/ (state.getSpeciesState().getQ() * (1 + state.getSpecies().getBiomassCI()));
		long invariant = Math.round(Math.ceil(Math.log(maxDec) / minA));
		
		// create the resutl
		int [] res = new int[2];
		if (invariant > Integer.MAX_VALUE) {
			res[INVARIANT_INDEX] = Integer.MAX_VALUE;
		}
		else if (invariant < Integer.MIN_VALUE) {
			res[INVARIANT_INDEX] = Integer.MIN_VALUE;
		}
		else
			res[INVARIANT_INDEX] = (int) invariant;
		
		if(guard > Integer.MAX_VALUE) {
			res[GUARD_INDEX] = Integer.MAX_VALUE;
		}
		else if (guard < Integer.MIN_VALUE) {
			res[GUARD_INDEX] = Integer.MIN_VALUE;
		}
		else
			res[GUARD_INDEX] = (int) guard;
		
		return res;
	}
	
	/**
	 * Calculate the necessary coefficient for calculateIncGrdInv and calculateDecGrdInv
	 * 
	 * @param state
	 *            the transition starts here
	 * @param es
	 *            the ecosystem
	 * @param minmax
	 *            MIN or MAX to decide taking minimal or maximal coefficient
	 * @return the coefficient
	 */
	private static double calculateCoefficient(SpeciesAutomatonState state,
			EcoSystem es, boolean minmax) {
		double coefficient = 0;
		// ci is +1 for MIN and -1 for MAX. Each confidence interval below is applied in the
		// direction that lowers or raises the net rate.
		int ci = (minmax == MIN) ? 1 : -1;

		// calculate the rate of incoming
		double prod = 0;
		// Each prey contributes its level q times the feeding rate, divided by its biomass
		// interval bound.
		for (SpeciesAutomatonState preyState : state.getPreyStates()) {
			try {
				prod += preyState.getSpeciesState().getQ()
						* es.getRate(((Species) preyState.getSpecies()),
								state.getSpecies())
						/ (1 + ci * preyState.getSpecies().getBiomassCI());
			} catch (ClassCastException e) {
				// is about the external force
				return 0;
			}
		}

		// Growth term: production rate, shrunk or widened by its interval, applied to prey intake
		// plus the CP constant.
		coefficient += state.getSpecies().getProdRate()
				* (1 - ci * state.getSpecies().getProdRateCI())
				* (prod + ((Species) state.getSpecies()).getCP());

		// calculate the rate of out going
		double m2 = 0;
		for (SpeciesAutomatonState predState : state.getPredStates()) {
			try {
				// A predator that is an ExternalForce is additionally scaled by the prey species'
				// own biomass.
				if (predState.getSpecies() instanceof Species) {
					m2 += (predState.getSpecies().getConsRate()
							* es.getRate(
									((Species) state.getSpecies()),
									predState.getSpecies())
							* predState.getSpecies().getBiomass()
							* predState.getSpeciesState().getQ() * (1 + ci
							* predState.getSpecies().getConsRateCI()));
				} else if (predState.getSpecies() instanceof ExternalForce) {
					m2 += (predState.getSpecies().getConsRate()
							* es.getRate(((Species) state.getSpecies()),
									predState.getSpecies())
							* predState.getSpecies().getBiomass()
							* predState.getSpeciesState().getQ() * (1 + ci
							* predState.getSpecies().getConsRateCI()) * state
							.getSpecies().getBiomass());
				}
			} catch (ClassCastException e) {
				return 0;
			}
		}

		// Predation loss is normalised by this species' biomass and its interval, then the M0 term
		// is subtracted.
		coefficient -= m2
				/ state.getSpecies().getBiomass()
				/ (1 - ci * state.getSpecies().getBiomassCI());

		try {
			// An ExternalForce state has no M0 and yields 0, which disables the transition.
			coefficient -= ((Species) state.getSpecies()).getM0();
		} catch (ClassCastException e) {
			return 0;
		}

		return coefficient;
	}
	
	/**
	 * Generate the name of the state variable corresponding to an species or an external force
	 * @param s
	 * @return the name
	 */
	public static String getStateVariableName(SpeciesBase s) {
		return s.getId()+"_state";
	}
	
	/**
	 * Generate the signal name of a specific species' state
	 * 
	 * @param species
	 * @param state
	 * @return the signal name
	 */
	public static String getSignalName(SpeciesBase species, SpeciesState state) {
		return species.getId()+"_"+state.getOrder();
	}
	
	/**
	 * Generate a state name with the given state and its relative state list
	 * @param state
	 * @param relativeStates
	 * @return the name of the current variant. null if errors occur.
	 */
	private static String getStateName(SpeciesAutomatonState state, SpeciesAutomatonState[] relativeStates) {
		// check validity
		if (state == null || relativeStates == null) {
			return null;
		}
		
		String name = getSignalName(state.getSpecies(), state.getSpeciesState());
		
		// generate the id from the aggregation of ids of relative states
		for (int i=0;i<relativeStates.length;i++) {
			name += "_"+ getSignalName(relativeStates[i].getSpecies(), relativeStates[i].getSpeciesState());
		}
		
		return name;
	}
	
	/**
	 * Generate the name of the main state corresponding to the initial state of a normal state-based speices.
	 * It is also the father of same state's variants located in different situations
	 * 
	 * @param species
	 * @param state
	 * @return the name of the main state.
	 */
	private static String getMainStateName(SpeciesBase species, SpeciesState state) {
		return species.getId()+"_state_"+state.getOrder();
	}
	
	/**
	 * Get the name of the chrono automaton
	 * @return the name
	 */
	public static String getChronoName() {
		return "chrono";
	}
	
	/**
	 * Get the name of the init location of the chrono automaton
	 * @return the name of this timer
	 */
	public static String getChronoInitLocationName() {
		return "init";
	}
	
	/**
	 * Get the name of the end location of the chrono automaton
	 * @return the name of this timer
	 */
	private static String getChronoEndLocationName() {
		return "end";
	}

	/**
	 * Get the name of clock, 't' for time
	 * @return the name of 'time'
	 */
	public static String getClockName() {
		return "t";
	}
	
	/**
	 * Check if there is ambiguity regarding the DC-problem
	 * @param es the ecosystem to check
	 * @return the species in question
	 */
	public static Collection<Species> checkDC(EcoSystem es) {
		Collection<Species> inQuestion = new ArrayList<Species>();
		double sum;
		for (Species s : es.getSpecies()) {
			sum = 0;
			// for all preys
			for (Species prey : es.findPreys(s)) {
				sum += es.getRate(prey, s);
			}
			// A species whose prey rates sum to more than 1 is reported.
			if (sum > 1) {
				// this is an DC-problem
				inQuestion.add(s);
			}
		}
		return inQuestion;
	}
	
	/**
	 * Check if any time-varying enviroment changes exist
	 * @param es the ecosystem to check
	 * @return true if such changes exist
	 */
	public static boolean checkEFChangeSources(EcoSystem es) {
		for (ExternalForce ef : es.getExternalForce()) {
			// any disturbance?
			if (ef.getType() == ExternalForce.Type.DISTURBANCE)
				return true;
			
			// schematized or custom?
			if (ef.getProgramType() == ExternalForce.ProgramType.SCHEMATIZED || ef.getProgramType() == ExternalForce.ProgramType.CUSTOM) 
				return true;
			
			// adaptative with a startup state different from the default one
			if (ef.getProgramType() == ExternalForce.ProgramType.AUTO_ADAPTATIVE && ef.getStartupStateOrder() != ef.getDefaultStateOrder()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if all the triggered signals in the custom automaton can be broadcasted
	 * @param automaton the automaton to check
	 * @return true if ok, false if not
	 */
	public static boolean checkCustomEFSync(CTimedAutomaton automaton) {
		String[] allSyncs = automaton.getAllPossibleSync();
		String sync;
		boolean found;
		for (Edge e : automaton.getEdges()) {
			sync = e.getSync();
			found = false;
			// Each edge sync must appear exactly in the possible list. An empty sync must also be
			// listed for an edge without one.
			for (int i=0;i<allSyncs.length;i++) {
				if (allSyncs[i].equals(sync)) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Analyse a configuration of UPPAAL generated or imported
	 * @param config the current configuration
	 * @return the result
	 */
	private static AutomatonCharacteristics analyseConfig(TimedAutomatonConfig config){
		AutomatonCharacteristics ac = new AutomatonCharacteristics();
		
		// sum up automata
		ac.sumAutomata = config.getAutomatons().size();
		
		int sumStatesPA, sumTransitionsPA, sumTransitionsPS, outgoingPS, incomingPS;
		for (TimedAutomaton automaton : config.getAutomatons()) {
			// states
			sumStatesPA = automaton.getLocations().size();
			sumTransitionsPA = automaton.getEdges().size();
			ac.sumStates += sumStatesPA;
			if (sumStatesPA > ac.maxStatesPA)
				ac.maxStatesPA = sumStatesPA;
			ac.sumTransitions += sumTransitionsPA;
			if (sumTransitionsPA > ac.maxTransitionsPA)
				ac.maxTransitionsPA = sumTransitionsPA;
			for (Location state : automaton.getLocations()) {
				sumTransitionsPS = 0;
				outgoingPS = 0;
				incomingPS = 0;
				for (Edge transition : automaton.getEdges()) {
					// A self-loop counts only as outgoing.
					if (transition.getFrom().equals(state)) {
						sumTransitionsPS++;
						outgoingPS++;
					}
					else if (transition.getTo().equals(state)) {
						sumTransitionsPS++;
						incomingPS++;
					}
				}
				if (sumTransitionsPS > ac.maxTransitionsPS)
					ac.maxTransitionsPS = sumTransitionsPS;
				if (outgoingPS > ac.maxOutgoingTransitionsPS)
					ac.maxOutgoingTransitionsPS = outgoingPS;
				if (incomingPS > ac.maxIncomingTransitionsPS)
					ac.maxIncomingTransitionsPS = incomingPS;
			}
		}
		// These averages divide by zero in the double domain when there are no automata or states,
		// giving NaN or infinity.
		ac.avgStatesPA = ((double)ac.sumStates)/ac.sumAutomata;
		ac.avgTransitionsPA = ((double)ac.sumTransitions)/ac.sumAutomata;
		ac.avgTransitionsPS = ((double)ac.sumTransitions)/ac.sumStates;
		
		return ac;
	}
	
	/**
	 * Evaluate a configuration according to its characteristics
	 * 
	 * @param ac the characteristics of the current configuration 
	 */
	private static void evaluateConfig(AutomatonCharacteristics ac) {
		// Fixed decision-tree thresholds map the characteristics to COMPLEXITY_LOW, MIDDLE or HIGH
		// (1 to 3).
		if (ac.avgTransitionsPS<=4.925){
		  if (ac.avgTransitionsPS<=4.5){
		    if (ac.sumTransitions<=2925)
		      ac.complexity = COMPLEXITY_LOW;
		    else{
		      if (ac.sumStates<=1015)
		        ac.complexity = COMPLEXITY_MIDDLE;
		      else{
		        if (ac.avgTransitionsPS<=2.598)
		          ac.complexity = COMPLEXITY_MIDDLE;
		        else{
		          if (ac.maxStatesPA<=825)
		            ac.complexity = COMPLEXITY_LOW;
		          else ac.complexity = COMPLEXITY_MIDDLE;
		        }
		      }
		    }
		  }else{
		    if (ac.maxTransitionsPA<=2109)
		      ac.complexity = COMPLEXITY_LOW;
		    else ac.complexity = COMPLEXITY_HIGH;
		  }
		}else{
		  if (ac.sumStates<=1825){
		    if(ac.maxTransitionsPA<=2109){
		      if (ac.sumStates<=1765)
		        ac.complexity = COMPLEXITY_LOW;
		      else
		        ac.complexity = COMPLEXITY_HIGH;
		    }else
		      ac.complexity = COMPLEXITY_HIGH;
		  }else
		    ac.complexity = COMPLEXITY_MIDDLE;
		}
		
	}
}
