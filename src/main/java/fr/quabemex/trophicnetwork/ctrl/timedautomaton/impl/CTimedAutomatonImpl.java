package fr.quabemex.trophicnetwork.ctrl.timedautomaton.impl;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.Species;
import fr.quabemex.trophicnetwork.core.ecosystem.SpeciesState;
import fr.quabemex.trophicnetwork.core.generator.impl.EcoSystemAutomatonGenerator;
import fr.quabemex.trophicnetwork.core.timedautomaton.Edge;
import fr.quabemex.trophicnetwork.core.timedautomaton.Location;
import fr.quabemex.trophicnetwork.core.timedautomaton.impl.TimedAutomatonImpl;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CCommon;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CEdge;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CLocation;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomaton;
import fr.quabemex.trophicnetwork.ctrl.timedautomaton.CTimedAutomatonFactory;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomaton;
import fr.quabemex.trophicnetwork.gui.timedautomaton.PTimedAutomatonFactory;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor controller for one timed automaton: every structural change goes through the base class
 * first and is only mirrored to the presentation and marked on the ecosystem when the base
 * accepted it.
 */
public class CTimedAutomatonImpl extends TimedAutomatonImpl implements CTimedAutomaton {

	private PTimedAutomaton presentation;
	private final CTimedAutomatonFactory taFactory;
	private ExternalForce ef;
	private CEcoSystem ecosystem;

	/**
	 * Used to generate location ID
	 */
	private int locationCounter = 0;

	private MouseMode mouseMode;

	/**
	 * Used only during the "create edge" operation
	 */
	private boolean isNewEdgeBeingProposed = false,
	/**
	 * There is special mouse events when elements are only dragged around, the
	 * selection is already done.
	 */
	isDragged = false;
	private CLocation newEdgeFrom;

	/**
	 * The presentation may be null when no presentation factory is given, so most calls below
	 * check it before use.
	 */
	public CTimedAutomatonImpl(String name, CTimedAutomatonFactory taFactory,
			PTimedAutomatonFactory pFactory) {
		super(name);
		if (pFactory != null)
			presentation = pFactory.newPTimedAutomaton(this);
		this.taFactory = taFactory;
		mouseMode = MouseMode.MOVE_MODE;
		if (presentation != null)
			presentation.setMouseMode(mouseMode);
	}

	@Override
	public void setElementProperty(CCommon element, String name, Object value) {
		if (element != null) {
			// The ecosystem is marked modified even when setProperty returns false; only the
			// property display depends on that result.
			if (element.setProperty(name, value) && presentation != null)
				presentation.displayProperties(element);
		
			// Change was made, set as unsaved
			if(ecosystem != null) {
				ecosystem.setModifiedSinceSaved();
				ecosystem.setModifiedSinceGenerated();
			}
		}
	}

	@Override
	public PTimedAutomaton getPresentation() {
		return presentation;
	}

	@Override
	public void setEcoSystem(CEcoSystem ecosystem, ExternalForce ef) {
		this.ecosystem = ecosystem;
		this.ef = ef;
	}

	@Override
	public boolean addEdge(Edge e) {
		boolean res = super.addEdge(e);
		if (res) {
			((CEdge) e).setOwnedAutomaton(this);
			if (presentation != null)
				presentation.addEdge(((CEdge) e).getPresentation());
		}
		return res;
	}

	@Override
	public boolean removeEdge(Edge e) {
		boolean res = super.removeEdge(e);
		if (res) {
			((CEdge) e).setOwnedAutomaton(null);
			if (presentation != null)
				presentation.removeEdge(((CEdge) e).getPresentation());
		}
		return res;
	}

	@Override
	public boolean addLocation(Location l) {
		boolean res = super.addLocation(l);
		if (res) {
			((CLocation) l).setOwnedAutomaton(this);
			if (presentation != null)
				presentation.addLocation(((CLocation) l).getPresentation());
		}
		return res;
	}

