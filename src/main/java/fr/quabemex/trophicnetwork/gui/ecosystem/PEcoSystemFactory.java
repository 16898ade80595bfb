package fr.quabemex.trophicnetwork.gui.ecosystem;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CPreyPredator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesLibrary;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CDisturbance;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CPressure;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CStock;

/**
 * Builds each view element bound to its control element, so the control side creates views without
 * naming a concrete graphical library; stocks, disturbances and pressures all come back as
 * PExternalForce.
 */
public interface PEcoSystemFactory {

    /**
     * Create a new PEcoSystem with its CEcoSystem control.
     *
     * @param ctrl control component to use.
     * @return PEcoSystem view.
     */
    PEcoSystem newPEcoSystem(CEcoSystem ctrl);

    /**
     * Create a new PSpecies with its CSpecies control.
     *
     * @param ctrl control component to use.
     * @return PSpecies view.
     */
    PSpecies newPSpecies(CSpecies ctrl);

    /**
     * Create a new PExternalForce for CDisturbance with its CExternalForce control.
     *
     * @param ctrl control component to use.
     * @return PExternalForce view.
     */
    PExternalForce newPDisturbance(CDisturbance ctrl);

    /**
     * Create a new PExternalForce for CPressure with its CExternalForce control.
     *
     * @param ctrl control component to use.
     * @return PExternalForce view.
     */
    PExternalForce newPPressure(CPressure ctrl);

    /**
     * Create a new PExternalForce for CStock with its CExternalForce control.
     *
     * @param ctrl control component to use.
     * @return PExternalForce view.
     */
    PExternalForce newPStock(CStock ctrl);

    /**
     * Create a new PPreyPredator with its CPreyPredator control.
     *
     * @param ctrl control component to use.
     * @param source PSpecies for prey.
     * @param target PExternalForce or PSpecies for preadator.
     * @return PPreyPredator view.
     */
    PPreyPredator newPPreyPredator(CPreyPredator ctrl, PSpecies source,
            PSpeciesBase target);

    /**
     * Create a new SpeciesLibrary panel with a linked control.
     *
     * @param ctrl control component to use.
     * @return SpeciesLibrary panel to print content.
     */
    PSpeciesLibrary newSpeciesLibrary(CSpeciesLibrary ctrl);
}
