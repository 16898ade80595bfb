/*
 * Builds an editable Swing summary of one ecosystem controller: an ecosystem block, one block per
 * species, per pressure and per disturbance, and a prey-by-predator grid of diet composition
 * percentages. The constructor only creates empty titled containers. refresh, or any single
 * refreshXxxPanel, clears a block, asks the controller for its property rows and turns each
 * Property into a widget through createComponent. Widgets write edits back through the controller,
 * and add/remove buttons re-run the affected refresh plus refreshDCPanel. Every refresh ends in
 * arrange, which sums fixed block sizes into this panel's size.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Disturbance;
import fr.quabemex.trophicnetwork.core.ecosystem.impl.Pressure;
import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CPreyPredator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpecies;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesBase;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesState;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CDisturbance;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.impl.CPressure;
import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * SyntheticPanel which will show five sub-panels: properties for ecosystem,
 * species, pressures and disturbances, and prey/predator (DC) links
 *
 */
public class SyntheticPanel extends JPanel {

	/**
	 *
	 */
	private static final long serialVersionUID = 4979460930276692713L;

	/**
	 * Width in pixels of one horizontal grid unit; every width below is a count of these units, so
	 * a 7-unit ecosystem label is 7 * 18 = 126 pixels wide.
	 */
	private static final int GRID_WIDTH_UNIT = 18;
	/**
	 * Height in pixels of one grid row; single-line widgets get one unit (24 px) and the icon gets
	 * two (48 px).
	 */
	private static final int GRID_HEIGHT_UNIT = 24;
	/**
	 * Grid-unit span of the full-width filler rows inside the sub-panels; arrange also adds it as
	 * plain pixels of width slack to the table.
	 */
	private static final int GRID_LINE_UNITS = 16;

	/**
	 * Pixel allowance for a titled border, added once per border in the height sums and also used
	 * as horizontal slack when a per-element block is placed in its parent.
	 */
	private static final int BORDER_HEIGHT = 16;
	/**
	 * Gap in pixels between cells of the one-row GridLayouts, also added once per column in the
	 * computed widths.
	 */
	private static final int PADDING = 8;

	/**
	 * Ecosystem rows split into a 7-unit name and a 9-unit value, 16 units (296 px with padding)
	 * in total.
	 */
	private static final int ECOSYSTEM_DISPLAY_UNITS = 7;
	private static final int ECOSYSTEM_VALUE_UNITS = 9;

	/**
	 * Basic-info rows: 6-unit label plus 10-unit value, 16 units.
	 */
	private static final int BASIC_INFO_DISPLAY_UNITS = 6;
	private static final int BASIC_INFO_VALUE_UNITS = 10;

	/**
	 * Rows holding one Property: 5-unit label plus 11-unit value, 16 units.
	 */
	private static final int PROPERTY_SINGLE_DISPLAY_UNITS = 5;
	private static final int PROPERTY_SINGLE_VALUE_UNITS = 11;

	/**
	 * Rows holding two Properties: primary label and value of 5 units each, then a 1-unit
	 * secondary label and its 5-unit value, 16 units in total.
	 */
	private static final int PROPERTY_PRIMARY_DISPLAY_UNITS = 5;
	private static final int PROPERTY_PRIMARY_VALUE_UNITS = 5;
	private static final int PROPERTY_SECONDARY_DISPLAY_UNITS = 1;
	private static final int PROPERTY_SECONDARY_VALUE_UNITS = 5;

	/**
	 * State rows: 6-unit name field, 6-unit quantity spinner and 4-unit add/remove button, 16
	 * units.
	 */
	private static final int STATE_NAME_UNITS = 6;
	private static final int STATE_Q_UNITS = 6;
	private static final int STATE_BUTTON_UNITS = 4;

	/**
	 * Fixed height of the empty filler under the blocks; arrange adds the same amount so the
	 * filler is counted in the total height.
	 */
	private static final int SPACER_HEIGHT = 256;

	/**
	 * Controller every widget reads from and writes to; all listeners built by the refresh methods
	 * close over this one instance.
	 */
	private final CEcoSystem ecosystem;

	/**
	 * Block containers are created once in the constructor and only have their children replaced
	 * afterwards, so references to them stay valid for the panel's lifetime.
	 */
	private final JPanel ecoPanel;
	private final JPanel tablePanel;
	private final JPanel speciesPanel;
	private final JPanel fishingPanel;
	private final JPanel distPanel;
	private final JPanel dcPanel;


