package fr.quabemex.trophicnetwork.gui.ecosystem;

import java.awt.Point;
import java.net.URL;

/**
 * Common interface for a prey. (Species or External Force).
 * <p>
 * You can change the position and the icon.
 * <p>
 * It can be tagged to be link to an dedicated group or category.
 */
public interface PSpeciesBase extends Taggable {

    /**
     * Change the position of the graphical element in the view.
     *
     * @param x coordinate on x axis.
     * @param y coordinate on y axis.
     */
    void setPosition(int x, int y);

    /**
     * Change the icon of the graphical element.
     *
     * @param iconPath path to the icon.
     */
    void changeIcon(String iconPath);

    /**
     * Change the icon of the graphical element.
     *
     * @param iconPath path to the icon.
     */
    void changeIcon(URL iconPath);

    /**
     * Get the position of the graphical element in the view.
     *
     * @return the position.
     */
    Point getPosition();
}