	@Override
	public boolean removeLocation(Location l) {
		boolean res = super.removeLocation(l);
		if (res) {
			((CLocation) l).setOwnedAutomaton(null);
			if (presentation != null)
				presentation
						.removeLocation(((CLocation) l).getPresentation());
		}
		return res;
	}

	@Override
	public boolean setInitLocation(Location location) {
		// Captured before the base call, because afterwards getInitLocation already returns the
		// new location and the old flag could not be cleared.
		CLocation lastInitLocation = (CLocation) getInitLocation();
		boolean res = super.setInitLocation(location);
		// Init flags are only updated when a presentation exists.
		if (res && presentation != null) {
			if (lastInitLocation != null)
				lastInitLocation.setIsInitLocation(false);
			((CLocation) getInitLocation()).setIsInitLocation(true);
		}
		return res;
	}

	@Override
	public void setDeclaration(String declaration) {
		super.setDeclaration(declaration);
		if (presentation != null)
			presentation.setDeclaration(getDeclaration());
	}

	/**
	 * Unlike setDeclaration, this does not push the text back to the presentation.
	 */
	@Override
	public void updateDeclaration(String declaration) {
		super.setDeclaration(declaration);
	}

	private String getLocationID() {
		// Each call consumes a number, so IDs are never reused even if an add fails, e.g. "id0",
		// "id1".
		return new StringBuilder("id").append(locationCounter++).toString();
	}

	@Override
	public MouseMode getMouseMode() {
		return mouseMode;
	}

