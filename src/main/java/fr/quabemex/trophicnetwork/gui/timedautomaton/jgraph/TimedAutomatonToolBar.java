/*
 * Toolbar with three toggle buttons, one for each mouse mode, kept in a ButtonGroup so at most one
 * is selected. A click goes through ModeButtonListener to the main panel's toggleMouseMode with
 * that button's mode. Going the other way, setMouseMode shows a mode by selecting its button. Two
 * maps link modes and buttons in both directions.
 */
package fr.quabemex.trophicnetwork.gui.timedautomaton.jgraph;

import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton.MouseMode;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomaton;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class TimedAutomatonToolBar extends JToolBar {

	private static final long serialVersionUID = -2551241725177606519L;
	private final PTimedAutomaton mainPanel;
	private final JToggleButton moveButton;
	private final JToggleButton addLocationButton;
	private final JToggleButton addEdgeButton;
	private final ButtonGroup group;

	/**
	 * Mode-to-button is used by setMouseMode, and button-to-mode is used by the listener, which is
	 * the only path from a click to a mode.
	 */
	private final Map<MouseMode, JToggleButton> mode2button;
	private final Map<JToggleButton, MouseMode> button2mode;

	/**
	 * Listener to change the current mode.
	 */
	private class ModeButtonListener implements ActionListener {
		private final JToggleButton button;

		/**
		 * Constructor of {@code ModeButtonListener}.
		 * 
		 * @param button
		 *            the button associated to the listener
		 */
		public ModeButtonListener(final JToggleButton button) {
			this.button = button;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Acts only on events from its own button and only when a main panel is set.
			if (TimedAutomatonToolBar.this.mainPanel != null
					&& e.getSource() == this.button) {
				TimedAutomatonToolBar.this.mainPanel
						.toggleMouseMode(TimedAutomatonToolBar.this.button2mode
								.get(this.button));
			}
		}
	}

	/**
	 * Creates a toolbar for the timed automaton network.
	 * 
	 * @param panel
	 *            the view of the timed automaton network
	 */
	public TimedAutomatonToolBar(final PTimedAutomatonJGraph panel) {
		super(JToolBar.HORIZONTAL);

		this.setRollover(true);
		this.mainPanel = panel;

		this.moveButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_MOVE_ICON));
		this.moveButton.addActionListener(new ModeButtonListener(
				this.moveButton));
		this.moveButton.setToolTipText("Move and edit elements");

		this.addLocationButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_LOCATION_ICON));
		this.addLocationButton.addActionListener(new ModeButtonListener(
				this.addLocationButton));
		this.addLocationButton.setToolTipText("Add location");

		this.addEdgeButton = new JToggleButton(new ImageIcon(
				CApplication.DEFAULT_EDGE_ICON));
		this.addEdgeButton.addActionListener(new ModeButtonListener(
				this.addEdgeButton));
		this.addEdgeButton.setToolTipText("Add edge");

		// The group deselects the other buttons whenever one is chosen, by a click or by
		// setMouseMode.
		this.group = new ButtonGroup();
		this.group.add(this.moveButton);
		this.group.add(this.addLocationButton);
		this.group.add(this.addEdgeButton);

		this.add(this.moveButton);
		this.add(this.addLocationButton);
		this.add(this.addEdgeButton);

		this.mode2button = new ListMap<MouseMode, JToggleButton>(3);
		this.mode2button.put(MouseMode.MOVE_MODE, this.moveButton);
		this.mode2button.put(MouseMode.ADD_LOCATION, this.addLocationButton);
		this.mode2button.put(MouseMode.ADD_EDGE, this.addEdgeButton);

		// Built by looking up mode2button, so the two maps pair the same buttons and modes.
		this.button2mode = new ListMap<JToggleButton, MouseMode>(3);
		this.button2mode.put(this.mode2button.get(MouseMode.MOVE_MODE),
				MouseMode.MOVE_MODE);
		this.button2mode.put(this.mode2button.get(MouseMode.ADD_LOCATION),
				MouseMode.ADD_LOCATION);
		this.button2mode.put(this.mode2button.get(MouseMode.ADD_EDGE),
				MouseMode.ADD_EDGE);
	}

	/**
	 * Change the state of the toggle button associated to the current mode.
	 * 
	 * @param mouseMode
	 *            the current mode
	 */
	public void setMouseMode(final MouseMode mouseMode) {
		// A null mode leaves the current selection unchanged.
		if (mouseMode != null) {
			// Selecting through the group changes the button model without firing action events,
			// so this does not loop back into toggleMouseMode.
			this.group.setSelected(this.mode2button.get(mouseMode).getModel(),
					true);
		}
	}
}
