package fr.quabemex.trophicnetwork.ctrl.application.impl;

import fr.quabemex.trophicnetwork.core.util.IOAlgoUtilities;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Provide translation feature for every string.
 */
public class Translator 
{ 
  /** The name for displaying in the application for the automatic language. **/
  public static final String AUTO_LONG_NAME = "Auto";
  
  /** The ISO name of the language used for the automatic language. **/
  private static String AUTO_ISO_NAME;
  
  /** List of supported language (iso2). **/
  private static List<String> supportedISOName;
  
  /** List of supported language with the long name. **/
  private static List<String> supportedLongName;
  
  /** List of supported language with the country name. **/
  private static List<String> supportedCountry;
  
  /** String containing the current language (longName). **/
  private static String currentLanguageLongName;
  
  /** String containing the current language (iso2). **/
  private static String currentLanguageISOName;
  
  /** Map containing strings and their translation. **/
  private static Map<String, Map<String, String>> data;
  
  /**
   * Order matters here: the three supported lists must be filled before AUTO_ISO_NAME is chosen,
   * and data must exist before loadData() fills it.
   */
  static
  {
    // The three supported lists are parallel: index i in each one describes the same language, and
    // index 0 is the "Auto" entry in all of them.
    supportedISOName = new ArrayList<String>();
    
    supportedISOName.add(AUTO_LONG_NAME);
    supportedISOName.add(Locale.ENGLISH.getLanguage());
    supportedISOName.add(Locale.FRENCH.getLanguage());
    supportedISOName.add(Locale.CHINESE.getLanguage());
    
    supportedLongName = new ArrayList<String>();
    
    supportedLongName.add(AUTO_LONG_NAME);
    supportedLongName.add(Locale.ENGLISH.getDisplayLanguage(Locale.US));
    supportedLongName.add(Locale.FRENCH.getDisplayLanguage(Locale.FRANCE));
    supportedLongName.add(Locale.CHINESE.getDisplayLanguage(Locale.CHINA));
    
    supportedCountry = new ArrayList<String>();
    
    supportedCountry.add(AUTO_LONG_NAME);
    supportedCountry.add(Locale.US.getCountry());
    supportedCountry.add(Locale.FRANCE.getCountry());
    supportedCountry.add(Locale.CHINA.getCountry());
    
    String defaultLanguage = Locale.getDefault().getLanguage();
    
    // A default language such as "de" is not in the list, so "Auto" falls back to English; "fr" on
    // a French system keeps French.
    if (!supportedISOName.contains(defaultLanguage))
    {
      AUTO_ISO_NAME = Locale.ENGLISH.getLanguage();
    } // if ... else
    else
    {
      AUTO_ISO_NAME = defaultLanguage;
    } // if ...
    
    // Starts in automatic mode, so translate() uses the system language (or English) until
    // setLanguage() is called.
    currentLanguageLongName = AUTO_LONG_NAME;
    currentLanguageISOName = AUTO_ISO_NAME;
    
    data = new ListMap<String, Map<String, String>>();
    
    loadData();
  } // static
  
  /**
   * Get the list of supported language for displaying in the application.
   * @return a list of supported language. Never <code>null</code>.
   */
  public static String[] getSupportedLanguage()
  {
    return supportedLongName.toArray(new String[0]);
  } // getSupportedLanguage()
  
  /**
   * Set the current language.
   * @param languageString a language name.
   */
  public static void setLanguage(String languageString)
  {
    if (languageString != null)
    {
      // Choosing "Auto" leaves the JVM default locale and system properties as they are; only the
      // explicit languages below change them.
      if (AUTO_LONG_NAME.equals(languageString))
      {
        currentLanguageLongName = AUTO_LONG_NAME;
        currentLanguageISOName = AUTO_ISO_NAME;
      } // if ...
      else
      {
        // An unknown long name or null is ignored and leaves the current language unchanged.
        if (supportedLongName.contains(languageString))
        {
          currentLanguageLongName = languageString;
          // Maps the long name to the ISO name and country through the shared index of the
          // parallel lists, e.g. "français" gives "fr" and "FR".
          currentLanguageISOName = supportedISOName.get(supportedLongName.indexOf(languageString));
          
          System.setProperty("user.country", supportedCountry.get(supportedLongName.indexOf(languageString)));
          System.setProperty("user.language", currentLanguageISOName);
          
          // Changes the JVM-wide default locale, which affects every later locale-dependent call
          // in the process, not just this class.
          Locale.setDefault(new Locale(currentLanguageISOName, supportedCountry.get(supportedLongName.indexOf(languageString))));
        } // if ...
      } // if ... else
    } // if ...
  } // setLanguage()
  
  /**
   * Get the current language.
   * @return the current language. Never <code>null</code>.
   */
  public static String getLanguage()
  {
    return currentLanguageLongName;
  } // getLanguage()
  