	@Override
	public void keyboardDelEvent(CCommon element) {
		switch (mouseMode) {
		case MOVE_MODE:
			// remove the selected location or edge
			if ( element != null) {
				if (element instanceof CLocation)
					removeLocation((CLocation) element);
				else if (element instanceof CEdge)
					removeEdge((CEdge) element);
				if (presentation != null)
					presentation.displayProperties(null);
				
				// Change was made, set as unsaved
				if(ecosystem != null) {
					ecosystem.setModifiedSinceSaved();
					ecosystem.setModifiedSinceGenerated();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void mouseDragEvent(CCommon element, int x, int y) {
		switch (mouseMode) {
		case MOVE_MODE:
			// Draging a location
			if (element != null)
				isDragged = true;
			break;
		case ADD_EDGE:
			if (isNewEdgeBeingProposed && presentation != null)
				presentation.moveEdgeProposition(x, y);
			break;
		default:
			break;
		}
	}

	@Override
	public void mousePressEvent(CCommon element, int x, int y) {
		switch (mouseMode) {
		case MOVE_MODE:
			isDragged = false;
			// Unlike the other branches, this call does not check the presentation for null.
			presentation.displayProperties(element);
			break;
		case ADD_LOCATION:
			// Only if we click in the void
			if (element == null) {
				// adding a location
				CLocation newLocation;
				// generate location ID (increments counter)
				// and try to add it, until we have a location
				// without dupes
				do {
					// addLocation returns false for a duplicate, so the loop keeps drawing fresh
					// IDs until one is accepted.
					newLocation =(CLocation)taFactory.newLocation(getLocationID());
					newLocation.setX(x);
					newLocation.setY(y);
				} while (!addLocation(newLocation)); // add, if a dupe, repeat
				
				// Change was made, set as unsaved
				if(ecosystem != null) {
					ecosystem.setModifiedSinceSaved();
					ecosystem.setModifiedSinceGenerated();
				}
			}
			break;
		case ADD_EDGE:
			if (element != null && (element instanceof CLocation)) {
				// user pressed left click over a location
				newEdgeFrom = (CLocation) element;
				isNewEdgeBeingProposed = true;
				if (presentation != null)
					presentation.startEdgeProposition(newEdgeFrom.getPresentation());
				
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void mouseReleaseEvent(CCommon element, int x, int y) {
		switch (mouseMode) {
		case MOVE_MODE:
			// Edge and click releases land here; only the end of a location drag falls through to
			// updatePosition.
			if (!isDragged || !(element instanceof CLocation)) {
				if (element instanceof CEdge) {
					// an edge was selected, we may have removed / moved a nail
					((CEdge) element).refreshNails();
					// Change was made, set as unsaved
					if(ecosystem != null)
						ecosystem.setModifiedSinceSaved();
				}
				break;
			}
			// we stopped draging a location
			((CLocation) element).updatePosition();
			// Change was made, set as unsaved
			if(ecosystem != null)
				ecosystem.setModifiedSinceSaved();
			break;
		case ADD_EDGE:
			// A release on the starting location creates no edge, so self-loops cannot be drawn
			// this way.
			if (element != null && isNewEdgeBeingProposed
					&& element instanceof CLocation && element != newEdgeFrom) {
				// user released left click over a location
				// and started its "new edge" selection over a location
				CEdge newEdge = (CEdge) taFactory.newEdge(newEdgeFrom,
						(CLocation) element);
				addEdge(newEdge);
				
				// Change was made, set as unsaved
				if(ecosystem != null) {
					ecosystem.setModifiedSinceSaved();
					ecosystem.setModifiedSinceGenerated();
				}
			}
			// Reset on every release so a later drag does not move a stale proposition.
			isNewEdgeBeingProposed = false;
			// whatever's happened, in all cases we must remove the edge
			// proposition representation
			if (presentation != null)
				presentation.removeEdgeProposition();
			break;
		default:
			break;
		}
	}

	@Override
	public void setMouseMode(MouseMode mode) {
		// A null mode keeps the current one, but properties are hidden either way.
		if (mode != null)
			this.mouseMode = mode;
		if (presentation != null)
			// Hide properties
			presentation.displayProperties(null);
	}

	/**
	 * Shifts everything right or down when the leftmost or topmost element is within 64px of the
	 * border, so that it ends at 128px; e.g. left = 10 gives a shift of 118, left = -50 gives 178.
	 */
	@Override
	public void arrangeLocation() {
		// Compute top left coordinate of all elements
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		for (Location l : locations) {
			left = Math.min(left, l.getX());
			top = Math.min(top, l.getY());
		}
		// Nails count towards the bounds as well, so bent edges are not pushed off screen.
		for (Edge e : edges) {
			if (e.getNails() == null)
				continue;
			for(Point p : e.getNails()) {
				left = Math.min(left, p.x);
				top = Math.min(top, p.y);
			}
		}
		// For each direction, only move if some elmeents are too close to the
		// edge (64px)
		if (left < 64)
			left = -left + 128;
		else
			left = 0;
		// With no locations and no nails, both minimums stay at Integer.MAX_VALUE and nothing
		// moves.
		if (top < 64)
			top = -top + 128;
		else
			top = 0;
		// Modify each elements
		for (Location l : locations) {
			l.setX(l.getX() + left);
			l.setY(l.getY() + top);
		}
		for (Edge e : edges) {
			List<Point> oldNails = e.getNails();
			if(oldNails != null) {
				// Copied before clearNail, so iteration does not run over the list being cleared.
				oldNails = new ArrayList<>(oldNails);
				e.clearNail();
				for(Point nail : oldNails)
					e.addNail(new Point(nail.x + left, nail.y + top));
			}
		}
	}

	@Override
	public String[] getAllPossibleSync() {
		List<String> list= new ArrayList<>();
		// The empty entry stands for "no synchronisation".
		list.add("");
		
		if(ecosystem != null) {
			for(Species species : ecosystem.getSpecies()) {
				for(SpeciesState state : species.getStates()) {
					list.add(EcoSystemAutomatonGenerator.getSignalName(species, state)+"?");
				}
			}
			for(ExternalForce ef : ecosystem.getExternalForce()) {
				for(SpeciesState state : ef.getStates()) {
					// Only the external force given to setEcoSystem emits ("!"); every other
					// signal is received ("?").
					list.add(EcoSystemAutomatonGenerator.getSignalName(ef, state)+(ef == this.ef ? "!" : "?"));
				}
			}
		}
		// Holds just the empty entry when no ecosystem is set.
		return list.toArray(new String[]{});
	}

}
