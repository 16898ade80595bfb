package fr.quabemex.trophicnetwork.gui.timedautomaton;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * The view for timed automaton edge
 */
public interface PEdge extends PCommon {

    /**
     * Set labels to be displayed
     * @param labels
     *            to be displayed
     */
    void setLabels(final String[] labels);

    /**
     * Add a nail on the edge
     * @param nail
     *            the position
     */
    void addNail(final Point nail);

    /**
     * Remove a nail
     * @param nail
     *            an existing nail
     */
    void removeNail(final Point nail);

    /**
     * Remove all nails
     */
    void clearNails();

    /**
     * Get the list of nails
     * @return the list of nails
     */
    List<Point2D> getNails();
}