  /**
   * Translate the string by looking for it in the dictionary.
   * @param src the string to be translated.
   * @return the translation of the string. If no translation can be found, return the source string.
   */
  public static String translate(String src)
  {
    // A key that is not in the dictionary, or has no value for the current language, falls back to
    // the source string itself.
    Map<String, String> trans = data.get(src);
    
    if (trans != null)
    {
      String dst = trans.get(currentLanguageISOName);
      
      if (dst != null)
      {
        return dst;
      } // if ...
    } // if ...
    
    return src;
  } // translate()
  
  /**
   * Load the data from the resource file.
   */
  private static void loadData()
  {
    try
    {
      // Loaded through the system class loader; if the resource is missing, the exception is
      // swallowed below and the dictionary stays empty.
      InputStream stream = ClassLoader.getSystemResource("fr/quabemex/trophicnetwork/languages/languages.xml").openStream(); 
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
      
      Node rootNode = null;
      
      if (doc.hasChildNodes())
      {
        int rootNodeIndex = 0;
        
        // Finds the first top-level node named "tr" that has children; if none exists, rootNode
        // ends null and nothing is loaded, so every translate() call returns its source string.
        for (rootNode = doc.getChildNodes().item(rootNodeIndex++);
             ((rootNode != null) && (!("tr".equals(rootNode.getNodeName())) || !(rootNode.hasChildNodes())));
             rootNode = doc.getChildNodes().item(rootNodeIndex++));
        
        if (rootNode != null)
        {
          int currentNodeIndex = 0;
          Node node = null;
          Node textNode = null;
          
          for (node = rootNode.getChildNodes().item(currentNodeIndex++);
               node != null;
               node = rootNode.getChildNodes().item(currentNodeIndex++))
          {
            if ("entry".equals(node.getNodeName()))
            {
              if (node.hasChildNodes())
              {
                String key = null;
                String value = null;
                String attribute = null;
                Map<String, String> translations = new ListMap<String, String>();
                
                int currentEntryNodeIndex = 0;
                Node keyNode = null;
                Node valueNode = null;
                
                // Skips children until the first "key" element; value elements are only read after
                // it, so a value placed before the key is ignored.
                for (keyNode = node.getChildNodes().item(currentEntryNodeIndex++);
                     ((keyNode != null) && (!"key".equals(keyNode.getNodeName())));
                     keyNode = node.getChildNodes().item(currentEntryNodeIndex++)) ;
                
                if ((keyNode != null) && "key".equals(keyNode.getNodeName()))
                {
                  if (keyNode.hasChildNodes())
                  {
                    textNode = IOAlgoUtilities.findTextNode(keyNode);
                    
                    if (textNode != null)
                    {
                      key = textNode.getNodeValue();
                      
                      // Goes on from the index after the key, so the value scan starts right after
                      // the key node.
                      for (valueNode = node.getChildNodes().item(currentEntryNodeIndex++);
                           ((valueNode != null));
                           valueNode = node.getChildNodes().item(currentEntryNodeIndex++))
                      {
                        // Only value elements that have both attributes and content are used;
                        // empty or attribute-less ones are skipped silently.
                        if ("value".equals(valueNode.getNodeName()) && (valueNode.hasAttributes()) && (valueNode.hasChildNodes()))
                        {
                          Node attrNode = valueNode.getAttributes().getNamedItem("language");
                          
                          if (attrNode != null)
                          {
                            attribute = attrNode.getNodeValue();
                          } // if ...
                          else
                          {
                            // A value without a "language" attribute ends the whole load, leaving
                            // only the entries already put in data.
                            return; // Issue with the resource file.
                          } // if ... else
                          
                          textNode = IOAlgoUtilities.findTextNode(valueNode);
                          
                          if (textNode != null)
                          {
                            value = textNode.getNodeValue();
                          } // if ...
                          else
                          {
                            return; // Issue with the resource file.
                          } // if ... else
                          
                          // Keeps a value only when its language matches a supported ISO name;
                          // other languages are dropped. A second value for the same language
                          // replaces the first.
                          for (String isoName : supportedISOName)
                          {
                            if (isoName.equals(attribute))
                            {
                              translations.put(isoName, value);
                              
                              break;
                            } // if ...
                          } // for ...
                        } // if ...
                      } // for ...
                      
                      // A repeated key replaces the earlier entry's translations.
                      data.put(key, translations);
                    } // if ...
                    else
                    {
                      return; // Issue with the resource file.
                    } // if ... else
                  } // if ...
                  else
                  {
                    return; // Issue with the resource file.
                  } // if ... else
                } // if ...
                else
                {
                  return; // Issue with the resource file.
                } // if ... else
              } // if ...
            } // if ...
          } // for ...
        } // if ...
      } // if ...
    } // try ...
    catch (Exception e)
    {
      
    } // try ... catch ...
  } // loadData()
} // Translator
