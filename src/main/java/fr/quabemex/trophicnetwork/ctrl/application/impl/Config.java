/*
 * Holds the configuration values exchanged with CParserConfigFile as public mutable fields.
 * Display and warning flags start true and language starts at Translator.AUTO_LONG_NAME. Paths,
 * colors and lastFile start null, and nbProcess starts at 0.
 */
package fr.quabemex.trophicnetwork.ctrl.application.impl;

import java.awt.Color;

/**
 *
 * Application configuration values, read and written by CParserConfigFile.
 *
 *
 */

public class Config {
    public String uppaalPath;
    public String verifytaPath;
    public boolean displayName = true;
    public boolean displayDC = true;
    public Color ecosystemBackground;
    public Color speciesBackground;
    public Color pressureBackground;
    public Color disturbanceBackground;
    public String lastFile;
    public boolean displayDCWarning = true;
    public boolean displayStableWarning = true;
    public boolean displayExportWarning = true;
    public boolean displayCustomWarning = true;
    public String language = Translator.AUTO_LONG_NAME;
    public int nbProcess;
}
