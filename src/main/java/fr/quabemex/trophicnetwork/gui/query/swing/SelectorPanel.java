/*
 * Builds a scrolled Swing panel where the user picks a time step and, for each species, which of
 * its states are selected. setTimeLimit and setSpecies each rebuild their part of the view from
 * scratch. Checkbox clicks write straight back into the CSpeciesStateSelector objects, so the
 * caller reads the choices from getSpecies and getSelectedTime. The two enabled flags are
 * remembered so that a rebuild reapplies the last setSpeciesEnabled or setTimeEnabled state to the
 * newly created components.
 */
package fr.quabemex.trophicnetwork.gui.query.swing;

import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.query.CSpeciesStateSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Panel of some state selectors
 *
 */
public class SelectorPanel extends JPanel {

	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 5994365234949390740L;

	/**
	 * Selectors shown in speciesPanel; null until the first non-null setSpecies call.
	 */
	private Collection<CSpeciesStateSelector> species;
	private int timeLimit;
	/**
	 * Null until setTimeLimit accepts a positive limit, which is why getSelectedTime returns 0
	 * before then.
	 */
	private SpinnerModel timeModel;

	private final JSpinner timeSpinner;

	private final JPanel speciesPanel;

	private final JPanel timePanel;

	/**
	 * Last requested enabled state of each part, kept so initSpecies and initTimeLimit can reapply
	 * it after replacing components.
	 */
	private boolean speciesPanelEnabled;
	private boolean timePanelEnabled;

	/**
	 * Create the panel
	 */
	public SelectorPanel() {
		this.setLayout(new BorderLayout());

		this.speciesPanel = new JPanel();
		this.timePanel = new JPanel();
		this.timeSpinner = new JSpinner();
		this.timePanel.add(new JLabel(Translator.translate("Time") + ":"));
		this.timePanel.add(this.timeSpinner);

		final JPanel internalPanel = new JPanel();
		internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.Y_AXIS));
		internalPanel.add(this.timePanel);
		internalPanel.add(this.speciesPanel);

		final JPanel viewPanel = new JPanel();
		viewPanel.setLayout(new GridBagLayout());
		// Column 0 with weights 1.0, anchored NORTH and filled horizontally, so the content
		// stretches to the viewport width and stays at the top instead of being centered when it
		// is shorter than the view.
		final GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
				0);
		viewPanel.add(internalPanel, c);
		final JScrollPane view = new JScrollPane(viewPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		view.setPreferredSize(new Dimension(640, 480));
		this.add(view, BorderLayout.CENTER);
	}

	/**
	 * Set the species list
	 * @param species
	 *            the species
	 */
	public void setSpecies(final Collection<CSpeciesStateSelector> species) {
		// A null collection is ignored and keeps the previous species and their components.
		if (species != null) {
			this.species = species;
			this.initSpecies();
		}
	}

	/**
	 * Get the species list
	 * @return species
	 */
	public Collection<CSpeciesStateSelector> getSpecies() {
		return this.species;
	}

	/**
	 * Set the number of time step
	 * @param limit
	 *            an amount
	 */
	public void setTimeLimit(final int limit) {
		// Zero or negative limits are ignored; each accepted call installs a fresh model, which
		// resets the selection to 0.
		if (limit > 0) {
			this.timeLimit = limit;
			this.initTimeLimit();
		}
	}

	/**
	 * Get the time step
	 * @return a number of time step
	 */
	public int getSelectedTime() {
		if (this.timeModel != null) {
			return (Integer) this.timeModel.getValue();
		} else {
			return 0;
		}
	}

	/**
	 * Initialize species states panel
	 */
	private void initSpecies() {

		this.speciesPanel.removeAll();
		// 36 * 24 = 864 pixels wide and 48 per species, e.g. 3 species give 864 by 144.
		this.speciesPanel.setMinimumSize(new Dimension(36 * 24, 48 * this.species.size()));
		// One row per species with 8 columns: name, icon, then up to 6 state cells.
		this.speciesPanel.setLayout(new GridLayout(this.species.size(), 8, 4, 4));

		for (final CSpeciesStateSelector s : this.species) {
			this.speciesPanel.add(new JLabel(s.getSpeciesName()));

			// Display the icon
			final String iconName = s.getIconFileName();
			Icon icon = null;
			// The string's characters are taken as raw image bytes, one byte per character via
			// ISO-8859-1, and decoded by ImageIO; any exception, including a failed decode, leaves
			// icon null so the default icon is used.
			if (iconName != null && iconName.length() > 0) {
				try {
					icon = new ImageIcon(
							ImageIO.read(new ByteArrayInputStream(iconName.getBytes("ISO-8859-1"))));
				} catch (final Exception e) {
				}
			}
			if (icon == null) {
				icon = new ImageIcon(CApplication.DEFAULT_FISH_ICON);
			}
			this.speciesPanel.add(new JLabel(icon));

			// Display checkboxes
			final List<String> stateNames = s.getOrderedStateNames();
			for (int i = 0; i < stateNames.size(); i++) {
				final JCheckBox box = new JCheckBox(stateNames.get(i));
				// Copy of the loop index captured by the listener, so each box toggles its own
				// state position in s.
				final int index = i;
				box.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						s.setSelectedState(index, box.isSelected());
					}
				});
				this.speciesPanel.add(box);
			}
			// Display empty panels if necessary
			for (int i = stateNames.size(); i < 6; i++) {
				final JPanel emptyPanel = new JPanel();
				final JLabel emptyLabel = new JLabel();
				emptyPanel.add(emptyLabel);
				this.speciesPanel.add(emptyPanel);
			}

		}

		// New components start enabled, so the remembered flag is reapplied after layout.
		this.validate();
		this.setSpeciesEnabled(this.speciesPanelEnabled);
		this.repaint();
	}

	/**
	 * Initialize time step selector
	 */
	private void initTimeLimit() {
		// Range 0 to timeLimit inclusive with step 1, starting at 0; e.g. a limit of 10 allows 11
		// values.
		this.timeModel = new SpinnerNumberModel(0, 0, this.timeLimit, 1);
		this.timeSpinner.setModel(this.timeModel);
		this.setTimeEnabled(this.timePanelEnabled);
		this.repaint();
	}

	/**
	 * This method turn on the panels if <code>enabled</code> is set to true, off
	 * otherwise.
	 * 
	 * @param enabled
	 *            the enabled parameter
	 */
	public void setSpeciesEnabled(final boolean enabled) {
		// Acts on the direct children of speciesPanel, so the labels, icons and checkboxes of
		// every species change together; the flag is stored for the next rebuild.
		for (final Component comp : this.speciesPanel.getComponents()) {
			comp.setEnabled(enabled);
		}
		this.speciesPanelEnabled = enabled;
	}

	/**
	 * This method turn on the panels if <code>enabled</code> is set to true, off
	 * otherwise.
	 * 
	 * @param enabled
	 *            the enabled parameter
	 */
	public void setTimeEnabled(final boolean enabled) {
		// Toggles the time label and the spinner together.
		for (final Component comp : this.timePanel.getComponents()) {
			comp.setEnabled(enabled);
		}
		this.timePanelEnabled = enabled;
	}

}
