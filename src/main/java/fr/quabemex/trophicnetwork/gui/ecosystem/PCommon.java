package fr.quabemex.trophicnetwork.gui.ecosystem;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;

import java.awt.Color;

/**
 * Common interface for graphical element.
 * <p>
 * All graphical element are available for a link with a control element. In return,
 * you can access to a minimum of services like getting the control element
 * associated and change the background color.
 */
public interface PCommon {

    /**
     * Returns the control element.
     *
     * @return the control element.
     */
    CCommon getCtrl();

    /**
     * Allows changing the background color.
     *
     * @param color new background color.
     */
    void setGraphBackground(Color color);
}
