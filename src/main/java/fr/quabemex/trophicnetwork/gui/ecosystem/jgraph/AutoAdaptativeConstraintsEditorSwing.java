/*
 * Builds a fixed-size Swing editor for the adaptive constraints of one external force, which map
 * each prey species to a second map from species state order to external force state index. The
 * constructor reads that map from the force, or creates and attaches an empty one, and adds an
 * empty per-species map for every prey returned by the ecosystem. It then lays out a startup state
 * chooser and one row per prey, showing the species name, its icon and one chooser per species
 * state. Each chooser writes straight into the shared maps when the user picks a value, and every
 * edit marks the ecosystem as modified since saved and since generated.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A editor of adaptative constraint for an {@link CExternalForce} given, and a
 * given {@link CEcoSystem}.
 */
public class AutoAdaptativeConstraintsEditorSwing extends JPanel {

	private static final long serialVersionUID = 4490970971846670617L;

	/**
	 * The width of the panel for each species.
	 */
	private static final int GRID_WIDTH = 160;
	/**
	 * The height of a rectangle for a state.
	 */
	private static final int GRID_HEIGHT = 24;
	/**
	 * The height of additional elements (box borders etc) for each species.
	 */
	private static final int BORDER_HEIGHT = 4;
	/**
	 * padding between species boxes.
	 */
	private static final int PADDING = 4;

