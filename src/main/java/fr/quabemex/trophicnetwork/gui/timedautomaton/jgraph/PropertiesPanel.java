/*
 * Swing panel that shows the editable properties of one controller element as a two-column grid,
 * with the display name on the left and an editor on the right chosen by the property's data type.
 * Each setProperties call drops the current inner panel and builds a new one, or puts back a
 * shared empty panel when the element or its property list is null. Every editor's listener sends
 * changes through the main panel's setElementProperty, using the element and property name
 * captured when the row was built.
 */
package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph;

import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CCommon;
import fr.quabemex.trophicnetwork.ctrl.util.DataType;
import fr.quabemex.trophicnetwork.ctrl.util.Property;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel to edit properties of elements of the timed automaton.
 * 
 */
public class PropertiesPanel extends JPanel {

	private static final long serialVersionUID = 6267497805653520305L;

	/**
	 * Labels are cellWidth by cellHeight (75 x 25), and editors are twice as wide (150 x 25).
	 */
	public static final int cellWidth = 75;
	public static final int cellHeight = 25;
	public static final int cellPadding = 4;

	private final PTimedAutomatonJGraph mainPanel;

	/**
	 * Outer constraints used each time the inner panel is re-added: horizontal fill with a NORTH
	 * anchor keeps it stretched across and pinned to the top.
	 */
	private final GridBagConstraints c;
	private JPanel internalPanel;
	/**
	 * Shared placeholder shown when there is nothing to edit, so no new panel is built for that
	 * case.
	 */
	private final JPanel emptyPanel;

	/**
	 * Constructor of a {@code PropertiesPanel}.
	 * 
	 * @param mainPanel
	 *            the panel that receives property changes
	 */
	public PropertiesPanel(final PTimedAutomatonJGraph mainPanel) {
		this.mainPanel = mainPanel;
		this.setBorder(BorderFactory.createLoweredBevelBorder());
		// Width 229 is used as both minimum and preferred size, and height 0 is left to the split
		// pane.
		final Dimension preferredSize = new Dimension(229, 0);
		this.setMinimumSize(preferredSize);
		this.setPreferredSize(preferredSize);
		this.setLayout(new GridBagLayout());
		this.c = new GridBagConstraints(0, 0, 1, 1, 1d, 1d,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0);
		this.emptyPanel = new JPanel();
		this.internalPanel = this.emptyPanel;
		this.add(this.internalPanel, this.c);
	}

	/**
	 * Shows the properties of the common element.
	 * 
	 * @param element
	 *            an element, or {@code null} to show an empty panel
	 */
	public void setProperties(final CCommon element) {
		// The old inner panel must come out first, or the new one would be added to the same grid
		// cell beside it.
		this.remove(this.internalPanel);
		if (element != null) {
			final List<Property> data = element.getPropertiesForPropertyPanel();
			if (data != null) {
				final int nbProperties = data.size();
				this.internalPanel = new JPanel();
				this.internalPanel.setLayout(new GridBagLayout());
				// This local shadows the field c; it lays out rows inside the inner panel, while
				// the field places the inner panel itself.
				final GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.HORIZONTAL;
				c.gridheight = 1;
				c.gridwidth = 1;
				c.weightx = 1d;
				// A zero vertical weight keeps rows at their set height instead of spreading them
				// down the panel.
				c.weighty = 0d;
				for (int i = 0; i < nbProperties; i++) {
					final Property property = data.get(i);
					// Row i holds property i, with the label in column 0 and the editor in column
					// 1.
					c.gridy = i;
					// add label
					final JLabel name = new JLabel(property.getDisplayName());
					c.gridx = 0;
					name.setMinimumSize(new Dimension(cellWidth, cellHeight));
					name.setPreferredSize(name.getMinimumSize());
					this.internalPanel.add(name, c);
					c.gridx = 1;

					JComponent value = null;

					// corresponding component depends on data type
					switch (property.getData().getDataType()) {
					case STRING:
						// Copied into a final local so that this row's listener sends its own
						// property name.
						final String propertyName = property.getPropertyName();
						final JTextField text = new JTextField(
								(String) property.getData().getCurrentValue());
						// Every document change sends the field's whole current text as the new
						// value.
						text.getDocument().addDocumentListener(
								new DocumentListener() {

									@Override
									public void removeUpdate(
											final DocumentEvent e) {
										PropertiesPanel.this.mainPanel
												.setElementProperty(element,
														propertyName,
														text.getText());
									}

									@Override
									public void insertUpdate(
											final DocumentEvent e) {
										PropertiesPanel.this.mainPanel
												.setElementProperty(element,
														propertyName,
														text.getText());
									}

									@Override
									public void changedUpdate(
											final DocumentEvent e) {
										PropertiesPanel.this.mainPanel
												.setElementProperty(element,
														propertyName,
														text.getText());
									}

								});
						value = text;
						break;
					case STRING_LIST:
						final String propertyName2 = property.getPropertyName();
						// The range's values must be a String array for this cast to succeed.
						final JComboBox<String> box = new JComboBox<String>(
								(String[]) property.getData().getRange()
										.getAllValues());
						// The selection is set before the listener is added, so showing the
						// current value sends no change.
						box.setSelectedItem(property.getData()
								.getCurrentValue());
						box.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(final ActionEvent e) {
								PropertiesPanel.this.mainPanel
										.setElementProperty(element,
												propertyName2,
												box.getSelectedItem());
							}
						});
						value = box;
						break;
					case SETTING:
						final String propertyName3 = property.getPropertyName();
						// The button is labelled with the current value, and a click sends the
						// property with a null value.
						final JButton button = new JButton(
								(String) property.getData().getCurrentValue());
						button.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								PropertiesPanel.this.mainPanel
										.setElementProperty(element,
												propertyName3, null);
							}
						});
						value = button;
						break;
					case ENUM:
						final String propertyName4 = property.getPropertyName();
						// Choices come from the class of the current value, so that value must be
						// a constant of an enum.
						final Class<? extends Object> enumType = property
								.getData().getCurrentValue().getClass();
						final Object[] values = enumType.getEnumConstants();
						final Map<String, Object> actions = new ListMap<String, Object>(
								values.length);
						final String[] keys = new String[values.length];
						// Labels come from toString, and the map turns a chosen label back into
						// its constant; with labels "LOW" and "HIGH", choosing "HIGH" sends the
						// HIGH constant, while constants sharing a label would collapse into one
						// entry.
						for (int k = 0; k < values.length; k++) {
							keys[k] = values[k].toString();
							actions.put(keys[k], values[k]);
						}
						final JComboBox<String> box2 = new JComboBox<String>(
								keys);
						box2.setSelectedItem(property.getData()
								.getCurrentValue().toString());
						box2.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(final ActionEvent e) {
								PropertiesPanel.this.mainPanel
										.setElementProperty(element,
												propertyName4,
												actions.get(box2
														.getSelectedItem()));
							}
						});
						value = box2;
						break;
					}

					// Labels and editors get sizes in the same way: the minimum is set first and
					// then reused as the preferred size.
					value.setMinimumSize(new Dimension(cellWidth * 2,
							cellHeight));
					value.setPreferredSize(value.getMinimumSize());
					this.internalPanel.add(value, c);
				}
			} else {
				this.internalPanel = this.emptyPanel;
			}
		} else {
			this.internalPanel = this.emptyPanel;
		}

		// The new inner panel is re-added with the outer constraints, and validate lays it out
		// before repaint draws it.
		this.add(this.internalPanel, this.c);
		this.validate();
		this.repaint();
	}
}
