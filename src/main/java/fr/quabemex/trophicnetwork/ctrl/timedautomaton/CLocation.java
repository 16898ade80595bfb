package fr.quabemex.trophicnetwork.ctrl.timedautomaton;

import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PLocation;

/**
 * The controller for the locations of a timed automaton.
 * 
 * 
 */
public interface CLocation extends Location, CCommon
{
	/**
	 * Gets the names of the possible colors for the controller of a timed
	 * automaton.
	 * 
	 *
	 */
	public static enum COLORS
	{
		/**
		 * Default has no entry in the color tables of CLocationImpl; it stands for no color
		 * (null), and any color outside the other names is shown as Default.
		 */
		Default, White, LightGrey, DarkGrey, Black, Blue, Cyan, Green, Magenta, Orange, Pink, Red, Yellow;
	}

	/**
	 * Updates the position of this location with its visual representation.
	 */
	void updatePosition();

	/**
	 * Gets the presentation associated to the object.
	 * 
	 * @return A non-null presentation
	 */
	PLocation getPresentation();

	/**
	 * Marks whether this location is the initial location.
	 * 
	 * @param isInit True if the location is the initial location, else, false
	 */
	void setIsInitLocation(boolean isInit);
}
