package fr.quabemex.trophicnetwork.gui.ecosystem;

/**
 * Common interface to element an group or classify.
 * <p>
 * Use this interface to change the tag.
 */
public interface Taggable extends PCommon {

    /**
     * Change the tag of the graphical element.
     *
     * @param tag new value of tag.
     */
    void changeTag(String tag);
}
