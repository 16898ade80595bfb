package fr.quabemex.trophicnetwork.gui.ecosystem;

/**
 * Graphical element for species.
 * <p>
 * You can change position.
 * <p>
 * It can be tagged to be link to an dedicated group or category.
 */
public interface PSpecies extends PSpeciesBase {

}
