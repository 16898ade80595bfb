package fr.quabemex.trophicnetwork.gui.ecosystem;

/**
 * Panel listing the species library, refreshed from names and icons.
 */
public interface PSpeciesLibrary {

    /**
     * Propose a list from names and another from icons.
     * @param names the names to display with new images
     * @param icons the icons, one for each name
     */
    void refresh(String[] names, String[] icons);

}
