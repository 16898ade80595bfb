package fr.quabemex.trophicnetwork.gui.ecosystem;

/**
 * Panel listing the species library, refreshed from names and tags.
 */
public interface PSpeciesLibrary {

    /**
     * Propose a list from names and another from tags.
     * @param names the names to display with new images
     * @param tags the tags to compare
     */
    void refresh(String[] names, String[] tags);

}