	/**
	 * Constructor
	 *
	 * @param ecosystem the represented ecosystem
	 */
	public SyntheticPanel(CEcoSystem ecosystem) {
		super();
		this.ecosystem = ecosystem;

		// A left-aligned flow keeps tablePanel at its preferred size in the top-left corner
		// instead of stretching it to fill this panel.
		this.setLayout(new FlowLayout(FlowLayout.LEFT));

		// The table panel, includes five sub-panels indicating Ecosystem
		// Info, Species Info (for several species), External Force
		// Info (fishing: for several fishings; disturbance: for several
		// disturbances) and Prey/Predator Info

		this.tablePanel = new JPanel();
		// A vertical BoxLayout stacks the five blocks and the filler in the order they are added
		// below.
		tablePanel.setLayout(new BoxLayout(this.tablePanel, BoxLayout.Y_AXIS));

		/* Panel for ecosystem */
		this.ecoPanel = new JPanel();
		// Left alignment on every block makes BoxLayout line up their left edges even though their
		// widths differ.
		ecoPanel.setAlignmentX(LEFT_ALIGNMENT);
		ecoPanel.setLayout(new BoxLayout(this.ecoPanel, BoxLayout.Y_AXIS));
		ecoPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.BLACK, 2),
					Translator.translate("Ecosystem")));

		/* Panel for species */
		this.speciesPanel = new JPanel();
		speciesPanel.setAlignmentX(LEFT_ALIGNMENT);
		speciesPanel.setLayout(new BoxLayout(this.speciesPanel, BoxLayout.Y_AXIS));
		speciesPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.BLACK, 2),
					Translator.translate("Species")));

		/* Panel for fishing */
		this.fishingPanel = new JPanel();
		fishingPanel.setAlignmentX(LEFT_ALIGNMENT);
		fishingPanel.setLayout(new BoxLayout(this.fishingPanel, BoxLayout.Y_AXIS));
		fishingPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.BLACK, 2),
					Translator.translate("Pressures")));

		/* Panel for disturbance */
		this.distPanel = new JPanel();
		distPanel.setAlignmentX(LEFT_ALIGNMENT);
		distPanel.setLayout(new BoxLayout(this.distPanel, BoxLayout.Y_AXIS));
		distPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.BLACK, 2),
					Translator.translate("Disturbances")));

		/* Panel for Prey/Predator */
		this.dcPanel = new JPanel();
		dcPanel.setAlignmentX(LEFT_ALIGNMENT);
		// GridBagLayout is needed because refreshDCPanel places every cell by explicit gridx/gridy
		// coordinates.
		dcPanel.setLayout(new GridBagLayout());
		dcPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.BLACK, 2),
					"DC"));

		// Preferred and maximum size are pinned so BoxLayout gives the filler exactly
		// SPACER_HEIGHT pixels and no more.
		final JPanel spacer = new JPanel();
		spacer.setPreferredSize(new Dimension(0, SPACER_HEIGHT));
		spacer.setMaximumSize(spacer.getPreferredSize());

		// The order of these adds fixes the top-to-bottom order on screen.
		this.tablePanel.add(this.ecoPanel);
		this.tablePanel.add(this.speciesPanel);
		this.tablePanel.add(this.fishingPanel);
		this.tablePanel.add(this.distPanel);
		this.tablePanel.add(this.dcPanel);
		this.tablePanel.add(spacer);

		// All blocks stay empty until refresh or one of the refreshXxxPanel methods is called.
		this.add(tablePanel);
	}

	/**
	 * refresh the panel
	 */
	public void refresh() {
		// Each refresh ends in arrange, so the outer size is recomputed after every block and the
		// last call reflects all five.
		refreshEcoPanel();
		refreshSpeciesPanel();
		refreshFishingPanel();

		refreshDistPanel();

		refreshDCPanel();
	}

	/**
	 * arrange
	 * Layout
	 */
	private void arrange() {
		// Width becomes the widest block and height the sum of all block heights plus the filler;
		// blocks 296, 912, 912, 608 and 464 px wide with heights 120, 216, 64, 64 and 176 give 912
		// + 16 by 640 + 256. It relies on each refresh having set its block's preferred size
		// explicitly.
		int tablePanelHeight = 0;
		int tablePanelWidth = 0;
		tablePanelWidth = Math.max(tablePanelWidth, this.ecoPanel.getPreferredSize().width);
		tablePanelHeight += this.ecoPanel.getPreferredSize().height;

		tablePanelWidth = Math.max(tablePanelWidth, this.speciesPanel.getPreferredSize().width);
		tablePanelHeight += this.speciesPanel.getPreferredSize().height;

		tablePanelWidth = Math.max(tablePanelWidth, this.fishingPanel.getPreferredSize().width);
		tablePanelHeight += this.fishingPanel.getPreferredSize().height;

		tablePanelWidth = Math.max(tablePanelWidth, this.distPanel.getPreferredSize().width);
		tablePanelHeight += this.distPanel.getPreferredSize().height;

		tablePanelWidth = Math.max(tablePanelWidth, this.dcPanel.getPreferredSize().width);
		tablePanelHeight += this.dcPanel.getPreferredSize().height;

		tablePanelHeight += SPACER_HEIGHT;
		this.tablePanel.setPreferredSize(new Dimension(tablePanelWidth + GRID_LINE_UNITS, tablePanelHeight));
		this.tablePanel.setMinimumSize(this.tablePanel.getPreferredSize());

		// Copying the table size to this panel lets an enclosing container, such as a scroll pane,
		// see the full content size.
		this.setPreferredSize(this.tablePanel.getPreferredSize());
		this.setMinimumSize(this.tablePanel.getPreferredSize());

		// Validating the parent lets it re-read this panel's new preferred size; with no parent
		// yet the panel only validates itself.
		if (this.getParent() != null)
			this.getParent().validate();
		else
			this.validate();
		this.repaint();
	}

	/**
	 * Refresh the panel for ecosystem
	 */
	public void refreshEcoPanel() {
		// Old children go first, so repeated refreshes replace rows rather than appending to them.
		this.ecoPanel.removeAll();

		final JPanel propertiesPanel = new JPanel();
		propertiesPanel.setLayout(new GridBagLayout());
		propertiesPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		final GridBagConstraints c = new GridBagConstraints();
		// Each entry is an array of Properties; only its first element is shown in this block.
		final List<Property[]> properties = ecosystem.getPropertiesForSyntheticPanel();
		// fill NONE keeps each widget at its fixed preferred size inside its cell.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// One grid row per property: a name label in column 0, then the widget from
		// createComponent placed RELATIVE, that is right after the label.
		for (int i = 0; i < properties.size(); i++) {
			c.gridy = i;
			final Property[] property = properties.get(i);
			// The leading space keeps the text off the cell's left edge.
			final JLabel propertyName = new JLabel(" " + property[0].getDisplayName());
			propertyName.setPreferredSize(new Dimension(ECOSYSTEM_DISPLAY_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			propertyName.setMinimumSize(propertyName.getPreferredSize());
			c.gridx = 0; c.gridwidth = ECOSYSTEM_DISPLAY_UNITS;
			propertiesPanel.add(propertyName, c);

			final JComponent propertyValue = createComponent(ecosystem, property[0]);
			propertyValue.setPreferredSize(new Dimension(ECOSYSTEM_VALUE_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			propertyValue.setMinimumSize(propertyValue.getPreferredSize());
			c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = ECOSYSTEM_DISPLAY_UNITS;
			propertiesPanel.add(propertyValue, c);
		}

		// For n properties the inner panel is 16 * 18 + 8 = 296 px wide and 24n + 8 px tall, so
		// three properties give 80 px.
		propertiesPanel.setPreferredSize(new Dimension((ECOSYSTEM_DISPLAY_UNITS + ECOSYSTEM_VALUE_UNITS) * GRID_WIDTH_UNIT + PADDING, 1 * GRID_HEIGHT_UNIT * properties.size() + PADDING));
		propertiesPanel.setMaximumSize(propertiesPanel.getPreferredSize());
		this.ecoPanel.add(propertiesPanel);

		// The outer height allows a row plus padding per property, then padding and the title
		// border: three properties give (24 + 8) * 3 + 8 + 16 = 120 px.
		this.ecoPanel.setPreferredSize(new Dimension((ECOSYSTEM_DISPLAY_UNITS + ECOSYSTEM_VALUE_UNITS) * GRID_WIDTH_UNIT + PADDING, (GRID_HEIGHT_UNIT + PADDING) * properties.size() + PADDING + BORDER_HEIGHT));

		// arrange must run after the block size changes so the outer panel picks it up.
		arrange();
	}

	/**
	 * Refresh the panel for species
	 */
	public void refreshSpeciesPanel() {
		this.speciesPanel.removeAll();

		int speciesPanelWidth = 0;
		// The height total starts at one border height for this block's own title.
		int speciesPanelHeight = BORDER_HEIGHT;
		for (final Species s : ecosystem.getSpecies()) {
			// The casts here and below rely on the controller's species also being CSpecies,
			// CCommon and CSpeciesBase instances.
			final List<Property[]> properties = ((CSpecies) s).getPropertiesForSyntheticPanel();

			final JPanel oneSpeciesPanel = new JPanel();

			// One row of three equal columns: basic info, properties and states.
			oneSpeciesPanel.setLayout(new GridLayout(1, 3, PADDING, PADDING));
			// Every species shares the ecosystem's species colour; the title is the species id.
			oneSpeciesPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(ecosystem.getSpeciesBackground(), 2),
					s.getId()));

			/* basic info panel */
			final JPanel basicInfoPanel = createBasicInfoPanel((CCommon) s, properties);
			oneSpeciesPanel.add(basicInfoPanel);

			/* property panel */
			final JPanel propertyPanel = createPropertyPanel((CCommon) s, properties);
			oneSpeciesPanel.add(propertyPanel);

			/* state panel */
			final JPanel statePanel = createStatePanel((CSpeciesBase) s, properties);
			oneSpeciesPanel.add(statePanel);

			// Sum of the three column widths plus one padding each: 296 + 296 + 296 + 24 = 912 px
			// for standard 16-unit columns.
			final int oneSpeciesPanelWidth = basicInfoPanel.getPreferredSize().width + PADDING
												+ propertyPanel.getPreferredSize().width + PADDING
												+ statePanel.getPreferredSize().width + PADDING;
			// Tallest column plus two border heights: with a 120 px state column beside a 96 px
			// basic-info column this is 120 + 32 = 152 px.
			final int oneSpeciesPanelHeight = Math.max(basicInfoPanel.getPreferredSize().height,
								Math.max(propertyPanel.getPreferredSize().height, statePanel.getPreferredSize().height))
						+ BORDER_HEIGHT + BORDER_HEIGHT;
			oneSpeciesPanel.setPreferredSize(new Dimension(oneSpeciesPanelWidth, oneSpeciesPanelHeight));
			oneSpeciesPanel.setMaximumSize(oneSpeciesPanel.getPreferredSize());

			// The block must fit its widest species plus BORDER_HEIGHT pixels for its own border.
			speciesPanelWidth = Math.max(speciesPanelWidth, oneSpeciesPanelWidth + BORDER_HEIGHT);
			speciesPanelHeight += oneSpeciesPanelHeight;

			this.speciesPanel.add(oneSpeciesPanel);
		}

		// The add row always follows the list, including when there are no species.
		final JPanel addButtonPanel = new JPanel();
		addButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JButton addButton = new JButton(Translator.translate("Add"));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// After creating a species with arguments 0 and 0, both this block and the DC grid
				// are rebuilt so the grid gains a row and a column for it.
				ecosystem.createSpecies(0, 0);
				refreshSpeciesPanel();
				refreshDCPanel();
			}
		});
		addButtonPanel.add(addButton);
		// The width is at least one basic-info label, so the button has room when the list is
		// empty.
		addButtonPanel.setPreferredSize(new Dimension(Math.max(speciesPanelWidth, BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT), 2 * GRID_HEIGHT_UNIT));
		addButtonPanel.setMaximumSize(addButtonPanel.getPreferredSize());

		// With no species the block ends up 6 * 18 + 8 = 116 px wide and 16 + 48 = 64 px tall.
		speciesPanelWidth = Math.max(speciesPanelWidth, BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT + PADDING);
		speciesPanelHeight += 2 * GRID_HEIGHT_UNIT;

		this.speciesPanel.add(addButtonPanel);

		this.speciesPanel.setPreferredSize(new Dimension(speciesPanelWidth, speciesPanelHeight));
		this.speciesPanel.setMaximumSize(this.speciesPanel.getPreferredSize());

		arrange();
	}

	/**
	 * Refresh the panel for pressures
	 */
	public void refreshFishingPanel() {
		// Built like the species block, but only external forces that are Pressure instances get a
		// row, each outlined in the pressure colour.
		this.fishingPanel.removeAll();

		int fishingPanelWidth = 0;
		int fishingPanelHeight = BORDER_HEIGHT;
		for (final ExternalForce ef : ecosystem.getExternalForce()) {
			if (ef instanceof Pressure) {
				// The cast relies on Pressure objects from getExternalForce also being CPressure
				// controllers; the state column further needs them to be CSpeciesBase.
				final List<Property[]> properties = ((CPressure) ef).getPropertiesForSyntheticPanel();
				final JPanel oneFishingPanel = new JPanel();

				oneFishingPanel.setLayout(new GridLayout(1, 3, PADDING, PADDING));
				oneFishingPanel.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createLineBorder(ecosystem.getPressureBackground(), 2),
						ef.getId()));

				/* basic info panel */
				final JPanel basicInfoPanel = createBasicInfoPanel((CCommon) ef, properties);
				oneFishingPanel.add(basicInfoPanel);

				/* property panel */
				final JPanel propertyPanel = createPropertyPanel((CCommon) ef, properties);
				oneFishingPanel.add(propertyPanel);

				/* state panel */
				final JPanel statePanel = createStatePanel((CSpeciesBase) ef, properties);
				oneFishingPanel.add(statePanel);

				final int oneFishingPanelWidth = basicInfoPanel.getPreferredSize().width + PADDING
											+ propertyPanel.getPreferredSize().width + PADDING
											+ statePanel.getPreferredSize().width + PADDING;
				final int oneFishingPanelHeight = Math.max(basicInfoPanel.getPreferredSize().height,
									Math.max(propertyPanel.getPreferredSize().height, statePanel.getPreferredSize().height))
							+ BORDER_HEIGHT + BORDER_HEIGHT;
				oneFishingPanel.setPreferredSize(new Dimension(oneFishingPanelWidth, oneFishingPanelHeight));
				oneFishingPanel.setMaximumSize(oneFishingPanel.getPreferredSize());

				fishingPanelWidth = Math.max(fishingPanelWidth, oneFishingPanelWidth + BORDER_HEIGHT);
				fishingPanelHeight += oneFishingPanelHeight;

				this.fishingPanel.add(oneFishingPanel);
			}
		}

		final JPanel addButtonPanel = new JPanel();
		addButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JButton addButton = new JButton(Translator.translate("Add"));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new pressure also triggers a DC rebuild, as species creation does.
				ecosystem.createPressure(0, 0);
				refreshFishingPanel();
				refreshDCPanel();
			}
		});
		addButtonPanel.add(addButton);
		addButtonPanel.setPreferredSize(new Dimension(Math.max(fishingPanelWidth, BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT), 2 * GRID_HEIGHT_UNIT));
		addButtonPanel.setMaximumSize(addButtonPanel.getPreferredSize());

		fishingPanelWidth = Math.max(fishingPanelWidth, BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT + PADDING);
		fishingPanelHeight += 2 * GRID_HEIGHT_UNIT;

		this.fishingPanel.add(addButtonPanel);

		this.fishingPanel.setPreferredSize(new Dimension(fishingPanelWidth, fishingPanelHeight));
		this.fishingPanel.setMaximumSize(this.fishingPanel.getPreferredSize());

		arrange();
	}

	/**
	 * Refresh the panel for disturbances
	 */
	public void refreshDistPanel() {
		// Built like the pressure block for Disturbance instances, but each row has only the
		// basic-info and property columns, with no state column.
		this.distPanel.removeAll();

		int distPanelWidth = 0;
		int distPanelHeight = BORDER_HEIGHT;
		for (final ExternalForce ef : ecosystem.getExternalForce()) {
			if (ef instanceof Disturbance) {
				final List<Property[]> properties = ((CDisturbance) ef).getPropertiesForSyntheticPanel();
				final JPanel oneDistPanel = new JPanel();

				// With a nonzero row count GridLayout derives the column count from the children,
				// so the two panels added below share the row as two equal columns.
				oneDistPanel.setLayout(new GridLayout(1, 3, PADDING, PADDING));
				oneDistPanel.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createLineBorder(ecosystem.getDisturbanceBackground(), 2),
						ef.getId()));

				/* basic info panel */
				final JPanel basicInfoPanel = createBasicInfoPanel((CCommon) ef, properties);
				oneDistPanel.add(basicInfoPanel);

				/* property panel */
				final JPanel propertyPanel = createPropertyPanel((CCommon) ef, properties);
				oneDistPanel.add(propertyPanel);

				// Two columns plus padding: 296 + 8 + 296 + 8 = 608 px.
				final int oneDistPanelWidth = basicInfoPanel.getPreferredSize().width + PADDING
											+ propertyPanel.getPreferredSize().width + PADDING;
				// The taller of the two columns plus two border heights.
				final int oneDistPanelHeight = Math.max(basicInfoPanel.getPreferredSize().height, propertyPanel.getPreferredSize().height) + BORDER_HEIGHT + BORDER_HEIGHT;
				oneDistPanel.setPreferredSize(new Dimension(oneDistPanelWidth, oneDistPanelHeight));
				oneDistPanel.setMaximumSize(oneDistPanel.getPreferredSize());

				distPanelWidth = Math.max(distPanelWidth, oneDistPanelWidth + BORDER_HEIGHT);
				distPanelHeight += oneDistPanelHeight;

				this.distPanel.add(oneDistPanel);
			}
		}

		final JPanel addButtonPanel = new JPanel();
		addButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JButton addButton = new JButton(Translator.translate("Add"));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ecosystem.createDisturbance(0, 0);
				refreshDistPanel();
				refreshDCPanel();
			}
		});
		addButtonPanel.add(addButton);
		addButtonPanel.setPreferredSize(new Dimension(Math.max(distPanelWidth, BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT), 2 * GRID_HEIGHT_UNIT));
		addButtonPanel.setMaximumSize(addButtonPanel.getPreferredSize());

		distPanelWidth = Math.max(distPanelWidth, BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT + PADDING);
		distPanelHeight += 2 * GRID_HEIGHT_UNIT;

		this.distPanel.add(addButtonPanel);

		this.distPanel.setPreferredSize(new Dimension(distPanelWidth, distPanelHeight));
		this.distPanel.setMaximumSize(this.distPanel.getPreferredSize());

		arrange();
	}

	/**
	 * Refresh the panel for prey/predator
	 */
	public void refreshDCPanel() {
		// Every cell and listener of the grid is rebuilt from the current model on each call.
		dcPanel.removeAll();

		/*
		 * Grid of diet composition rates: preys in rows, predators in columns
		 */
		final Species[] species = ecosystem.getSpecies().toArray(new Species[0]);
		// With no species only the size is set below, giving (6 * 18 + 8) * 1 = 116 px by (24 + 8)
		// * 2 + 16 = 80 px.
		if (species.length > 0) {

		// Spinners indexed [prey][predator], kept so that each listener can reach the mirrored
		// cell [j][i].
		final EcoSystemSpinner<?>[][] dcSpinners = new EcoSystemSpinner[species.length][species.length];
		final GridBagConstraints c = new GridBagConstraints();
		// Every cell is 6 units by one row, 108 by 24 px.
		final Dimension gridSize = new Dimension(6 * GRID_WIDTH_UNIT, GRID_HEIGHT_UNIT);

		// The top-left corner cell labels the two axes.
		c.gridy = 0; c.gridx = 0;
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLoweredBevelBorder());
		panel.setPreferredSize(gridSize);
		panel.setMinimumSize(gridSize);
		panel.setMaximumSize(gridSize);
		JLabel label = new JLabel(Translator.translate("Prey\\Pred"), SwingConstants.CENTER);
		panel.add(label, BorderLayout.CENTER);
		dcPanel.add(panel, c);

		// Header row: predator names across columns 1 to n.
		for (int j = 0; j < species.length; j++) {
			c.gridx = 1 + j;
			panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			panel.setPreferredSize(gridSize);
			panel.setMinimumSize(gridSize);
			panel.setMaximumSize(gridSize);
			label = new JLabel(species[j].getName(), SwingConstants.CENTER);
			panel.add(label, BorderLayout.CENTER);
			dcPanel.add(panel, c);
		}
		// Each row starts with the prey name in column 0, followed by one cell per predator.
		for (int i = 0; i < species.length; i++) {
			c.gridy = 1 + i; c.gridx = 0;
			panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			panel.setPreferredSize(gridSize);
			panel.setMinimumSize(gridSize);
			panel.setMaximumSize(gridSize);
			label = new JLabel(species[i].getName(), SwingConstants.CENTER);
			panel.add(label, BorderLayout.CENTER);
			dcPanel.add(panel, c);
			for (int j = 0; j < species.length; j++) {
				c.gridx = 1 + j;
				// Off-diagonal cells show the rate of species[i] as prey of species[j], scaled to
				// a percent in [0, 100]: a stored 0.25 shows as 25.
				if (i != j) {
					panel = new JPanel(new BorderLayout());
					panel.setBorder(BorderFactory.createLoweredBevelBorder());
					panel.setPreferredSize(gridSize);
					panel.setMinimumSize(gridSize);
					panel.setMaximumSize(gridSize);
					final EcoSystemSpinner<Double> spinner = new EcoSystemSpinner<Double>(
							ecosystem.getRate(species[i],  species[j]) * 100,
							0d, 100d, true);
					dcSpinners[i][j] = spinner;

					panel.add(spinner, BorderLayout.CENTER);
					dcPanel.add(panel, c);
				} else {
					// Diagonal cells get a crossed-out placeholder and no spinner, so a species is
					// never offered as its own prey.
					panel = new CrossPanel();
					panel.setBorder(BorderFactory.createLoweredBevelBorder());
					panel.setPreferredSize(gridSize);
					panel.setMinimumSize(gridSize);
					panel.setMaximumSize(gridSize);
					dcPanel.add(panel, c);
				}
			}
		}

		// Row below the matrix: for each predator column, the total percentage of all species it
		// eats.
		final JLabel[] sumPanel = new JLabel[species.length];
		c.gridy = 1 + species.length; c.gridx = 0;
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLoweredBevelBorder());
		panel.setPreferredSize(gridSize);
		panel.setMinimumSize(gridSize);
		panel.setMaximumSize(gridSize);
		label = new JLabel("\u03A3DC", SwingConstants.CENTER);
		panel.add(label, BorderLayout.CENTER);
		dcPanel.add(panel, c);
		for (int i = 0; i < species.length; i++) {
			c.gridx = i + 1;
			panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			panel.setPreferredSize(gridSize);
			panel.setMinimumSize(gridSize);
			panel.setMaximumSize(gridSize);

			// The sum runs over the whole column i: prey rates 0.3 and 0.5 for one predator give
			// 80.0.
			double sumDC = 0;
			for (final Species s : ecosystem.getSpecies()) {
				sumDC += ecosystem.getRate(s, species[i]) * 100;
			}
			// Totals above 100 are wrapped in HTML so the label renders in red.
			if (i > species.length || sumDC <= 100) {
				// rint(x * 10000) / 10000 keeps four decimals, so 33.333333 shows as 33.3333%.
				sumPanel[i] = new JLabel(Double.toString(Math.rint(sumDC * 10000) / 10000) + "%", SwingConstants.CENTER);
			} else {
				sumPanel[i] = new JLabel("<html><font color=red>" + Double.toString(Math.rint(sumDC * 10000) / 10000) + "%</font></html>", SwingConstants.CENTER);
			}

			panel.add(sumPanel[i], BorderLayout.CENTER);
			dcPanel.add(panel, c);
		}
		// Last row shows what is left of 100% per predator column: 80% used leaves 20.0%, while an
		// overfull column shows a negative value in red.
		final JLabel[] extPanel = new JLabel[species.length];
		c.gridy = 2 + species.length; c.gridx = 0;
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLoweredBevelBorder());
		panel.setPreferredSize(gridSize);
		panel.setMinimumSize(gridSize);
		panel.setMaximumSize(gridSize);
		label = new JLabel("Ext.", SwingConstants.CENTER);
		panel.add(label, BorderLayout.CENTER);
		dcPanel.add(panel, c);
		for (int i = 0; i < species.length; i++) {
			c.gridx = i + 1;
			panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			panel.setPreferredSize(gridSize);
			panel.setMinimumSize(gridSize);
			panel.setMaximumSize(gridSize);

			double sumDC = 0;
			for (final Species s : ecosystem.getSpecies()) {
				sumDC += ecosystem.getRate(s, species[i]) * 100;
			}

			if (i > species.length || sumDC <= 100) {
				extPanel[i] = new JLabel(Double.toString(Math.rint((100 - sumDC) * 10000) / 10000) + "%", SwingConstants.CENTER);
			} else {
				extPanel[i] = new JLabel("<html><font color=red>" + Double.toString(Math.rint((100 - sumDC) * 10000) / 10000) + "%</font></html>", SwingConstants.CENTER);
			}

			panel.add(extPanel[i], BorderLayout.CENTER);
			dcPanel.add(panel, c);
		}

		// Listeners are attached only after the whole grid exists, because each one needs the sum
		// and Ext. labels of its column and the spinner in the mirrored cell.
		for (int i = 0; i < species.length; i++) {
			final Species sp = species[i];
			for (int j = 0; j < species.length; j++) {
				final EcoSystemSpinner<?> spinner = dcSpinners[i][j];
				// index is the predator column whose labels this spinner updates.
				final int index = j;
				if (j >= species.length) {
					final Species sb = species[j];

					spinner.addChangeListener(new ChangeListener() {
						@Override
						public void stateChanged(ChangeEvent e) {
							if (spinner.getValue().equals(new Double(0))) {
								ecosystem.removePreyPredByPreyPredator(sp, sb);
							} else {
								CPreyPredator pp = (CPreyPredator) ecosystem.getPreyPredatorByPreyPredator(sp, sb);
								if (pp == null)
									pp = ecosystem.createPreyPred((CSpecies) sp, (CSpeciesBase) sb);

								ecosystem.setElementProperty(pp, "DC", spinner.getValue());
							}

							double sumDC = 0;
							for (final Species s : ecosystem.getSpecies()) {
								sumDC += ecosystem.getRate(s, species[index]) * 100;
							}
							sumPanel[index].setText(Double.toString(Math.rint(sumDC * 10000) / 10000) + "%");
							extPanel[index].setText(Double.toString(Math.rint((100 - sumDC) * 10000) / 10000) + "%");
						}
					});
				} else if (j == i) {
					// Diagonal cells have no spinner to wire.
					continue;
				} else {
					final Species sb = species[j];
					// opposite holds the reverse relation, this predator as prey of this prey.
					final EcoSystemSpinner<?> opposite = dcSpinners[j][i];
					spinner.addChangeListener(new ChangeListener() {
						@Override
						public void stateChanged(ChangeEvent e) {
							// A zero value deletes the link instead of storing a zero rate and
							// frees the reverse cell; Double.equals matches only a Double exactly
							// equal to 0.0.
							if (spinner.getValue().equals(new Double(0))) {
								ecosystem.removePreyPredByPreyPredator(sp, sb);
								// Removal marks the model as changed here, while the nonzero
								// branch writes only through setElementProperty.
								ecosystem.setModifiedSinceSaved();
								ecosystem.setModifiedSinceGenerated();
								opposite.setEnabled(true);
							} else {
								// A nonzero value reuses the existing link or creates one, then
								// stores the spinner value under the "DC" property key.
								CPreyPredator pp = (CPreyPredator) ecosystem.getPreyPredatorByPreyPredator(sp, sb);
								if (pp == null)
									pp = ecosystem.createPreyPred((CSpecies) sp, (CSpeciesBase) sb);

								ecosystem.setElementProperty(pp, "DC", spinner.getValue());
								// While this direction has a nonzero rate the reverse cell is
								// disabled, so the grid never lets two species be entered as each
								// other's prey and predator at once.
								opposite.setEnabled(false);
							}

							// The column total is recomputed from the model after the write, so
							// the labels show what the controller holds rather than the spinner
							// text.
							double sumDC = 0;
							for (final Species s : ecosystem.getSpecies()) {
								sumDC += ecosystem.getRate(s, species[index]) * 100;
							}
							if (sumDC <= 100) {
								sumPanel[index].setText(Double.toString(Math.rint(sumDC * 10000) / 10000) + "%");
								extPanel[index].setText(Double.toString(Math.rint((100 - sumDC) * 10000) / 10000) + "%");
							} else {
								sumPanel[index].setText("<html><font color=red>" + Double.toString(Math.rint(sumDC * 10000) / 10000) + "%</font></html>");
								extPanel[index].setText("<html><font color=red>" + Double.toString(Math.rint((100 - sumDC) * 10000) / 10000) + "%</font></html>");
							}
						}
					});
					// Applies the same exclusion to the starting values: a nonzero initial rate
					// disables the mirrored cell at once.
					if (!spinner.getValue().equals(new Double(0))) {
						opposite.setEnabled(false);
					}
				}
			}
		}
		}

		// Size covers n + 1 cell columns and n + 2 cell rows with padding plus the title border:
		// three species give (108 + 8) * 4 = 464 px by (24 + 8) * 5 + 16 = 176 px.
		dcPanel.setPreferredSize(new Dimension((6 * GRID_WIDTH_UNIT + PADDING) * (species.length + 1), (GRID_HEIGHT_UNIT + PADDING) * (species.length + 2) + BORDER_HEIGHT));
		dcPanel.setMaximumSize(dcPanel.getPreferredSize());

		arrange();
	}

	/**
	 * Create a JPanel showing basic information.
	 *
	 * @param s
	 * @param properties
	 * @return JPanel for basic information
	 */
	private JPanel createBasicInfoPanel(final CCommon s, final List<Property[]> properties) {
		final JPanel basicInfoPanel = new JPanel();
		basicInfoPanel.setLayout(new GridBagLayout());

		// Row 0 shows properties[0] (the name) and rows 1-2 show properties[1] (the icon), so
		// callers must supply at least two rows in that order; createPropertyPanel skips those
		// two.
		final GridBagConstraints c = new GridBagConstraints();

		/* N, name of the element */
		final JLabel nameLabel = new JLabel(" " + properties.get(0)[0].getDisplayName());
		nameLabel.setPreferredSize(new Dimension(BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
		nameLabel.setMinimumSize(nameLabel.getPreferredSize());

		// Label at column 0 spanning 6 columns; the value follows at RELATIVE spanning 10.
		c.gridx = 0; c.gridwidth = BASIC_INFO_DISPLAY_UNITS;
		basicInfoPanel.add(nameLabel, c);

		final JComponent nameText = createComponent(s, properties.get(0)[0]);
		nameText.setPreferredSize(new Dimension(BASIC_INFO_VALUE_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
		nameText.setMinimumSize(nameText.getPreferredSize());
		c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = BASIC_INFO_VALUE_UNITS;
		basicInfoPanel.add(nameText, c);

		/* Icon */
		c.gridy = 1; c.gridheight = 2;
		final JLabel iconLabel = new JLabel(" " + properties.get(1)[0].getDisplayName());
		// The icon row is two grid units tall (48 px) so the image has room.
		iconLabel.setPreferredSize(new Dimension(BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT, 2 * GRID_HEIGHT_UNIT));
		iconLabel.setMinimumSize(iconLabel.getPreferredSize());
		c.gridx = 0; c.gridwidth = BASIC_INFO_DISPLAY_UNITS;
		basicInfoPanel.add(iconLabel, c);

		final JComponent iconImage = createComponent(s, properties.get(1)[0]);
		iconImage.setPreferredSize(new Dimension(BASIC_INFO_VALUE_UNITS * GRID_WIDTH_UNIT, 2 * GRID_HEIGHT_UNIT));
		iconImage.setMinimumSize(iconImage.getPreferredSize());
		c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = BASIC_INFO_VALUE_UNITS;
		basicInfoPanel.add(iconImage, c);

		// The remove button sits on row 3, below the two-row icon.
		c.gridy = 3; c.gridheight = 1;
		final JButton removeButton = new JButton(Translator.translate("Remove"));
		removeButton.setPreferredSize(new Dimension(BASIC_INFO_DISPLAY_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
		removeButton.setMinimumSize(removeButton.getPreferredSize());
		c.gridx = 0; c.gridwidth = BASIC_INFO_DISPLAY_UNITS;
		basicInfoPanel.add(removeButton, c);
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removal dispatches on controller type: species go through removeSpecies,
				// pressures and disturbances through removeExternalForce, and only the matching
				// block is rebuilt; the DC grid is rebuilt in every case.
				if (s instanceof CSpecies) {
					ecosystem.removeSpecies((CSpecies) s);
					refreshSpeciesPanel();
				} else if (s instanceof CPressure) {
					ecosystem.removeExternalForce((CPressure) s);
					refreshFishingPanel();
				} else if (s instanceof CDisturbance) {
					ecosystem.removeExternalForce((CDisturbance) s);
					refreshDistPanel();
				}
				ecosystem.setModifiedSinceSaved();
				ecosystem.setModifiedSinceGenerated();
				refreshDCPanel();
			}
		});

		/* Expand grids for aesthetic */
		final JPanel spacer = new JPanel();
		// A weighted filler in row 4 takes up extra space so the fixed-size rows above stay packed
		// at the top-left instead of being centred.
		c.gridx = 0; c.gridy = 4;
		c.gridwidth = GRID_LINE_UNITS; c.gridheight = 1;
		c.weightx = 1; c.weighty = 1;
		basicInfoPanel.add(spacer, c);

		// Four rows tall, 4 * 24 = 96 px, and 296 px wide.
		basicInfoPanel.setPreferredSize(new Dimension((BASIC_INFO_DISPLAY_UNITS + BASIC_INFO_VALUE_UNITS) * GRID_WIDTH_UNIT + PADDING, 4 * GRID_HEIGHT_UNIT));
		basicInfoPanel.setMinimumSize(basicInfoPanel.getPreferredSize());

		return basicInfoPanel;
	}

	/**
	 * Create a JPanel showing property information
	 *
	 * @param s
	 * @param properties
	 * @return JPanel for property information
	 */
	private JPanel createPropertyPanel(final CCommon s, final List<Property[]> properties) {
		final JPanel propertiesPanel = new JPanel();
		propertiesPanel.setLayout(new GridBagLayout());
		propertiesPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		final GridBagConstraints c = new GridBagConstraints();
		// Rows from index 2 onwards, one grid row each; an array of one Property fills the line
		// with label and value, an array of two splits it into primary and secondary pairs, and
		// arrays of any other length add nothing.
		for (int i = 2; i < properties.size(); i++) {
			c.gridy = i - 2;
			final Property[] propertyArray = properties.get(i);
			if (propertyArray.length == 1) {
				final JLabel propertyLabel = new JLabel(" " + propertyArray[0].getDisplayName());
				propertyLabel.setPreferredSize(new Dimension(PROPERTY_SINGLE_DISPLAY_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
				propertyLabel.setMinimumSize(propertyLabel.getPreferredSize());
				c.gridx = 0; c.gridwidth = PROPERTY_SINGLE_DISPLAY_UNITS;
				propertiesPanel.add(propertyLabel, c);

				final JComponent propertyValue = createComponent(s, propertyArray[0]);
				propertyValue.setPreferredSize(new Dimension(PROPERTY_SINGLE_VALUE_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
				propertyValue.setMinimumSize(propertyValue.getPreferredSize());
				c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = PROPERTY_SINGLE_VALUE_UNITS;
				propertiesPanel.add(propertyValue, c);
			} else if (propertyArray.length == 2) {
				final JLabel primaryPropertyLabel = new JLabel(" " + propertyArray[0].getDisplayName());
				primaryPropertyLabel.setPreferredSize(new Dimension(PROPERTY_PRIMARY_DISPLAY_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
				primaryPropertyLabel.setMinimumSize(primaryPropertyLabel.getPreferredSize());
				c.gridx = 0; c.gridwidth = PROPERTY_PRIMARY_DISPLAY_UNITS;
				propertiesPanel.add(primaryPropertyLabel, c);

				final JComponent primaryPropertyValue = createComponent(s, propertyArray[0]);
				primaryPropertyValue.setPreferredSize(new Dimension(PROPERTY_PRIMARY_VALUE_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
				primaryPropertyValue.setMinimumSize(primaryPropertyValue.getPreferredSize());
				c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = PROPERTY_PRIMARY_DISPLAY_UNITS;
				propertiesPanel.add(primaryPropertyValue, c);

				// The secondary label is centred in a single 18 px unit, so only a very short name
				// fits.
				final JLabel secondaryPropertyLabel = new JLabel(propertyArray[1].getDisplayName(), SwingConstants.CENTER);
				secondaryPropertyLabel.setPreferredSize(new Dimension(PROPERTY_SECONDARY_DISPLAY_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
				secondaryPropertyLabel.setMinimumSize(secondaryPropertyLabel.getPreferredSize());
				c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = PROPERTY_SECONDARY_DISPLAY_UNITS;
				propertiesPanel.add(secondaryPropertyLabel, c);

				final JComponent secondaryPropertyValue = createComponent(s, propertyArray[1]);
				secondaryPropertyValue.setPreferredSize(new Dimension(PROPERTY_SECONDARY_VALUE_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
				secondaryPropertyValue.setMinimumSize(secondaryPropertyValue.getPreferredSize());
				c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = PROPERTY_SECONDARY_VALUE_UNITS;
				propertiesPanel.add(secondaryPropertyValue, c);
			}
		}

		/* Expand grids for aesthetic */
		final JPanel spacer = new JPanel();
		// gridy++ puts the filler below the last row; with no rows gridy still holds RELATIVE
		// (-1), so the increment places it in row 0.
		c.gridx = 0; c.gridy++;
		c.gridwidth = GRID_LINE_UNITS;
		c.weightx = 1; c.weighty = 1;
		propertiesPanel.add(spacer, c);

		// One 24 px row per entry after the first two, so five entries give (5 - 2) * 24 = 72 px.
		propertiesPanel.setPreferredSize(new Dimension((BASIC_INFO_DISPLAY_UNITS + BASIC_INFO_VALUE_UNITS) * GRID_WIDTH_UNIT + PADDING, 1 * GRID_HEIGHT_UNIT * (properties.size() - 2)));
		propertiesPanel.setMinimumSize(propertiesPanel.getPreferredSize());

		return propertiesPanel;
	}

	/**
	 * Create a JPanel showing, for each state, a text box with its name,
	 * the Q value of the state and a button to remove it, followed by a
	 * row to add a new state.
	 *
	 * @param s
	 * @param properties
	 * @return JPanel for state information
	 */
	JPanel createStatePanel(final CSpeciesBase s, final List<Property[]> properties) {
		final JPanel statePanel = new JPanel();
		statePanel.setLayout(new GridBagLayout());
		statePanel.setBorder(BorderFactory.createLoweredBevelBorder());

		// A null state list is treated as having no states.
		final List<CSpeciesState> states = s.getDisplayStates();
		final int stateSize = states == null ? 0 : states.size();
		final GridBagConstraints c = new GridBagConstraints();
		// fill BOTH stretches each widget to its whole cell.
		c.fill = GridBagConstraints.BOTH;
		// One row per existing state: editable name, quantity spinner and remove button.
		for (int stateIndex = 0; stateIndex < stateSize; stateIndex++) {
			c.gridy = stateIndex;
			final CSpeciesState state = states.get(stateIndex);

			final JTextField stateName = new JTextField(state.getStateName());
			stateName.setPreferredSize(new Dimension(STATE_NAME_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			stateName.setMinimumSize(stateName.getPreferredSize());
			// Every insert, removal or attribute change writes the whole current text back under
			// the state's quantity and marks the ecosystem modified; the panel is not rebuilt, so
			// focus stays in the field.
			stateName.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					s.setStateName(stateName.getText(), state.getStateQ());
					ecosystem.setModifiedSinceSaved();
					ecosystem.setModifiedSinceGenerated();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					s.setStateName(stateName.getText(), state.getStateQ());
					ecosystem.setModifiedSinceSaved();
					ecosystem.setModifiedSinceGenerated();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					s.setStateName(stateName.getText(), state.getStateQ());
					ecosystem.setModifiedSinceSaved();
					ecosystem.setModifiedSinceGenerated();
				}
			});
			c.gridx = 0; c.gridwidth = STATE_NAME_UNITS;
			statePanel.add(stateName, c);

			// Quantities may range from 0 up to Double.MAX_VALUE.
			final EcoSystemSpinner<Double> spinner = new EcoSystemSpinner<Double>(state.getStateQ(), 0d, Double.MAX_VALUE, false);
			spinner.setPreferredSize(new Dimension(STATE_Q_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			spinner.setMinimumSize(spinner.getPreferredSize());

			// The state whose quantity is 1 is locked: its spinner and remove button are disabled
			// and get no listeners, while any other state can be re-valued or removed.
			if (state.getStateQ() != 1) {
				spinner.addChangeListener(new ChangeListener() {

					@Override
					public void stateChanged(ChangeEvent e) {
						// The check ignores events that leave the value unchanged; a real change
						// calls setStateQ with the old and new quantities, then rebuilds the
						// owner's block.
						if (spinner.getValue().doubleValue() != state.getStateQ()) {
							s.setStateQ(state.getStateQ(), spinner.getValue());
							ecosystem.setModifiedSinceSaved();
							ecosystem.setModifiedSinceGenerated();
							// Species rebuild the species block; any CExternalForce rebuilds the
							// pressure block, the only external-force block that builds state
							// rows.
							if (s instanceof CSpecies) {
								refreshSpeciesPanel();
							} else if (s instanceof CExternalForce) {
								refreshFishingPanel();
							}
						}
					}
				});
			} else {
				spinner.setEnabled(false);
			}
			c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = STATE_Q_UNITS;
			statePanel.add(spinner, c);

			final JButton deleteButton = new JButton("-");
			deleteButton.setPreferredSize(new Dimension(STATE_BUTTON_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			deleteButton.setMinimumSize(deleteButton.getPreferredSize());
			if (state.getStateQ() != 1) {
				deleteButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The state to drop is identified by its quantity.
						s.removeState(state.getStateQ());
						ecosystem.setModifiedSinceSaved();
						ecosystem.setModifiedSinceGenerated();
						if (s instanceof CSpecies) {
							refreshSpeciesPanel();
						} else if (s instanceof CExternalForce) {
							refreshFishingPanel();
						}
					}
				});
			} else {
				deleteButton.setEnabled(false);
			}
			c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = STATE_BUTTON_UNITS;
			statePanel.add(deleteButton, c);
		}

		// At most one add row follows the existing states, and only while there are fewer than
		// five: with 2 states it is row 2, with 5 or more there is none.
		for (int stateIndex = stateSize; stateIndex < Math.min(stateSize + 1, 5); stateIndex++) {
			c.gridy = stateIndex;
			final JTextField stateName = new JTextField();
			stateName.setPreferredSize(new Dimension(STATE_NAME_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			stateName.setMinimumSize(stateName.getPreferredSize());
			stateName.setEnabled(false);
			c.gridx = 0; c.gridwidth = STATE_NAME_UNITS;
			statePanel.add(stateName, c);

			// The offered quantity is one more than the last state's, so a last state of 3 offers
			// 4 and an empty list offers 1; the spinner is disabled, so this value is exactly what
			// addState receives.
			final EcoSystemSpinner<Double> spinner = new EcoSystemSpinner<Double>(stateIndex > 0 ? states.get(stateIndex - 1).getStateQ() + 1 : 1d, 0d, Double.MAX_VALUE, false);
			spinner.setPreferredSize(new Dimension(STATE_Q_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			spinner.setMinimumSize(spinner.getPreferredSize());
			spinner.setEnabled(false);
			c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = STATE_Q_UNITS;
			statePanel.add(spinner, c);

			final JButton addButton = new JButton("+");
			addButton.setPreferredSize(new Dimension(STATE_BUTTON_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			addButton.setMinimumSize(addButton.getPreferredSize());
			addButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// New states always get the name "NewState".
					s.addState("NewState", spinner.getValue());
					ecosystem.setModifiedSinceSaved();
					ecosystem.setModifiedSinceGenerated();
					if (s instanceof CSpecies) {
						refreshSpeciesPanel();
					} else if (s instanceof CExternalForce) {
						refreshFishingPanel();
					}
				}
			});
			c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = STATE_BUTTON_UNITS;
			statePanel.add(addButton, c);
		}

		// Remaining rows up to five get disabled placeholders, so the column always shows five
		// rows.
		for (int stateIndex = stateSize + 1; stateIndex < 5; stateIndex++) {
			c.gridy = stateIndex;
			final JTextField stateName = new JTextField();
			stateName.setEnabled(false);
			stateName.setPreferredSize(new Dimension(STATE_NAME_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			stateName.setMinimumSize(stateName.getPreferredSize());
			c.gridx = 0; c.gridwidth = STATE_NAME_UNITS;
			statePanel.add(stateName, c);

			final EcoSystemSpinner<Double> spinner = new EcoSystemSpinner<Double>(0d, 0d, Double.MAX_VALUE, false);
			spinner.setPreferredSize(new Dimension(STATE_Q_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			spinner.setMinimumSize(spinner.getPreferredSize());
			spinner.setEnabled(false);
			c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = STATE_Q_UNITS;
			statePanel.add(spinner, c);

			final JButton addButton = new JButton("+");
			addButton.setPreferredSize(new Dimension(STATE_BUTTON_UNITS * GRID_WIDTH_UNIT, 1 * GRID_HEIGHT_UNIT));
			addButton.setMinimumSize(addButton.getPreferredSize());
			addButton.setEnabled(false);
			c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = STATE_BUTTON_UNITS;
			statePanel.add(addButton, c);
		}

		/* Expand grids for aesthetic */

		final JPanel spacer = new JPanel();
		// gridy++ places the filler below the last row, as in createPropertyPanel.
		c.gridx = 0; c.gridy++;
		c.gridwidth = GRID_LINE_UNITS;
		c.weightx = 1; c.weighty = 1;
		statePanel.add(spacer, c);

		// The height is fixed at five rows, 5 * 24 = 120 px, regardless of how many states exist.
		statePanel.setPreferredSize(new Dimension((STATE_NAME_UNITS + STATE_Q_UNITS + STATE_BUTTON_UNITS) * GRID_WIDTH_UNIT + PADDING, 5 * GRID_HEIGHT_UNIT));
		statePanel.setMinimumSize(statePanel.getPreferredSize());

		return statePanel;
	}

	/**
	 * Create the component for key/value pair.
	 *
	 * @param element, Species/External force/Ecosystem
	 * @param property, the key/value pair
	 * @return JComponent
	 */
	JComponent createComponent(final CCommon element, final Property property) {
		// The widget is chosen by the property's data type; an unlisted type leaves component null
		// and that is what is returned.
		JComponent component = null;
		switch (property.getData().getDataType()) {
		case CONST_STRING: {
			// CONST_STRING becomes a read-only, right-aligned label.
			component = new JLabel((String) property.getData().getCurrentValue(), SwingConstants.RIGHT);
			break;
		}
		case STRING: {
			final String propertyName = property.getPropertyName();
			final JTextField text = new JTextField((String) property.getData().getCurrentValue());
			// Every edit writes the whole current text to the model, so the model follows each
			// keystroke.
			text.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent e) {
					ecosystem.setElementProperty(element, propertyName, text.getText());
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					ecosystem.setElementProperty(element, propertyName, text.getText());
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					ecosystem.setElementProperty(element, propertyName, text.getText());
				}
			});
			component = text;
			break;
		}
		case ICON_DISPLAY: {
			ImageIcon imageIcon = null;
			// The string carries raw image bytes; ISO-8859-1 maps each char 0-255 to the byte of
			// the same value, which gives back the bytes for ImageIO.
			final String icon = (String) property.getData().getCurrentValue();
			if (icon != null && icon.length() > 0) {
				// Any exception while decoding leaves imageIcon null, which falls through to a
				// default icon.
				try {
					imageIcon = new ImageIcon(ImageIO.read(new ByteArrayInputStream(icon.getBytes("ISO-8859-1"))));
				}
				catch (final Exception ex) {
				}
			}
			// The default icon depends on the element's controller type, with a generic one for
			// anything else such as the ecosystem itself.
			if (imageIcon == null) {
				if (element instanceof CSpecies) {
					imageIcon = new ImageIcon(CApplication.DEFAULT_FISH_ICON);
				} else if (element instanceof CPressure) {
					imageIcon = new ImageIcon(CApplication.DEFAULT_FISHING_ICON);
				} else if (element instanceof CDisturbance) {
					imageIcon = new ImageIcon(CApplication.DEFAULT_DISTURBANCE_ICON);
				} else {
					imageIcon = new ImageIcon(CApplication.DEFAULT_HAND_ICON);
				}
			}
			component = new JLabel(imageIcon, SwingConstants.CENTER);
			break;
		}
		// Browse stores the chosen file's absolute path and Default stores an empty string; both
		// rebuild every block because the icon display is a separate widget in the same block.
		case ICON_CHOOSER: {
			final String propertyName = property.getPropertyName();
			final JPanel iconChooser = new JPanel();
			iconChooser.setLayout(new GridLayout(1, 2));
			final JButton browseButton = new JButton(Translator.translate("Browse"));
			browseButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					final JFileChooser chooser = new JFileChooser();
					final int res = chooser.showOpenDialog(SyntheticPanel.this);
					if (res == JFileChooser.APPROVE_OPTION) {
						ecosystem.setElementProperty(element, propertyName, chooser.getSelectedFile().getAbsolutePath());
						SyntheticPanel.this.refresh();
					}
				}
			});
			iconChooser.add(browseButton);
			final JButton defaultButton = new JButton(Translator.translate("Default"));
			defaultButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					ecosystem.setElementProperty(element, propertyName, "");
					SyntheticPanel.this.refresh();
				}
			});
			iconChooser.add(defaultButton);
			component = iconChooser;
			break;
		}
		// Same as RANGED_DOUBLE except that the fourth EcoSystemSpinner argument is true, as for
		// the DC grid spinners.
		case PERCENTAGE: {
			final String propertyName = property.getPropertyName();
			final Double currentValue = (Double) property.getData().getCurrentValue();
			final Double minValue = (Double) property.getData().getRange().getMinValue();
			final Double maxValue = (Double) property.getData().getRange().getMaxValue();
			final EcoSystemSpinner<Double> spinner = new EcoSystemSpinner<Double>(currentValue, minValue, maxValue, true);
			spinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					ecosystem.setElementProperty(element, propertyName, spinner.getValue());
				}
			});
			component = spinner;
			break;
		}
		case RANGED_DOUBLE: {
			final String propertyName = property.getPropertyName();
			final Double currentValue = (Double) property.getData().getCurrentValue();
			final Double minValue = (Double) property.getData().getRange().getMinValue();
			final Double maxValue = (Double) property.getData().getRange().getMaxValue();
			// Spinner bounds come from the property's range; each change is written straight to
			// the model.
			final EcoSystemSpinner<Double> spinner = new EcoSystemSpinner<Double>(currentValue, minValue, maxValue, false);
			spinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					ecosystem.setElementProperty(element, propertyName, spinner.getValue());
				}
			});
			component = spinner;
			break;
		}
		case RANGED_INTEGER: {
			final String propertyName = property.getPropertyName();
			final Integer currentValue = (Integer) property.getData().getCurrentValue();
			final Integer minValue = (Integer) property.getData().getRange().getMinValue();
			final Integer maxValue = (Integer) property.getData().getRange().getMaxValue();
			// Integer twin of RANGED_DOUBLE, with bounds from the property's range.
			final EcoSystemSpinner<Integer> spinner = new EcoSystemSpinner<Integer>(currentValue, minValue, maxValue, false);
			spinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					ecosystem.setElementProperty(element, propertyName, spinner.getValue());
				}
			});
			component = spinner;
			break;
		}
		case ENUM: {
			final String propertyName = property.getPropertyName();
			// getDeclaringClass rather than getClass, so constants that have their own bodies
			// still resolve to the enum type itself.
			@SuppressWarnings("unchecked") Class<? extends Enum<?>> enumType = ((Enum<?>) property.getData().getCurrentValue()).getDeclaringClass();
			final Object[] values = enumType.getEnumConstants();
			// Maps each translated label back to its constant, so a selection stores the enum
			// constant and not the text; two constants whose translations match would share one
			// key.
			final Map<String, Object> actions = new ListMap<String, Object>(values.length);
			final String[] keys = new String[values.length];
			for (int k = 0; k < values.length; k++) {
				keys[k] = Translator.translate(values[k].toString());
				actions.put(keys[k], values[k]);
			}
			final JComboBox<String> box = new JComboBox<String>(keys);
			// The current value is translated the same way so it matches one of the combo entries.
			box.setSelectedItem(Translator.translate(property.getData().getCurrentValue().toString()));
			box.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					ecosystem.setElementProperty(element, propertyName, actions.get(box.getSelectedItem()));
				}
			});
			component = box;
			break;
		}
		default:
			break;
		}

		return component;
	}

	/**
	 * Diagonal cell of the DC grid: draws both diagonals in black across the full cell, forming an
	 * X.
	 */
	@SuppressWarnings("javadoc")
	private class CrossPanel extends JPanel {
		private static final long serialVersionUID = 60686911598031883L;

		@Override
		public void paint(Graphics g) {
			// Painting the panel first puts the border and background underneath, so the lines
			// stay on top.
			super.paint(g);
			g.setColor(Color.BLACK);
			g.drawLine(0, 0, getSize().width, getSize().height);
			g.drawLine(0, getSize().height, getSize().width, 0);
		}
	}
}
