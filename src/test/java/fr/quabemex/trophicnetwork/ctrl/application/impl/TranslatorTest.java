/*
 * Switches the translator to French and checks the menu title for "File". The finally block then
 * puts back the automatic language, the default locale and the user.language and user.country
 * properties, so later tests see the locale they started with.
 */
package fr.quabemex.trophicnetwork.ctrl.application.impl;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * The dictionary of languages.xml, as the menus read it.
 */
public class TranslatorTest {

	@Test
	public void frenchGivesTheFrenchMenuTitle() {
		Locale locale = Locale.getDefault();
		try {
			Translator.setLanguage("français");
			assertEquals("Fichier", Translator.translate("File"));
		} finally {
			Translator.setLanguage(Translator.AUTO_LONG_NAME);
			Locale.setDefault(locale);
			System.setProperty("user.language", locale.getLanguage());
			System.setProperty("user.country", locale.getCountry());
		}
	}
}
