package fr.quabemex.trophicnetwork.gui.timedautomaton;

import fr.quabemex.trophicnetwork.core.timedautomaton.Location;

import java.awt.Color;
import java.awt.Point;

/**
 * The view for timed automaton location.
 */
public interface PLocation extends PCommon {

    /** The view size */
    int SIZE = 32;

    /**
     * Set the position
     * @param x
     *            the x position
     * @param y
     *            the y position
     */
    void setPosition(final int x, final int y);

    /**
     * Get the position
     * @return a position
     */
    Point getPosition();

    /**
     * Set the type
     * @param type
     *            of the node
     */
    void setType(final Location.Type type);

    /**
     * Set the init state
     * @param init
     *            <code>true</code> will indicate that this node is an initial
     *            state, <code>false</code> otherwise
     */
    void setInit(final boolean init);

    /**
     * Set the labels
     * @param labels
     *            the labels to be display
     * @param position
     *            of the labels to be displayed
     */
    void setLabels(final String labels, final Point position);

    /**
     * Set the id color
     * @param color
     */
    void setColor(Color color);

}
