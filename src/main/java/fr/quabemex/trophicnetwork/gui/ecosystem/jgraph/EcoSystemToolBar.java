/*
 * Builds a horizontal Swing toolbar for the ecosystem editor, with six mutually exclusive
 * mouse-mode toggle buttons and three zoom buttons. Clicking a mode button looks up its MouseMode
 * in button2mode and asks the panel to toggle that mode, while the zoom buttons call the panel's
 * zoom methods directly. The reverse map, mode2button, lets setMouseMode push a mode back so that
 * the selected button matches it. enableAll and disableAll switch every child component of the bar
 * at once.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem.MouseMode;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystem;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * EcoSystem Tool Bar class (using Java Swing)
 */
public class EcoSystemToolBar extends JToolBar {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -5509924305417261914L;

	/**
	 * Panel that receives mode changes and zoom requests; it is set once in the constructor from
	 * the JGraph panel argument.
	 */
	private final PEcoSystem mainPanel;
	private final JToggleButton moveButton;
	private final JToggleButton addSpeciesButton;
	private final JToggleButton addDisturbanceButton;
	private final JToggleButton addPressureButton;
	private final JToggleButton addStockButton;
	private final JToggleButton addPPButton;

	/**
	 * Holds the six mode toggles, so selecting one of them deselects the others.
	 */
	private final ButtonGroup group;
	/**
	 * mode2button and button2mode hold the same six pairs in opposite directions: setMouseMode
	 * reads the first, and click handling reads the second.
	 */
	private final Map<MouseMode, JToggleButton> mode2button;
	private final Map<JToggleButton, MouseMode> button2mode;

	private final JButton zoomButton;
	private final JButton zoomInButton;
	private final JButton zoomOutButton;

	/**
	 * Listener bound to one toggle: on click it turns the button into its MouseMode through
	 * button2mode and hands that mode to the panel's toggleMouseMode. The map is read only at
	 * click time, so the listener can be attached before button2mode is filled at the end of the
	 * constructor.
	 */
	private class ModeButtonListener implements ActionListener {

		private final JToggleButton button;

		public ModeButtonListener(JToggleButton button) {
			this.button = button;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The source check lets only the button this listener was built for change the mode,
			// and a null panel makes the click do nothing.
			if ((mainPanel != null) && (e.getSource() == button)) {
				mainPanel.toggleMouseMode(button2mode.get(button));
			}
		}

	}

