package fr.quabemex.trophicnetwork.ctrl.query;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Set;

/**
 * Interface for species state selector in query panel
 * 
 * 
 */
public interface CSpeciesStateSelector {
	/**
	 * Get the species that this selector is concerned with.
	 * 
	 * @return species
	 */
	public Species getSpecies();

	/**
	 * Get the species name
	 * 
	 * @return species name
	 */
	public String getSpeciesName();

	/**
	 * Get the icon file name of the species
	 * 
	 * @return icon file name
	 */
	public String getIconFileName();

	/**
	 * Get the list of states that are selected
	 * 
	 * @return state list
	 */
	public Set<SpeciesState> getSelectedState();

	/**
	 * Get the ordered state name list
	 * 
	 * @return state name list
	 */
	public List<String> getOrderedStateNames();

	/**
	 * Control of selected model change, usually by clicking on a check box.
	 * 
	 * @param index
	 *            index of item changed
	 * @param state
	 *            true if checked
	 * @throws InvalidParameterException
	 *             When the index is out of range.
	 */
	public void setSelectedState(int index, boolean state)
			throws InvalidParameterException;
}
