/*
 * Edits an external force's schema, an int array holding one state index per time point, as a
 * chronogram. ChronogramPanel lays out a grid of Dot components, with one column per time point
 * and one row per state, state 0 at the bottom. It keeps in chain the dot picked for each column
 * and paints the yellow step line joining them. Clicks and drags reach Dot.mousePressed through
 * ChronoMouseAdapter and rewrite schema. The From/To spinners pick a 1-based range that Repeat
 * copies over the rest of the schema, Reset restores it, and every edit marks the ecosystem
 * modified since saved and since generated.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChronogramEditorSwing extends JPanel{

	/**
	 * Generated serialID
	 */
	private static final long serialVersionUID = 540704745099805323L;
	private final ChronogramPanel internalPanel;
	private final JScrollPane view; 
	private final CExternalForce ef;
	private final CEcoSystem ecosystem;
	/**
	 * Set while one spinner listener moves the other spinner, so the second listener's own change
	 * event returns at once instead of pushing back on the first.
	 */
	private boolean adjusting = false;
	
	/**
	 * Both arguments and ef's schema must be non-null, else IllegalArgumentException; these checks
	 * run before the schema is first used.
	 */
	public ChronogramEditorSwing(final CEcoSystem ecosystem,final CExternalForce ef) throws IllegalArgumentException{
		if(ef==null||ecosystem==null)
			throw new IllegalArgumentException("Can not initiate without valide element");
		this.ef = ef;
		this.ecosystem = ecosystem;
		if(ef.getSchema()==null)
			throw new IllegalArgumentException("Can not initiate without schema");
		setLayout(new BorderLayout());
		
		internalPanel = new ChronogramPanel(ef.getDisplayStates(),ef.getSchema());
		// Vertical scrolling is off and horizontal scrolling is always on: the grid grows only in
		// width, by one column per time point.
		view = new JScrollPane(internalPanel,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(view,BorderLayout.CENTER);
		
		JPanel toolPanel = new JPanel();
		
		// From ranges over 1..length-1 and To over 2..length, both 1-based; the schema needs at
		// least two time points, or SpinnerNumberModel rejects these bounds.
		final SpinnerModel lowerModel = new SpinnerNumberModel(1, 1, ef.getSchema().length-1, 1);
		final SpinnerModel upperModel = new SpinnerNumberModel(2, 2, ef.getSchema().length, 1);
		
		lowerModel.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				// Ensures lower <= upper at all time
				if(!adjusting){
					adjusting = true;
					// Example: raising From to 5 while To is 5 makes To 6; From's maximum is
					// length-1, so its next value never passes To's maximum.
					if ((Integer) upperModel.getValue() <= (Integer) lowerModel.getValue()) {
						upperModel.setValue(lowerModel.getNextValue());
					}
					adjusting = false;
				}
			}
		});
		upperModel.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				// Ensures lower <= upper at all time
				if(!adjusting){
					adjusting = true;
					// Example: lowering To to 3 while From is 3 makes From 2; To's minimum is 2,
					// so its previous value never drops below From's minimum of 1.
					if ((Integer) lowerModel.getValue() >= (Integer) upperModel.getValue()) {
						lowerModel.setValue(upperModel.getPreviousValue());
					}
					adjusting = false;
				}
			}
		});

		
		JLabel lowerLabel = new JLabel(Translator.translate("From")+":");
		JSpinner lowerSpinner = new JSpinner(lowerModel);
		JLabel upperLabel = new JLabel("  "+Translator.translate("To")+":");
		JSpinner upperSpinner = new JSpinner(upperModel);
		
		toolPanel.add(lowerLabel);
		toolPanel.add(lowerSpinner);
		toolPanel.add(upperLabel);
		toolPanel.add(upperSpinner);
		
		JButton duplicateButton = new JButton(Translator.translate("Repeat"));
		duplicateButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] schema = ef.getSchema();
				
				// Spinner values are 1-based and array positions 0-based, hence the minus one.
				int arrayStart = (Integer)lowerModel.getValue()-1;
				int arrayEnd = (Integer)upperModel.getValue()-1;
				
				// Copies the inclusive range cyclically over every entry after it. Example: length
				// 10, From 2, To 4 give arrayStart 1, arrayEnd 3, interval 3 and start 4, so
				// entries 4..9 take the values of entries 1,2,3,1,2,3.
				int interval = arrayEnd-arrayStart+1;
				int start = arrayEnd+1;
				for(int i = start;i<schema.length;i++){
					schema[i] = schema[arrayStart+(i-start)%(interval)];
				}
				// Rebuilds chain from the rewritten schema and forgets the last pressed dot, so a
				// press on that same dot is handled again.
				internalPanel.initChain();
				internalPanel.clearMouseListenerState();
				ecosystem.setModifiedSinceSaved();
				ecosystem.setModifiedSinceGenerated();
			}

			
		});
		
		toolPanel.add(duplicateButton);
		
		JButton resetButton = new JButton(Translator.translate("Reset"));
		resetButton.addActionListener(new ActionListener() {

			
			@Override
			public void actionPerformed(ActionEvent e) {
				// After resetSchema the chain is rebuilt from the panel's schema array and the
				// last pressed dot is forgotten.
				ef.resetSchema();
				internalPanel.initChain();
				internalPanel.clearMouseListenerState();
				ecosystem.setModifiedSinceSaved();
				ecosystem.setModifiedSinceGenerated();
			}
			
		});
		
		toolPanel.add(resetButton);
		
		add(toolPanel,BorderLayout.NORTH);
		// With vertical scrolling off, this minimum height keeps the whole grid visible plus 24
		// pixels.
		setMinimumSize(new Dimension(0,internalPanel.getPreferredSize().height+24));
	}
	
	private class ChronogramPanel extends JPanel{
		
		/**
		 * Generated serialID
		 */
		private static final long serialVersionUID = -2139570744363425289L;
		/**
		 * Border
		 */
		private final static int MARGIN = 16;
		/**
		 * Dot's dimension (diameter in pixel)
		 */
		private final static int DOT_DIAMETER = 8;
		/**
		 * Dot's panel length in pixel
		 */
		private final static int DOT_PANEL_LENGTH = 32;
		/**
		 * Left offset of the first dot column in pixel
		 */
		private final static int DOT_START_LEFT = 96;
		/**
		 * State's label width
		 */
		private final static int LABEL_WIDTH = 72;
		/**
		 * State's label height
		 */
		private final static int LABEL_HEIGHT = 16;
		
		
		
		/**
		 * dock[t][s] is the dot for time point t and state s; within one column the dots are
		 * linked through previousState and nextState, from state 0 up to the last state.
		 */
		private Dot[][] dock;
		/**
		 * chain[t] is the dot of dock[t] whose state is schema[t]; paint reads it and
		 * Dot.mousePressed changes it.
		 */
		private final Dot[] chain;
		private final List<CSpeciesState> states;
		private final int[] schema;
		private final ChronoMouseAdapter listener;
		
		public ChronogramPanel(final List<CSpeciesState> states,final int [] schema){
			super();
			this.schema = schema;
			this.states = states;
			// Null layout: every child is placed by the setBounds and setLocation calls that
			// follow.
			this.setLayout(null);
			// Width is 96 px for the labels, 32 px per time point and a 16 px margin; height is
			// one 32 px row per state plus 64 px that hold the time index labels under the grid.
			setPreferredSize(new Dimension(DOT_START_LEFT+DOT_PANEL_LENGTH*schema.length+MARGIN, DOT_PANEL_LENGTH*(states.size()+1)+DOT_PANEL_LENGTH));
			setBackground(new Color(0,127,0,255));
			int nbState = states.size();
			int nbTimePoint = schema.length;
			for(int i = 0;i<nbState;i++){
				//create state label
				JLabel stateLabel = new JLabel(states.get(i).getStateName());
				stateLabel.setVerticalTextPosition(SwingConstants.CENTER);
				stateLabel.setForeground(Color.YELLOW);
				add(stateLabel);
				// Rows count from the bottom: y = 16 + (nbState-1-i)*32 + 8 centres the 16 px
				// label in its 32 px row.
				stateLabel.setBounds(MARGIN, MARGIN+(nbState-1-i)*DOT_PANEL_LENGTH+(DOT_PANEL_LENGTH-LABEL_HEIGHT)/2, LABEL_WIDTH, LABEL_HEIGHT);
			}
			
			// initDock must run before chain is filled, since initChain picks its dots out of
			// dock.
			initDock();
			//initChain
			chain = new Dot[nbTimePoint];
			initChain();
			listener = new ChronoMouseAdapter();
			addMouseListener(listener);
			addMouseMotionListener(listener);
		}
		
		private void initDock(){
			int nbState = states.size();
			int nbTimePoint = schema.length;
			//initialise this
			dock = new Dot[nbTimePoint][];
			//init dots
			for(int i = 0;i<nbTimePoint;i++){
				dock[i]=new Dot[nbState];
				for(int j = 0;j<nbState;j++){
					dock[i][j] = new Dot(i,j);
					add(dock[i][j]);
					// Column i starts at x = 96 + 32*i; with 3 states, state 0 lands at y = 80 and
					// state 2 at y = 16.
					dock[i][j].setLocation(DOT_START_LEFT+i*DOT_PANEL_LENGTH, MARGIN+(nbState-1-j)*DOT_PANEL_LENGTH);
					dock[i][j].setSize(dock[i][j].getPreferredSize());
					//init link
					if(j>0){
						dock[i][j-1].nextState = dock[i][j];
						dock[i][j].previousState = dock[i][j-1];
					}
				}
				
				// Index labels show 1-based numbers on every sixth column (1, 7, 13, ...) in the
				// row under the grid.
				if(i%6==0){
					//add time index label
					JLabel indexLabel = new JLabel(Integer.toString(i+1),SwingConstants.CENTER);
					add(indexLabel);
					indexLabel.setForeground(Color.YELLOW);
					indexLabel.setBounds(DOT_START_LEFT+i*DOT_PANEL_LENGTH, MARGIN+nbState*DOT_PANEL_LENGTH, DOT_PANEL_LENGTH, MARGIN);
				}
				
			}
		}
		
		private void initChain(){
			int nbTimePoint = schema.length;
			for(int i = 0;i<nbTimePoint;i++){
				// Each schema entry must lie in 0..states-1, else this lookup throws
				// ArrayIndexOutOfBoundsException.
				chain[i]=dock[i][schema[i]];
			}
			repaint();
		}
		
		public void clearMouseListenerState(){
			listener.clearState();
		}
		
		@Override
		public void paint(final Graphics g){
			super.paint(g);
			g.setColor(Color.YELLOW);
			//draw initial line
			Dot init = dock[0][ef.getDefaultStateOrder()];
			if(chain[0]!=init){
				if(chain[0].value>init.value){
					while(init!=chain[0]){
						drawLineBetweenDot(init,init.nextState,g);
						init = init.nextState;
					}
				}else{
					while(init!=chain[0]){
						drawLineBetweenDot(init,init.previousState,g);
						init = init.previousState;
					}
				}
			}
			//draw line
			for(int i = 0;i<chain.length-1;i++){
				Dot from = chain[i];
				Dot via = dock[i+1][chain[i].value];
				Dot to = chain[i+1];
				drawLineBetweenDot(from, via, g);
				
				if(via!=to){
					//draw link between the two explicitly linked Dot
					if(to.value>via.value){
						while(via!=to){
							drawLineBetweenDot(via,via.nextState,g);
							via = via.nextState;
						}
					}else{
						while(via!=to){
							drawLineBetweenDot(via,via.previousState,g);
							via = via.previousState;
						}
					}
				}
			}
			
		}

		private void drawLineBetweenDot(Dot from,Dot to, Graphics g){
			/*
			 * dot generally lies on different rows and columns 
			 */
			final int fromX = from.getLocation().x+MARGIN;
			final int fromY = from.getLocation().y+MARGIN;
			final int toX = to.getLocation().x+MARGIN;
			final int toY = to.getLocation().y+MARGIN;
			int x1,x2,y1,y2;
			//adapt abscissa
			if(fromX == toX){
				x1 = fromX;
				x2 = toX;
			}else if(fromX<toX){
				x1 = fromX+DOT_DIAMETER/2;
				x2 = toX-DOT_DIAMETER/2;
			}else{
				x1 = fromX-DOT_DIAMETER/2;
				x2 = toX+DOT_DIAMETER/2;
			}
			//adapt ordinate
			if(fromY == toY){
				y1 = fromY;
				y2 = toY;
			}else if(fromY<toY){
				y1 = fromY+DOT_DIAMETER/2;
				y2 = toY-DOT_DIAMETER/2;
			}else{
				y1 = fromY-DOT_DIAMETER/2;
				y2 = toY+DOT_DIAMETER/2;
			}
			
			g.drawLine(x1, y1, x2, y2);
		}
		
		private class Dot extends JPanel{
			
			/**
			 * Generated serialID
			 */
			private static final long serialVersionUID = -7738314430590366069L;
			/**
			 * index is the time point (column) and value the state (row) of this dot in dock.
			 */
			public final int index;
			public final int value;
			public Dot previousState;
			public Dot nextState;
			public boolean rollover;
			
			public Dot(final int index,final int value){
				super();
				rollover = false;
				this.index = index;
				this.value = value;
				setMinimumSize(new Dimension(DOT_PANEL_LENGTH,DOT_PANEL_LENGTH));
				setPreferredSize(getMinimumSize());
				setMaximumSize(getMinimumSize());
				setOpaque(false);
			}
			
			@Override
			public void paint(Graphics g){
				super.paint(g);
				g.setColor(Color.BLACK);
				// The 8 px circle sits centred in the 32 px square, spanning 12 to 20; the
				// rollover ring is a 10 px outline drawn around it.
				g.fillOval((DOT_PANEL_LENGTH-DOT_DIAMETER)/2, (DOT_PANEL_LENGTH-DOT_DIAMETER)/2, DOT_DIAMETER, DOT_DIAMETER);
				if(rollover){
					g.drawOval((DOT_PANEL_LENGTH-DOT_DIAMETER-1)/2, (DOT_PANEL_LENGTH-DOT_DIAMETER-1)/2, DOT_DIAMETER+2, DOT_DIAMETER+2);
				}
			}
			
			public void mouseEntered(){
				rollover = true;
				repaint();
			}
			
			public void mouseExited(){
				rollover = false;
				repaint();
			}
			
			public void mousePressed(){
				// Changes this column and each following column that held the same state as this
				// one before the press, stopping at the first column that differs. Example: schema
				// [0,1,1,1,2] and a press on state 2 of column 1 give [0,2,2,2,2].
				int prevValue = chain[index].value;
				int i = index;
				//apply new order from last linked dot
				while(i<chain.length&&chain[i].value==prevValue){
					
					if(value>prevValue){
						// chain[i] walks one linked dot at a time, up or down, until it reaches
						// this dot's state; when the states are equal, chain[i] stays as it is.
						while(chain[i]!=null&&chain[i].value<value)
							chain[i]=chain[i].nextState;
					}else if(value<prevValue){
						while(chain[i]!=null&&chain[i].value>value)
							chain[i]=chain[i].previousState;
					}
					schema[i]=value;
					i++;
				}
				ChronogramPanel.this.repaint();
				// The ecosystem is marked modified even when the press picked the state already
				// shown.
				ecosystem.setModifiedSinceSaved();
				ecosystem.setModifiedSinceGenerated();
			}
			
		}
		
		private class ChronoMouseAdapter extends MouseAdapter{

			/**
			 * The dot under the pointer, whose ring is shown; null when the pointer is over no
			 * dot.
			 */
			private Component lastRolloverComponent;
			/**
			 * The last dot handed a press; the same dot is not pressed again until another dot is
			 * pressed or clearState runs.
			 */
			private Component lastPressedComponent;
			
			public void clearState(){
				lastPressedComponent = null;
			}
			
			@Override
			public void mouseMoved (MouseEvent e){
				// getComponentAt gives the topmost child at the point: a Dot, a label, or the
				// panel itself when no child is there.
				Component c = ChronogramPanel.this.getComponentAt(e.getPoint());
				if(c instanceof Dot){
					if(lastRolloverComponent!=c){
						//rollover a new component
						if(lastRolloverComponent != null) ((Dot)lastRolloverComponent).mouseExited();
						((Dot)c).mouseEntered();
						lastRolloverComponent = c;
					}
				}else if(lastRolloverComponent != null){
					// off every dot: the last one is left
					((Dot)lastRolloverComponent).mouseExited();
					lastRolloverComponent = null;
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e){
				// out of the panel, where no dot is found
				mouseMoved(e);
			}
			
			@Override
			public void mouseDragged(final MouseEvent e){
				// Refreshes the rollover first, then presses each new dot the drag passes over, so
				// dragging across columns sets a run of states.
				mouseMoved(e);
				Component c = ChronogramPanel.this.getComponentAt(e.getPoint());
				if(c instanceof Dot){
					if(lastPressedComponent!=c){
						//press a new component
						((Dot)c).mousePressed();
						lastPressedComponent = c;
					}
				}
			}
			
			@Override
			public void mousePressed(final MouseEvent e){
				Component c = ChronogramPanel.this.getComponentAt(e.getPoint());
				if(c instanceof Dot){
					if(lastPressedComponent!=c){
						//press a new component
						((Dot)c).mousePressed();
						lastPressedComponent = c;
					}
				}
			}
		};
	}
	
}
