package fr.quabemex.trophicnetwork.ctrl.application.impl;

/**
 *
 * Meta information values, read and written by CParserMetaFile.
 *
 *
 */

public class MetaInfo {
    /**
     * Empty defaults keep generate from writing null text.
     */
    public String userName = "";
    public String version = "";
    public boolean isAutomatonUpToDate = false;
}
