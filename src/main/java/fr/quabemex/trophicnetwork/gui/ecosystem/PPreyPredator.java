package fr.quabemex.trophicnetwork.gui.ecosystem;

/**
 * Graphical element for prey predator relation.
 * <p>
 * It can be tagged to be link to an dedicated group or category.
 */
public interface PPreyPredator extends Taggable {

}
