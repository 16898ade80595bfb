package fr.quabemex.trophicnetwork.gui.ecosystem;

/**
 * Graphical element for external Force (Disturbance, Pressure, Stock or others).
 * <p>
 * You can change position.
 * <p>
 * It can be tagged to be link to an dedicated group or category.
 */
public interface PExternalForce extends PSpeciesBase {

}