	/**
	 * Constructor.
	 * 
	 * Build the editor.
	 * 
	 * @param ecosystem
	 *            the ecosystem
	 * @param ef
	 *            the external force
	 * @throws IllegalArgumentException
	 *             throws exception if {@code ecosystem} or {@code ef} is null
	 */
	public AutoAdaptativeConstraintsEditorSwing(final CEcoSystem ecosystem,
			final CExternalForce ef) throws IllegalArgumentException {
		if (ecosystem == null || ef == null) {
			throw new IllegalArgumentException(
					"Can not initiate without valide element");
		}

		// create the constraints map if the external force has none
		final Map<Species, Map<Integer, Integer>> constraints = ef
				.getAdaptativeConstraints() == null ? new ListMap<Species, Map<Integer, Integer>>(
				1) : ef.getAdaptativeConstraints();
		// The new map is stored on the force so the listeners below edit the force's own
		// constraints rather than a detached copy.
		if (ef.getAdaptativeConstraints() == null) {
			ef.setAdaptativeConstraints(constraints);
		}

		// names of all external force states usefull in startup and intern selectors
		final List<SpeciesState> efStates = ef.getStates();
		final int nbStates = efStates.size();
		final String[] efStateNames = new String[nbStates];
		// The extra slot holds the "Do not change" entry, so with 3 force states, indices 0 to 2
		// are state names and index 3 means no constraint.
		final String[] efStateNamesPO = new String[nbStates + 1]; // po =
																	// plus
																	// option of
																	// non
																	// constraint
		for (int i = 0; i < nbStates; ++i) {
			efStateNames[i] = efStateNamesPO[i] = efStates.get(i).getName();
		}
		efStateNamesPO[nbStates] = Translator.translate("Do not change");

		// init the final element dimensions
		int width = 0;
		// start with the border height
		int height = BORDER_HEIGHT;

		// init swing elements
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// startup state
		final JPanel startupPanel = new JPanel();
		final JLabel startupLabel = new JLabel(
				Translator.translate("Startup State") + ": ");
		startupPanel.add(startupLabel);
		final JComboBox<String> startupChooser = new JComboBox<>(efStateNames);
		// The startup order is used directly as a combo index, so position i in the force's state
		// list stands for order i.
		startupChooser.setSelectedIndex(ef.getStartupStateOrder());
		startupChooser.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Both modified flags are set so the model is treated as both unsaved and in need
				// of regeneration.
				ef.setStartupStateOrder(startupChooser.getSelectedIndex());
				ecosystem.setModifiedSinceSaved();
				ecosystem.setModifiedSinceGenerated();
			}
		});
		startupPanel.add(startupChooser);
		// The row is pinned to 320 by 32 pixels by setting preferred, minimum and maximum to the
		// same size, so BoxLayout cannot stretch it.
		startupPanel.setPreferredSize(new Dimension(2 * GRID_WIDTH,
				32));
		startupPanel.setMinimumSize(startupPanel.getPreferredSize());
		startupPanel.setMaximumSize(startupPanel.getPreferredSize());
		this.add(startupPanel);
		width = Math.max(width, startupPanel.getPreferredSize().width);

		// add the startup panel height
		height += startupPanel.getPreferredSize().height;

		// Only species that the ecosystem reports as preys of this force get a row; other entries
		// already in the constraints map are kept but not shown.
		for (final Species s : ecosystem.findPreys(ef)) {
			// if constraint does not contain a constraint for this species,
			// Map created.
			final Map<Integer, Integer> constraint = constraints.containsKey(s) ? constraints
					.get(s) : new ListMap<Integer, Integer>(1);
			// A missing per-species map is registered before any listener can fire, so choices
			// made in this row persist in the force.
			if (!constraints.containsKey(s)) {
				constraints.put(s, constraint);
			}

			final JPanel oneSpeciesPanel = new JPanel();
			// it's a box layout X
			oneSpeciesPanel.setLayout(new BoxLayout(oneSpeciesPanel,
					BoxLayout.X_AXIS));

			oneSpeciesPanel.setBorder(BorderFactory
					.createLineBorder(ecosystem.getSpeciesBackground()));
			int speciesPanelWidth = 0;
			int speciesPanelHeight = 0;

			// FIRST GRID : name and icon
			final JPanel basicInfoPanel = new JPanel();
			// use Grid Bag Layout
			basicInfoPanel.setLayout(new GridBagLayout());
			basicInfoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			// they create constraints for basic box
			final GridBagConstraints basicConstraints = new GridBagConstraints();
			// main column
			basicConstraints.gridx = 0;
			// size always full
			basicConstraints.fill = GridBagConstraints.HORIZONTAL;

			// name
			basicConstraints.gridy = 0;
			final JLabel nameLabel = new JLabel(s.getName(), SwingConstants.CENTER);
			nameLabel.setPreferredSize(new Dimension(GRID_WIDTH, GRID_HEIGHT));
			nameLabel.setMaximumSize(nameLabel.getPreferredSize());
			nameLabel.setMinimumSize(nameLabel.getPreferredSize());
			basicInfoPanel.add(nameLabel, basicConstraints);

			// icon
			basicConstraints.gridy = 1;
			JLabel iconLabel = null;
			// The icon string is turned back into bytes with ISO-8859-1, which maps each character
			// to a single byte, and then parsed as an image; any failure leaves the label null.
			if (s.getIcon() != null && s.getIcon().length() > 0) {
				try {
					iconLabel = new JLabel(new ImageIcon(ImageIO.read(new ByteArrayInputStream(s.getIcon()
							.getBytes("ISO-8859-1")))));
				} catch (final Exception e) {
					// default value
				}
			}
			// A missing, empty or unreadable icon falls back to the application's default icon.
			if (iconLabel == null) {
				iconLabel = new JLabel(new ImageIcon(
						CApplication.DEFAULT_FISH_ICON));
			}
			iconLabel.setPreferredSize(new Dimension(GRID_WIDTH,
					GRID_HEIGHT * 2));
			iconLabel.setMaximumSize(iconLabel.getPreferredSize());
			iconLabel.setMinimumSize(iconLabel.getPreferredSize());
			basicInfoPanel.add(iconLabel, basicConstraints);

			// filler
			basicConstraints.weightx = 1.0;
			basicConstraints.weighty = 1.0;
			basicConstraints.gridy = 2;
			final JLabel spacer = new JLabel();
			basicInfoPanel.add(spacer, basicConstraints);
			// The info panel is 160 by 72, three grid rows tall, matching the name row plus the
			// double-height icon.
			basicInfoPanel.setPreferredSize(new Dimension(GRID_WIDTH,
					GRID_HEIGHT * 3));
			basicInfoPanel.setMinimumSize(basicInfoPanel.getPreferredSize());

			oneSpeciesPanel.add(basicInfoPanel);
			speciesPanelWidth += basicInfoPanel.getPreferredSize().width;
			speciesPanelHeight = Math.max(speciesPanelHeight,
					basicInfoPanel.getPreferredSize().height);

			// SECOND GRID : internal state + combobox to choose the associated
			// external
			// force state
			final List<SpeciesState> states = s.getStates();
			final JPanel selectorPanel = new JPanel();
			selectorPanel.setLayout(new GridBagLayout());
			selectorPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			final GridBagConstraints selectorConstraints = new GridBagConstraints();
			selectorConstraints.fill = GridBagConstraints.HORIZONTAL;

			for (int i = 0; i < states.size(); ++i) {
				selectorConstraints.gridy = i;
				selectorConstraints.gridx = 0;
				final JLabel stateNameLabel = new JLabel(states.get(i).getName());
				stateNameLabel.setBorder(BorderFactory
						.createLoweredBevelBorder());
				stateNameLabel.setPreferredSize(new Dimension(GRID_WIDTH,
						GRID_HEIGHT));
				stateNameLabel.setMinimumSize(stateNameLabel.getPreferredSize());
				stateNameLabel.setMaximumSize(stateNameLabel.getPreferredSize());
				selectorPanel.add(stateNameLabel, selectorConstraints);

				selectorConstraints.gridx = 1;
				// Constraints are keyed by the state's order value, not by its position in the
				// list.
				final Integer stateOrder = new Integer(states.get(i).getOrder());

				final JComboBox<String> stateSelector = new JComboBox<>(efStateNamesPO);
				stateSelector.setPreferredSize(new Dimension(GRID_WIDTH,
						GRID_HEIGHT));
				stateSelector.setMinimumSize(stateSelector.getPreferredSize());
				stateSelector.setMaximumSize(stateSelector.getPreferredSize());

				// A stored value is an index into the force's states, which matches the combo
				// position; with no entry, the trailing "Do not change" item at index nbStates is
				// selected.
				if (constraint.containsKey(stateOrder)) {
					// offset : external force state order
					stateSelector.setSelectedIndex(constraint.get(stateOrder));
				} else {
					// non change state
					stateSelector.setSelectedIndex(nbStates);
				}

				stateSelector.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(final ActionEvent e) {
						// Indices below nbStates are real force states and are stored; the last
						// item removes the entry, so "Do not change" is represented by absence
						// from the map.
						if (stateSelector.getSelectedIndex() < nbStates) {
							constraint
									.put(stateOrder, new Integer(stateSelector
											.getSelectedIndex()));
						} else {
							constraint.remove(stateOrder);
						}
						ecosystem.setModifiedSinceSaved();
						ecosystem.setModifiedSinceGenerated();
					}
				});

				selectorPanel.add(stateSelector, selectorConstraints);
			}
			// filler
			final JPanel spacer2 = new JPanel();
			// Moving one row past the last state row places the two-column spacer below all
			// selectors.
			selectorConstraints.gridy++;
			selectorConstraints.gridx = 0;
			selectorConstraints.gridwidth = 2;
			selectorConstraints.weightx = 1.0;
			selectorConstraints.weighty = 1.0;
			selectorPanel.add(spacer2, selectorConstraints);
			// The height grows with the state count, so 3 states give a 320 by 72 selector panel.
			selectorPanel.setPreferredSize(new Dimension(2 * GRID_WIDTH,
					GRID_HEIGHT * states.size()));
			selectorPanel.setMinimumSize(selectorPanel.getPreferredSize());
			selectorPanel.setMaximumSize(selectorPanel.getPreferredSize());
			oneSpeciesPanel.add(selectorPanel);

			speciesPanelWidth += selectorPanel.getPreferredSize().width;
			speciesPanelHeight = Math.max(speciesPanelHeight,
					selectorPanel.getPreferredSize().height);

			// The row width is the info width plus the selector width, 160 + 320 = 480, and the
			// height is the taller of the two, so a species with 4 states is 96 high.
			oneSpeciesPanel.setPreferredSize(new Dimension(speciesPanelWidth,
					speciesPanelHeight));
			oneSpeciesPanel.setMinimumSize(oneSpeciesPanel.getPreferredSize());
			this.add(oneSpeciesPanel);
			width = Math.max(width, oneSpeciesPanel.getPreferredSize().width);

			// padding between species
			height += oneSpeciesPanel.getPreferredSize().height + PADDING;
		}

		// finally adapt
		this.setPreferredSize(new Dimension(width, height));
		// Minimum and maximum are set equal to the computed preferred size, so an enclosing layout
		// keeps the editor at exactly width by height.
		this.setMinimumSize(this.getPreferredSize());
		this.setMaximumSize(this.getPreferredSize());
	}

}
