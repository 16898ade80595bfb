/*
 * Measures how long the verifier takes to answer a timed reachability query on a food web that
 * grows by one step per run. main creates the species, forces and links once. In each of ten
 * rounds it refills the force schemas with random values and adds the parts to a fresh ecosystem
 * in eight steps, calling launch after each step. launch saves the generated automaton, times one
 * query under a ten-minute timer and appends a CSV row, and writeFile rewrites stat.csv with every
 * row so far.
 */
package fr.quabemex.trophicnetwork.core.util;

import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystem;
import fr.quabemex.trophicnetwork.core.ecosystem.EcoSystemFactory;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.PreyPredator;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.EcoSystemFactoryCore;
import fr.quabemex.trophicnetwork.core.generator.impl.AutomatonCharacteristics;
import fr.quabemex.trophicnetwork.core.generator.impl.EcoSystemAutomatonGenerator;
import fr.quabemex.trophicnetwork.core.query.QueryLauncher;
import fr.quabemex.trophicnetwork.core.query.impl.QueryUPPAALImpl;
import fr.quabemex.trophicnetwork.core.query.result.impl.QueryResultFactoryImpl;
import fr.quabemex.trophicnetwork.core.timedautomaton.TimedAutomatonConfig;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.SaveLoadAutomatonUPPAAL;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.TimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl.CTimedAutomatonFactoryCore;
import fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph.PTimedAutomatonFactoryJGraph;
import fr.quabemex.trophicnetwork.util.impl.ListMap;
import fr.quabemex.trophicnetwork.util.impl.ListSet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Benchmark {

	private static final String TMP_DIR = System.getProperty("java.io.tmpdir");
	
	/**
	 * Static so that the Timer thread can stop whatever query launch is running; one launcher
	 * serves every run in turn.
	 */
	private static final QueryLauncher launcher = new QueryUPPAALImpl(
			QueryResultFactoryImpl.getInstance());

	/**
	 * Stops the launcher once the given delay has elapsed.
	 */
	private static class Timer extends Thread {

		private final long millisecond;
		
		public Timer(long millisecond) {
			this.millisecond = millisecond;
		}
		
		@Override
		public void run() {
			try {
				// When launch interrupts the timer after the query, this sleep throws into the
				// empty catch and stop is skipped, so a finished run does not stop a later one.
				sleep(millisecond);
				Benchmark.launcher.stop();
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Requires the ecosystem to already hold its species and links; generation and saving happen
	 * before the clock starts, so only the query is measured.
	 */
	private static void launch(EcoSystem ecosystem, StringBuffer sb) {
		
		TimedAutomatonConfig config = EcoSystemAutomatonGenerator.generate(ecosystem, 
				TimedAutomatonFactoryCore.getInstance(), 
				new CTimedAutomatonFactoryCore(
				new PTimedAutomatonFactoryJGraph()));
			AutomatonCharacteristics ac = EcoSystemAutomatonGenerator
					.getAutomatonCharacteristics();
		
		File automaton;
		
		// Every run reuses the same Automaton.xml in the system temporary directory and deletes
		// the previous one first, so runs must not overlap.
		automaton = new File(TMP_DIR, "Automaton.xml");
		if (automaton.exists()) {
			automaton.delete();
		}
		SaveLoadAutomatonUPPAAL.save(config, automaton.getAbsolutePath());
		Map<Species, Set<SpeciesState>> situation = new ListMap<Species, Set<SpeciesState>>();
		Set<SpeciesState> states;
		List<SpeciesState> allStates;
		situation.clear();
		// Each species starts in its first state only; get(0) throws for a species whose state
		// list is empty.
		for (Species s : ecosystem.getSpecies()) {
			allStates = s.getStates();
			states = new ListSet<SpeciesState>();
			states.add(allStates.get(0));
			situation.put(s, states);
		}
		// 600000 ms is ten minutes, after which the timer calls stop on the shared launcher.
		Timer timer = new Timer(600000);
		timer.start();
		long startTime = System.currentTimeMillis();
		long stopTime;
		try {
			launcher.queryTimedReachable(ecosystem, automaton
					.getAbsolutePath(), situation, ecosystem
					.getTimeLimit(), true, false, null);
			stopTime = System.currentTimeMillis();
			timer.interrupt();
		} catch (Exception e) {
			// A failed or stopped query is recorded as Long.MAX_VALUE minus the start time, which
			// marks the row as a timeout rather than a real duration. The timer is ended here too,
			// so that it does not stop the next run.
			stopTime = Long.MAX_VALUE;
			timer.interrupt();
		}
		// Ten values in header order, ending with elapsed milliseconds; a query started at 1000
		// and ended at 4500 records 3500.
		sb.append(ac.sumAutomata+","+ecosystem.getSpecies().size()+","
				+ac.sumStates+","+ac.maxStatesPA+","+ac.sumTransitions
				+","+ac.maxTransitionsPA+","+ac.maxTransitionsPS+","
				+ac.maxIncomingTransitionsPS+","+ac.maxOutgoingTransitionsPS
				+","+(stopTime-startTime)+"\n");
		
	}
	
	/**
	 * Rewrites stat.csv in the working directory from the whole buffer on each call, so after a
	 * successful write the file holds the header and every row so far; errors are only printed.
	 */
	private static void writeFile(StringBuffer sb) {
		try {
			FileOutputStream fos = new FileOutputStream(
					"stat.csv");
			fos.write(sb.toString().getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static void main(String[] args) {
		EcoSystemFactory factory = EcoSystemFactoryCore.getInstance();
		
		launcher.setNBProcess(1);
		// -Dverifyta.path points the benchmark at this machine's verifier.
		launcher.setVerifierPath(System.getProperty("verifyta.path",
				"/udd/someuser/Tools/uppaal-4.0.13/bin-Linux/verifyta"));
		
		// Each schema holds 10 blocks of 12 entries, 120 in all; the arrays are handed to the
		// forces once below and then refilled in place each round.
		int schema1[] = new int[10*12];
		int schema2[] = new int[10*12];

		StringBuffer sb = new StringBuffer();
		sb.append("nb automates,nb especes,nb etats," +
				"nb max etats,nb transition,nb max transition par automate," +
				"nb max transition par etats,nb max transition entrante," +
				"nb max transition sortante,tps reponse\n");
		Species sp1 = factory.newSpecies("sp1");
		sp1.setBiomass(2.5);
		sp1.setConsRate(8.0);
		sp1.setProdRate(0.3);
		ExternalForce ef1 = factory.newPressure("ef1");
		ef1.setSchema(schema1);
		PreyPredator sp1ef1 = factory.newPreyPredator(sp1, ef1, .2);
		
		Species sp2 = factory.newSpecies("sp2");
		sp2.setBiomass(10.2);
		sp2.setConsRate(10.0);
		sp2.setProdRate(0.6);
		PreyPredator sp2sp1 = factory.newPreyPredator(sp2, sp1, .2);
		
		Species sp3 = factory.newSpecies("sp3");
		sp3.setBiomass(3.1);
		sp3.setConsRate(10.3);
		sp3.setProdRate(0.5);
		PreyPredator sp3sp1 = factory.newPreyPredator(sp3, sp1, .2);
				
		Species sp4 = factory.newSpecies("sp4");
		sp4.setBiomass(1.2);
		sp4.setConsRate(5.5);
		sp4.setProdRate(0.1);
		ExternalForce ef2 = factory.newPressure("ef2");
		ef2.setSchema(schema2);
		PreyPredator sp4ef2 = factory.newPreyPredator(sp4, ef2, .1);
		PreyPredator sp1sp4 = factory.newPreyPredator(sp1, sp4, .2);
		
		Species sp5 = factory.newSpecies("sp5");
		sp5.setBiomass(2.2);
		sp5.setConsRate(9.0);
		sp5.setProdRate(0.5);
		PreyPredator sp5sp2 = factory.newPreyPredator(sp5, sp2, .1);
		
		Species sp6 = factory.newSpecies("sp6");
		sp6.setBiomass(0.1);
		sp6.setProdRate(0.1);
		sp6.setConsRate(3.0);
		PreyPredator sp6sp2 = factory.newPreyPredator(sp6, sp2, .1);
		
		Species sp7 = factory.newSpecies("sp7");
		sp7.setBiomass(3.1);
		sp7.setProdRate(0.6);
		sp7.setConsRate(5.0);
		PreyPredator sp7sp3 = factory.newPreyPredator(sp7, sp3, .1);
		
		Species sp8 = factory.newSpecies("sp8");
		sp8.setBiomass(12.2);
		sp8.setConsRate(10.0);
		sp8.setProdRate(1.0);
		PreyPredator sp8sp3 = factory.newPreyPredator(sp8, sp3, .2);
		
		// Ten rounds of eight runs give 80 data rows after the header.
		for(int j=0; j<10; j++){
			
			for(int i=0;i<10;i++){
				// Block i covers indices i*12 to i*12+11 and gets a single value from 0 to 3,
				// because Math.random()*4 stays below 4 and the cast truncates; for example, i=3
				// fills 36 to 47.
				Arrays.fill(schema1, i*12, i*12+12, (int)(Math.random()*4));		
				Arrays.fill(schema2, i*12, i*12+12, (int)(Math.random()*4));
			}
			
			EcoSystem e = factory.newEcoSystem();
			e.setTimeLimit(120);
			e.addSpecies(sp1);
			e.addExternalForce(ef1);
			e.addPreyPred(sp1ef1);
			launch(e,sb);
			writeFile(sb);
			
			e.addSpecies(sp2);
			e.addPreyPred(sp2sp1);
			launch(e,sb);
			writeFile(sb);
			

			e.addSpecies(sp3);
			e.addPreyPred(sp3sp1);
			launch(e,sb);
			writeFile(sb);

			// This step adds the second force and two links at once, so the fourth run has four
			// species and two forces.
			e.addSpecies(sp4);
			e.addExternalForce(ef2);
			e.addPreyPred(sp4ef2);
			e.addPreyPred(sp1sp4);
			launch(e,sb);
			writeFile(sb);

			e.addSpecies(sp5);
			e.addPreyPred(sp5sp2);
			launch(e,sb);
			writeFile(sb);

			e.addSpecies(sp6);
			e.addPreyPred(sp6sp2);
			launch(e,sb);
			writeFile(sb);
			
			e.addSpecies(sp7);
			e.addPreyPred(sp7sp3);
			launch(e,sb);
			writeFile(sb);
			
			// The eighth run covers the full web: eight species, two forces and nine links.
			e.addSpecies(sp8);
			e.addPreyPred(sp8sp3);
			launch(e,sb);
			writeFile(sb);
		}
	}

}