	/**
	 * Creates each button with its icon, translated tooltip and listener, then groups the mode
	 * toggles. It adds every button to the bar in display order (modes, separator, zoom) and
	 * finally builds the two lookup maps.
	 */
	public EcoSystemToolBar(PEcoSystemJGraph panel) {
		super(JToolBar.HORIZONTAL);
		setRollover(true);

		this.mainPanel = panel;

		// Move button creation using ModeButtonListener
		moveButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_HAND_ICON));
		moveButton.addActionListener(new ModeButtonListener(moveButton));
		moveButton.setToolTipText(Translator.translate("Move and edit elements"));

		// Add species button creation using ModeButtonListener
		addSpeciesButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_FISH_ICON));
		addSpeciesButton.addActionListener(new ModeButtonListener(
				addSpeciesButton));
		addSpeciesButton.setToolTipText(Translator.translate("Add species"));

		// Add fishing pressure button creation using ModeButtonListener
		addPressureButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_FISHING_ICON));
		addPressureButton.addActionListener(new ModeButtonListener(
				addPressureButton));
		addPressureButton
		.setToolTipText(Translator.translate("Add fishing pressure"));

		// Add disturbance button creation using ModeButtonListener
		addDisturbanceButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_DISTURBANCE_ICON));
		addDisturbanceButton.addActionListener(new ModeButtonListener(
				addDisturbanceButton));
		addDisturbanceButton.setToolTipText(Translator.translate("Add disturbance"));

		// Add stock button creation using ModeButtonListener
		addStockButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_STOCK_ICON));
		addStockButton.addActionListener(new ModeButtonListener(addStockButton));
		addStockButton.setToolTipText(Translator.translate("Add stock"));

		// Prey/Predator button creation using ModeButtonListener
		addPPButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_ARROW_ICON));
		addPPButton.addActionListener(new ModeButtonListener(addPPButton));
		addPPButton.setToolTipText(Translator.translate("Establish prey predator relation"));

		// Single selection Button group
		group = new ButtonGroup();
		// Only the six mode toggles join the group; the zoom buttons are plain JButtons and keep
		// no selected state.
		group.add(moveButton);
		group.add(addSpeciesButton);
		group.add(addPressureButton);
		group.add(addDisturbanceButton);
		group.add(addStockButton);
		group.add(addPPButton);

		// Zoom button creation
		zoomButton = new JButton(new ImageIcon(CApplication.DEFAULT_ZOOM_ICON));
		zoomButton.setToolTipText(Translator.translate("Reset zoom"));
		zoomButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainPanel.zoom();
			}
		});

		// Zoom in button creation
		zoomInButton = new JButton(new ImageIcon(
				CApplication.DEFAULT_ZOOM_IN_ICON));
		zoomInButton.setToolTipText(Translator.translate("Zoom in"));
		zoomInButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainPanel.zoomIn();
			}
		});

		// Zoom out button creation
		zoomOutButton = new JButton(new ImageIcon(
				CApplication.DEFAULT_ZOOM_OUT_ICON));
		zoomOutButton.setToolTipText(Translator.translate("Zoom out"));
		zoomOutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainPanel.zoomOut();
			}
		});

		// Adding buttons to the tool bar
		add(moveButton);
		add(addSpeciesButton);
		add(addPressureButton);
		add(addDisturbanceButton);
		add(addStockButton);
		add(addPPButton);
		// The separator splits the mode toggles from the zoom actions. Because it is also a child
		// component, enableAll and disableAll reach it too.
		addSeparator();
		add(zoomButton);
		add(zoomInButton);
		add(zoomOutButton);

		mode2button = new ListMap<MouseMode, JToggleButton>(5);
		mode2button.put(MouseMode.MOVE_MODE, moveButton);
		mode2button.put(MouseMode.ADD_SPECIES, addSpeciesButton);
		mode2button.put(MouseMode.ADD_PRESSURE, addPressureButton);
		mode2button.put(MouseMode.ADD_DISTURBANCE, addDisturbanceButton);
		mode2button.put(MouseMode.ADD_STOCK, addStockButton);
		mode2button.put(MouseMode.ADD_PP, addPPButton);

		button2mode = new ListMap<JToggleButton, MouseMode>(5);
		// button2mode is built from mode2button lookups, so mode2button must be filled first. For
		// example, MOVE_MODE maps to moveButton, and moveButton maps back to MOVE_MODE.
		button2mode.put(mode2button.get(MouseMode.MOVE_MODE), MouseMode.MOVE_MODE);
		button2mode.put(mode2button.get(MouseMode.ADD_SPECIES), MouseMode.ADD_SPECIES);
		button2mode.put(mode2button.get(MouseMode.ADD_PRESSURE), MouseMode.ADD_PRESSURE);
		button2mode.put(mode2button.get(MouseMode.ADD_DISTURBANCE), MouseMode.ADD_DISTURBANCE);
		button2mode.put(mode2button.get(MouseMode.ADD_STOCK), MouseMode.ADD_STOCK);
		button2mode.put(mode2button.get(MouseMode.ADD_PP), MouseMode.ADD_PP);
	}

	/**
	 * Selects the toggle mapped to the mode through the group, which clears the other toggles; a
	 * null mode leaves the current selection as it is. Changing the selection through the model
	 * fires no ActionEvent, so ModeButtonListener does not call toggleMouseMode again.
	 */
	public void setMouseMode(MouseMode mouseMode) {
		if (mouseMode != null) {
			group.setSelected(mode2button.get(mouseMode).getModel(), true);
		}
	}

	/**
	 * Walks every child of the toolbar, toggles, zoom buttons and separator alike, and keeps no
	 * per-button state, so a later enable restores all of them; disableAll does the same with
	 * false.
	 */
	public void enableAll() {
		for (Component c : getComponents()) {
			c.setEnabled(true);
		}
	}

	public void disableAll() {
		for (Component c : getComponents()) {
			c.setEnabled(false);
		}
	}

}
