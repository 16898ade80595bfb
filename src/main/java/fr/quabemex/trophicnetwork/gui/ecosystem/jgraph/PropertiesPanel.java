package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.ecosystem.CCommon;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesBase;
import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Property;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel to edit the properties of the selected element of the ecosystem: one row per family of
 * properties, with a label and an editor for each property of the family.
 */
public class PropertiesPanel extends JPanel {

	private static final long serialVersionUID = -2715880933640474393L;

	private static final int cellWidth = 75;
	private static final int cellHeight = 25;

	private final PEcoSystemJGraph mainPanel;

	/**
	 * Builds the same editors as the synthetic view. The refreshes it asks for after an icon or a
	 * state change show the element here again instead.
	 */
	private final SyntheticPanel editors;

	private final GridBagConstraints c;
	private JPanel internalPanel;
	private final JPanel emptyPanel;

	/**
	 * The element shown, or {@code null}.
	 */
	private CCommon element;

	/**
	 * Constructor of a {@code PropertiesPanel}.
	 * 
	 * @param mainPanel
	 *            the panel that receives property changes
	 */
	public PropertiesPanel(final PEcoSystemJGraph mainPanel) {
		this.mainPanel = mainPanel;
		// The anonymous subclass sends every refresh of the shared editors back to setProperties
		// for the element shown here.
		this.editors = new SyntheticPanel((CEcoSystem) mainPanel.getCtrl()) {

			private static final long serialVersionUID = 3380245373829531437L;

			@Override
			public void refresh() {
				PropertiesPanel.this.setProperties(PropertiesPanel.this.element);
			}

			@Override
			public void refreshSpeciesPanel() {
				this.refresh();
			}

			@Override
			public void refreshFishingPanel() {
				this.refresh();
			}
		};
		this.setBorder(BorderFactory.createLoweredBevelBorder());
		// The panel is five cells wide, which is 375 pixels.
		final Dimension preferredSize = new Dimension(cellWidth * 5, 0);
		this.setMinimumSize(preferredSize);
		this.setPreferredSize(preferredSize);
		this.setLayout(new GridBagLayout());
		// Shared constraints for the single child: it fills the width and is anchored at the top.
		this.c = new GridBagConstraints(0, 0, 1, 1, 1d, 1d,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		this.emptyPanel = new JPanel();
		// One empty panel is reused for every "nothing to show" case.
		this.internalPanel = this.emptyPanel;
		this.add(this.internalPanel, this.c);
	}

	/**
	 * Shows the properties of the element.
	 * 
	 * @param element
	 *            an element, or {@code null} to show an empty panel; an element without
	 *            properties shows it too
	 */
	public void setProperties(final CCommon element) {
		this.element = element;
		// The old child is removed first, so the panel only ever holds one child under the shared
		// constraints.
		this.remove(this.internalPanel);
		this.internalPanel = this.emptyPanel;
		// A null element and an element returning no property list both end in the empty panel.
		final List<Property[]> data = element == null ? null : element.getPropertiesForPropertyPanel();
		if (data != null) {
			this.internalPanel = new JPanel();
			this.internalPanel.setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			for (int i = 0; i < data.size(); i++) {
				// One row per family: a label in each even column and its editor after it; the last
				// editor takes the rest of the row.
				final Property[] family = data.get(i);
				c.gridy = i;
				for (int k = 0; k < family.length; k++) {
					// The label of property k sits in column 2k and its editor in 2k + 1; the
					// second property takes columns 2 and 3.
					c.gridx = 2 * k;
					c.gridwidth = 1;
					c.weightx = 0d;
					this.internalPanel.add(new JLabel(family[k].getDisplayName()), c);
					final JComponent value = this.createEditor(element, data, family[k]);
					// The states editor keeps its own size; the others get one or two cells.
					if (family[k].getData().getDataType() != DataType.STATES) {
						// The editor width depends on how many properties share the row: one
						// property gets 150 by 25, two get 75 by 25 each.
						value.setMinimumSize(new Dimension(cellWidth * (3 - family.length),
								cellHeight));
						value.setPreferredSize(value.getMinimumSize());
					}
					c.gridx = 2 * k + 1;
					// REMAINDER closes the row, so the next family starts on a new line.
					c.gridwidth = k == family.length - 1 ? GridBagConstraints.REMAINDER : 1;
					c.weightx = 1d;
					this.internalPanel.add(value, c);
				}
			}
		}
		this.add(this.internalPanel, this.c);
		// validate is needed after swapping the child at run time so the layout picks it up.
		this.validate();
		// validate does not repaint, so the area of the removed child is only cleared here.
		this.repaint();
	}

	/**
	 * Returns the editor of one property; the synthetic view builds all but the library button.
	 */
	private JComponent createEditor(final CCommon element, final List<Property[]> data,
			final Property property) {
		switch (property.getData().getDataType()) {
		case SETTING:
			final JButton button = new JButton(
					(String) property.getData().getCurrentValue());
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The button carries no value; the main panel receives the property name with
					// null.
					PropertiesPanel.this.mainPanel.setElementProperty(element,
							property.getPropertyName(), null);
				}
			});
			return button;
		case STATES:
			// A STATES property must belong to a CSpeciesBase, or the cast throws.
			return this.editors.createStatePanel((CSpeciesBase) element, data);
		default:
			return this.editors.createComponent(element, property);
		}
	}
}
