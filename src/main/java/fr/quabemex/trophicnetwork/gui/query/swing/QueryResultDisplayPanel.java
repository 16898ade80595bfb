/*
 * Shows the outcome of a finished query in a modal dialog, choosing the layout from the runtime
 * type of the result. The yes/no results and the date result each become one line of text. The
 * which-states result becomes a grid of situations, with a button per row that opens a non-modal
 * timeline dialog. The synthesis result becomes one table of counts over time per species. The
 * constructor builds a shared button panel, lets one init method fill the centre and set the
 * content pane's preferred size, then packs. Timeline dialogs are kept in subDialogs so that OK
 * can close them together with the main dialog, and the timeline and synthesis views share one
 * colour table indexed by state number.
 */
package fr.quabemex.trophicnetwork.gui.query.swing;

import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultAlways;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultNever;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultSynthesis;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultTimedReachable;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichDate;
import fr.quabemex.trophicnetwork.core.query.result.QueryResultWhichStates;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class QueryResultDisplayPanel extends JDialog {

	private static final long serialVersionUID = -7363835903348128761L;

	/**
	 * Timeline dialogs opened from the which-states grid. They are non-modal and owned by this
	 * dialog, and the OK handler disposes each one before this dialog. Entries are only ever
	 * added.
	 */
	Collection<JDialog> subDialogs = new ArrayList<JDialog>(); 
	
	/**
	 * Pixel sizes for the which-states grid: the situation title column, one grid unit, and the
	 * row height. A species cell takes two units and the path button one.
	 */
	private final static int WHICH_STATES_TITLE_WIDTH = 96;
	private final static int WHICH_STATES_GRID_WIDTH = 64;
	private final static int WHICH_STATES_GRID_HEIGHT = 24;

	
	/**
	 * The dialog is modal over the parent, so the caller's setVisible(true) blocks until it is
	 * closed. Resizing is off, so the size pack() derives from the content pane's preferred size
	 * is final.
	 */
	public QueryResultDisplayPanel(JFrame parent, QueryResult<?, ?, ?> query) {
		super(parent, Translator.translate("Result"), true);
		
		setResizable(false);
		
		final JPanel buttonPanel = new JPanel();
		final JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Child timeline dialogs are non-modal, so they are closed here explicitly before
				// this dialog goes.
				for(JDialog dialog : subDialogs) {
					dialog.dispose();
				}
				QueryResultDisplayPanel.this.dispose();
			}
		});
		buttonPanel.add(okButton);

		getContentPane().setLayout(new BorderLayout());
		
		// At most one branch runs, and each init method adds the centre component and sets the
		// content pane's preferred size. A result of any other type gets no centre component, only
		// the OK button.
		if(query instanceof QueryResultAlways) {
			initAlways((QueryResultAlways) query);	
		}
		else if(query instanceof QueryResultReachable) {
			initReachable((QueryResultReachable) query);	
		}
		else if(query instanceof QueryResultNever) {
			initNever((QueryResultNever) query);	
		}
		else if(query instanceof QueryResultTimedReachable) {
			initTimedReachable((QueryResultTimedReachable) query);	
		}
		else if(query instanceof QueryResultWhichDate) {
			initInteger((QueryResultWhichDate) query);	
		}
		else if(query instanceof QueryResultWhichStates) {
			initWhichStates((QueryResultWhichStates) query);	
		}
		else if(query instanceof QueryResultSynthesis) {
			// Only the synthesis view receives the button panel, because it adds its own Save
			// Image button beside OK.
			initSynthesis((QueryResultSynthesis) query, buttonPanel);	
		}
		
		// Added after the init call, so any extra button placed by initSynthesis is already in the
		// panel.
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}
	
	/**
	 * Shows a single integer result and is used for the which-date result. The value -1 is shown
	 * as the translated 'Not possible'. Any other value is printed as is, so 12 yields 'Result:
	 * 12'. A null result leaves the label empty, but the dialog still opens.
	 */
	private void initInteger(QueryResult<?,?,Integer> query) {
		final JLabel resultLabel = new JLabel("", JLabel.CENTER);
		resultLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
		Integer result = query.getResult();
		if(result != null) {
			if(result == -1 ) {
				resultLabel.setText(new StringBuilder(String.valueOf(Translator.translate("Result"))).append(": ")
						.append(Translator.translate("Not possible"))
					.toString()
				);
			}
			else {
				resultLabel.setText(new StringBuilder(String.valueOf(Translator.translate("Result"))).append(": ")
					.append(result.toString())
					.toString()
				);
			}
		}
		getContentPane().add(resultLabel, BorderLayout.CENTER);
		getContentPane().setPreferredSize(new Dimension(180, 64));
	}

	/**
	 * True is shown in blue and false in red. The label relies on Swing's HTML rendering, which
	 * needs the text wrapped in html tags. A null result leaves the label blank.
	 */
	private void initAlways(QueryResultAlways query) {
		final JLabel resultLabel = new JLabel("", JLabel.CENTER);
		resultLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
		Boolean result = query.getResult();
		if(result != null) {
			if(result) {
				resultLabel.setText(new StringBuilder("<html>").append(Translator.translate("Result")).append(": ")
					.append("<font color=#0000FF>")
					.append(Translator.translate("Always True"))
					.append("</font></html>")
					.toString()
				);
			}
			else {
				resultLabel.setText(new StringBuilder("<html>").append(Translator.translate("Result")).append(": ")
					.append("<font color=#FF0000>")
					.append(Translator.translate("Not Always True"))
					.append("</font></html>")
					.toString()
				);
			}
		}
		getContentPane().add(resultLabel, BorderLayout.CENTER);
		getContentPane().setPreferredSize(new Dimension(300, 64));
	}

	/**
	 * Same layout as initAlways: true reads 'May Happen' in blue, and false reads 'Never Happen'
	 * in red.
	 */
	private void initReachable(QueryResultReachable query) {
		final JLabel resultLabel = new JLabel("", JLabel.CENTER);
		resultLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
		Boolean result = query.getResult();
		if(result != null) {
			if(result) {
				resultLabel.setText(new StringBuilder("<html>").append(Translator.translate("Result")).append(": ")
					.append("<font color=#0000FF>")
					.append(Translator.translate("May Happen"))
					.append("</font></html>")
					.toString()
				);
			}
			else {
				resultLabel.setText(new StringBuilder("<html>").append(Translator.translate("Result")).append(": ")
					.append("<font color=#FF0000>")
					.append(Translator.translate("Never Happen"))
					.append("</font></html>")
					.toString()
				);
			}
		}
		getContentPane().add(resultLabel, BorderLayout.CENTER);
		getContentPane().setPreferredSize(new Dimension(300, 64));
	}
	
	/**
	 * The wording is the reverse of initReachable: true shows 'Never Happen' in blue and false
	 * shows 'May Happen' in red. Blue therefore always marks a true result.
	 */
	private void initNever(QueryResultNever query) {
		final JLabel resultLabel = new JLabel("", JLabel.CENTER);
		resultLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
		Boolean result = query.getResult();
		if(result != null) {
			if(result) {
				resultLabel.setText(new StringBuilder("<html>").append(Translator.translate("Result")).append(": ")
					.append("<font color=#0000FF>")
					.append(Translator.translate("Never Happen"))
					.append("</font></html>")
					.toString()
				);
			}
			else {
				resultLabel.setText(new StringBuilder("<html>").append(Translator.translate("Result")).append(": ")
					.append("<font color=#FF0000>")
					.append(Translator.translate("May Happen"))
					.append("</font></html>")
					.toString()
				);
			}
		}
		getContentPane().add(resultLabel, BorderLayout.CENTER);
		getContentPane().setPreferredSize(new Dimension(300, 64));
	}

	/**
	 * Same pattern as initReachable, with the wording tied to a given date.
	 */
	private void initTimedReachable(QueryResultTimedReachable query) {
		final JLabel resultLabel = new JLabel("", JLabel.CENTER);
		resultLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
		Boolean result = query.getResult();
		if(result != null) {
			if(result) {
				resultLabel.setText(new StringBuilder("<html>").append(Translator.translate("Result")).append(": ")
					.append("<font color=#0000FF>")
					.append(Translator.translate("Reachable at this date"))
					.append("</font></html>")
					.toString()
				);
			}
			else {
				resultLabel.setText(new StringBuilder("<html>").append(Translator.translate("Result")).append(": ")
					.append("<font color=#FF0000>")
					.append(Translator.translate("Never happen at this date"))
					.append("</font></html>")
					.toString()
				);
			}
		}
		getContentPane().add(resultLabel, BorderLayout.CENTER);
		getContentPane().setPreferredSize(new Dimension(300, 64));
	}

	/**
	 * Lays out one GridBagLayout row per situation: a numbered title cell, one two-unit cell per
	 * species holding its name and state, then a '+' button that opens that situation's timeline.
	 * Rows alternate white and light grey by index. The panel size is computed from the constants
	 * rather than from the components.
	 */
	private void initWhichStates(final QueryResultWhichStates query) {
		final JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		List<Map<String, String>> result = query.getResult();
		// Row height is fixed, so 5 situations give 5 * 24 = 120 pixels.
		int height = result.size() * WHICH_STATES_GRID_HEIGHT;
		int width = 0;
		// The counter is advanced at the end of the body rather than in the header.
		for (int i = 0; i < result.size();) {
			Color background = (i%2 == 0) ? Color.WHITE : Color.LIGHT_GRAY;
			Map<String,String> oneSituation = result.get(i);
			// gridy is the situation number, so each situation occupies its own row.
			c.gridy = i;
			c.gridx = 0;
			c.gridwidth = 1;
			// Titles count from 1, so row 0 reads 'Situation 1'.
			final JLabel titleLabel = new JLabel(new StringBuilder(String.valueOf(Translator.translate("Situation"))).append(" ").append(i+1).toString(), JLabel.LEFT);
			titleLabel.setBorder(BorderFactory.createLoweredBevelBorder());
			titleLabel.setBackground(background);
			titleLabel.setOpaque(true);
			titleLabel.setPreferredSize(new Dimension(WHICH_STATES_TITLE_WIDTH, WHICH_STATES_GRID_HEIGHT));
			// Pinning the minimum and maximum to the preferred size stops GridBagLayout from
			// shrinking or stretching the cell.
			titleLabel.setMaximumSize(titleLabel.getPreferredSize());
			titleLabel.setMinimumSize(titleLabel.getPreferredSize());
			dataPanel.add(titleLabel, c);
			c.gridx++;
			c.gridwidth = 2;
			// Columns follow each map's iteration order, so species line up across rows only when
			// every map iterates in the same order.
			for(final String name : oneSituation.keySet()) {
				final JPanel oneSpeciesPanel = new JPanel();
				oneSpeciesPanel.setLayout(new GridLayout(1,2));
				oneSpeciesPanel.setBorder(BorderFactory.createLoweredBevelBorder());
				oneSpeciesPanel.setBackground(background);
				oneSpeciesPanel.setOpaque(true);
				oneSpeciesPanel.setPreferredSize(new Dimension(2 * WHICH_STATES_GRID_WIDTH, WHICH_STATES_GRID_HEIGHT));
				oneSpeciesPanel.setMinimumSize(oneSpeciesPanel.getPreferredSize());
				oneSpeciesPanel.setMaximumSize(oneSpeciesPanel.getPreferredSize());
				String state = oneSituation.get(name);
				final JLabel nameLabel = new JLabel(name, JLabel.CENTER);
				final JLabel stateLabel = new JLabel(state, JLabel.CENTER);
				oneSpeciesPanel.add(nameLabel);
				oneSpeciesPanel.add(stateLabel);
				dataPanel.add(oneSpeciesPanel, c);
				// Each species cell spans two columns, so the next one starts two columns further
				// on.
				c.gridx += 2;
			}
			// Copy of the loop counter, needed because the anonymous listener can only capture
			// effectively final locals.
			final int index = i;
			c.gridwidth = 1;
			final JButton pathButton = new JButton("+");
			pathButton.setPreferredSize(new Dimension(WHICH_STATES_GRID_WIDTH, WHICH_STATES_GRID_HEIGHT));
			dataPanel.add(pathButton, c);
			pathButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Every link of the trace must be present, and the trace list needs an entry
					// for this row, since situation i shows trace i. Otherwise a warning is shown
					// instead of a timeline.
					if(query.getTrace() != null
							&& query.getTrace().getNames() != null 
							&& query.getTrace().getStateNameList() != null 
							&& query.getTrace().getTraceList() != null 
							&& query.getTrace().getTraceList().size() > index) {
						// getData1() becomes the timeline's last time step.
						JDialog path = new PathDisplay(query.getTrace().getNames(), query.getTrace().getStateNameList(), query.getTrace().getTraceList().get(index), query.getData1());
						// Registered here so the main OK button closes it as well.
						subDialogs.add(path);
						// Opens at the button's screen position, next to the row that was clicked.
						path.setLocation(pathButton.getLocationOnScreen());
						path.setVisible(true);
					}
					else {
						JOptionPane.showMessageDialog(
							QueryResultDisplayPanel.this, 
							"There is no trace to display", 
							"Error", JOptionPane.WARNING_MESSAGE
						);
					}
					
				}
				
			});
			// Row width is the title plus two units per species plus one unit for the button. With
			// 3 species that is 96 + (3 * 2 + 1) * 64 = 544. The widest row sets the panel width.
			width = Math.max(width, WHICH_STATES_TITLE_WIDTH + (oneSituation.size() * 2 + 1) * WHICH_STATES_GRID_WIDTH);
			i++;
		}
		
		dataPanel.setPreferredSize(new Dimension(width, height));
		dataPanel.setMinimumSize(dataPanel.getPreferredSize());
		
		// Scroll bars are always shown, so large grids scroll inside the capped dialog size.
		final JScrollPane view = new JScrollPane(dataPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		view.getHorizontalScrollBar().setUnitIncrement(16);
		view.getVerticalScrollBar().setUnitIncrement(16);
		getContentPane().add(view, BorderLayout.CENTER);
		// Adds room for the scroll bars and the button row, capped at 1024 by 768. For example,
		// width 544 and height 120 give 564 by 184.
		getContentPane().setPreferredSize(new Dimension(Math.min(width + 20, 1024), Math.min(height + 64, 768)));
	}

	/**
	 * Non-modal window that draws, for one situation's trace, a titled panel per species with its
	 * states over time. The trace maps a species id to time-to-state entries. These are first
	 * reduced to an array per species that keeps only the steps where the state changes. A column
	 * is then drawn for each time at which any species changes, and in every column the current
	 * state's row is coloured.
	 */
	private class PathDisplay extends JDialog {
		
		private static final long serialVersionUID = -463134153235642199L;

		public PathDisplay(Map<String, String> names, Map<String, List<String>> stateNameList, Map<String, Map<Integer, Integer>> trace, final int timeLimit) {
			// Owned by the outer dialog but non-modal, so several timelines can be open while the
			// main dialog stays usable.
			super(QueryResultDisplayPanel.this, false);
			getContentPane().setLayout(new BorderLayout());
			// ids fixes one iteration order of the trace keys, so events, panels and the later
			// name lookups line up by index.
			final int nbSpecies = trace.size();
			String[] ids = new String[nbSpecies];
			Integer[][] events = new Integer[nbSpecies][];
			int index = 0;
			for(String speciesID : trace.keySet()) {
				ids[index] = speciesID;
				// One slot per time step from 0 to timeLimit inclusive. Trace times are used
				// directly as indices, so they must lie in that range. Steps with no trace entry
				// stay null.
				events[index] = new Integer[timeLimit+1];
				for(Integer time : trace.get(speciesID).keySet()) {
					events[index][time] = trace.get(speciesID).get(time);
				}
				// Keep only the dates where the state changes
				Integer lastState = events[index][0]; 
				// Blanks out repeated states so only changes remain: states 1,1,2,2,1 at times 0
				// to 4 become 1,null,2,null,1. Leading nulls are passed over until the first known
				// state.
				for(int i = 1; i <= timeLimit; i++) {
					if(lastState == null && events[index][i] != null) {
						lastState = events[index][i];							
					}
					else if(lastState != null && events[index][i] != null) {
						if(lastState.equals(events[index][i])) {
							events[index][i] = null;
						}
						else {
							lastState = events[index][i];
						}
					}
				}
				index++;
			}

			final JPanel dataPanel = new JPanel();
			dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
			final JPanel[] panels = new JPanel[nbSpecies];
			final GridBagConstraints c = new GridBagConstraints();
			c.gridwidth = 1;
			c.gridheight = 1;
			c.gridx = 0;
			// Title cells share one size. TITLE_WIDTH and GRID_HEIGHT are static fields of the
			// outer class, declared further down.
			final Dimension titleLabelSize = new Dimension(TITLE_WIDTH, GRID_HEIGHT);
			for(index = 0; index < nbSpecies; index++) {
				panels[index] = new JPanel();
				panels[index].setLayout(new GridBagLayout());
				panels[index].setBorder(BorderFactory.createTitledBorder(names.get(ids[index])));
				List<String> stateNames = stateNameList.get(ids[index]);
				JLabel timeLabel = new JLabel("Time", JLabel.RIGHT);
				timeLabel.setBorder(BorderFactory.createLoweredBevelBorder());
				timeLabel.setPreferredSize(titleLabelSize);
				timeLabel.setMinimumSize(titleLabelSize);
				c.gridy = 0;
				panels[index].add(timeLabel, c);
				// States are added from the highest index down, and state j goes to row size - j.
				// With 3 states, state 2 sits on row 1 just under the time row and state 0 on row
				// 3. Its colour bgColors[j] matches the cells drawn for that state.
				for(int j = stateNames.size() - 1; j >= 0; j--) {
					JLabel stateNameLabel = new JLabel(stateNames.get(j), JLabel.RIGHT);
					stateNameLabel.setOpaque(true);
					stateNameLabel.setBackground(bgColors[j]);
					stateNameLabel.setPreferredSize(titleLabelSize);
					stateNameLabel.setMinimumSize(titleLabelSize);
					c.gridy = stateNames.size() - j;
					panels[index].add(stateNameLabel, c);
				}
			}
			
			final Integer[] lastState = new Integer[nbSpecies];
			c.gridx = 0;
			final Dimension eventLabelSize = new Dimension(GRID_WIDTH, GRID_HEIGHT);
			// Visits every time step but adds a column only where at least one species changes.
			// The width therefore depends on the number of change times, not on timeLimit.
			for(int time = 0; time <= timeLimit; time++) {
				boolean found = false;
				for(int i = 0; i< nbSpecies; i++) {
					found = found || events[i][time] != null;
				}
				if(found) {
					// gridx counts the columns made so far, and column 0 holds the titles.
					c.gridx++;
					// Every species gets a cell in each column, even without a change of its own,
					// so all panels share the same columns. lastState carries each species' state
					// forward from its previous change.
					for(int i = 0; i< nbSpecies; i++) {
						if(events[i][time] != null) {
							lastState[i] = events[i][time];
						}
						JLabel timeLabel = new JLabel(Integer.toString(time), JLabel.CENTER);
						timeLabel.setBorder(BorderFactory.createLoweredBevelBorder());
						timeLabel.setPreferredSize(eventLabelSize);
						timeLabel.setMinimumSize(eventLabelSize);
						c.gridy = 0;
						panels[i].add(timeLabel, c);

						JLabel eventLabel = new JLabel();
						eventLabel.setOpaque(true);
						eventLabel.setBackground(bgColors[lastState[i]]);
						eventLabel.setPreferredSize(eventLabelSize);
						eventLabel.setMinimumSize(eventLabelSize);
						// Uses the same row formula as the state name labels, so the coloured cell
						// sits level with its state's name.
						c.gridy = stateNameList.get(ids[i]).size() - lastState[i];
						panels[i].add(eventLabel, c);
					}
				}
			}
			// After the loop, gridx equals the number of change columns, so 4 columns give 96 + 48
			// * 4 = 288.
			int width = TITLE_WIDTH + GRID_WIDTH * c.gridx;
			int height = 0;
			for(index = 0; index < nbSpecies; index++) {
				// One row per state plus the time row, plus 24 pixels for the titled border. For
				// example, 3 states give 24 * 4 + 24 = 120.
				int oneHeight = GRID_HEIGHT * (stateNameList.get(ids[index]).size() + 1) + 24;
				height += oneHeight;
				panels[index].setPreferredSize(new Dimension(width, oneHeight));
				dataPanel.add(panels[index]);
			}
			dataPanel.setPreferredSize(new Dimension(width, height));
			dataPanel.setMinimumSize(dataPanel.getPreferredSize());
			
			final JScrollPane view = new JScrollPane(dataPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			view.getVerticalScrollBar().setUnitIncrement(10);
			view.getHorizontalScrollBar().setUnitIncrement(10);
			getContentPane().add(view, BorderLayout.CENTER);
			
			final JPanel buttonPanel = new JPanel();
			final JButton saveImageButton = new JButton("Save Image");
			saveImageButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Save the image
					final JFileChooser fileChooser = new JFileChooser();
					fileChooser.setFileFilter(new FileFilter() {

						@Override
						public String getDescription() {
							return ".png Portable Network Graphics";
						}

						@Override
						public boolean accept(File f) {
							// Directories are accepted so the user can navigate, and the extension
							// test ignores case.
							if(f != null && (f.isDirectory() || f.getAbsolutePath().toLowerCase().endsWith(".png"))) {
								return true;
							}
							return false;
						}});
					// If the chosen file exists, the user is asked. Yes keeps it. No reopens the
					// chooser and the loop checks the new choice again. Cancel, or cancelling the
					// chooser, aborts. Closing the question without answering matches no case, so
					// it is asked again.
					if(fileChooser.showSaveDialog(PathDisplay.this) == JFileChooser.APPROVE_OPTION ) {
						File file = fileChooser.getSelectedFile();
						while(file != null && file.exists()) {
							int answer = JOptionPane.showConfirmDialog(
									PathDisplay.this, 
									new StringBuilder(String.valueOf(Translator.translate("File exists already.")))
										.append("\n")
										.append(Translator.translate("Are you sure to overwrite it?"))
										.toString(), 
									Translator.translate("Confirm"), 
									JOptionPane.YES_NO_CANCEL_OPTION, 
									JOptionPane.QUESTION_MESSAGE
							);
							switch(answer) {
							case JOptionPane.YES_OPTION:
								// Write the file
								file = null;
								break;
							case JOptionPane.NO_OPTION:
								// Select an other file
								if(fileChooser.showSaveDialog(PathDisplay.this) == JFileChooser.APPROVE_OPTION ) {
									file = fileChooser.getSelectedFile();
								}
								else {
									return;
								}
								break;
							case JOptionPane.CANCEL_OPTION:
								// Nothing to do !!
								return;
							}
						}
						// The image takes the panel's preferred size, set above from the computed
						// width and height. The panel then paints itself into the image's
						// graphics.
						final BufferedImage image = new BufferedImage(dataPanel.getPreferredSize().width, dataPanel.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
						dataPanel.paint(image.createGraphics());
						try {
							// Writes to the chooser's current selection, which after a No answer
							// is the file picked last. The local file is null after Yes, so it is
							// not used here.
							ImageIO.write(image, "png", fileChooser.getSelectedFile());
						} catch (IOException e1) {
							JOptionPane.showMessageDialog(PathDisplay.this, "Error while saving image", "Warning", JOptionPane.WARNING_MESSAGE);
						}
					}
				}
				
			});
			buttonPanel.add(saveImageButton);
			final JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					PathDisplay.this.dispose();
				}
				
			});
			buttonPanel.add(okButton);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			
			getContentPane().setPreferredSize(new Dimension(Math.min(width + 20, 800), Math.min(height + 64, 600)));
			pack();
			// Called after pack(), so the OK button holds the keyboard focus when the window
			// opens.
			okButton.requestFocusInWindow();
		}
	}
	
	/**
	 * Cell sizes shared by the timeline and the synthesis view.
	 */
	private final static int GRID_WIDTH = 48;
	private final static int GRID_HEIGHT = 24;
	private final static int TITLE_WIDTH = 96;
	
	/**
	 * One colour per state index, shared by the timeline and the synthesis view so that a given
	 * state number looks the same in both. Index 0 is red.
	 */
	private final Color[] bgColors = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.MAGENTA };
	
	/**
	 * Builds one titled panel per species. A header row lists times from 0 to getData1() in steps
	 * of getData2(), followed by one row per state key with its count at each time. Zero counts
	 * are left blank and uncoloured.
	 */
	private void initSynthesis(QueryResultSynthesis query, JPanel buttonPanel) {
		final JPanel dataPanel = new JPanel();
		Map<String, Map<String,List<Integer>>> result = query.getResult();
		int height = 0;
		int width = 0;
		dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
		final Dimension valueLabelSize = new Dimension(GRID_WIDTH, GRID_HEIGHT);
		final Dimension stateLabelSize = new Dimension(TITLE_WIDTH, GRID_HEIGHT);
		for(String speciesName : result.keySet()) {
			final JPanel oneSpeciesPanel = new JPanel();
			oneSpeciesPanel.setBorder(BorderFactory.createTitledBorder(speciesName));
			oneSpeciesPanel.setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();
			c.gridy = 0;
			final Map<String,List<Integer>> oneSpeciesResult = result.get(speciesName);
			// Keys are copied into an array so the rows can be walked in reverse by index.
			final String[] keys = oneSpeciesResult.keySet().toArray(new String[0]);
			final Integer limit = query.getData1();
			final Integer interval = query.getData2();
			c.gridx = 0;
			final JLabel stateLabel = new JLabel();
			stateLabel.setPreferredSize(stateLabelSize);
			stateLabel.setMaximumSize(stateLabel.getPreferredSize());
			stateLabel.setMinimumSize(stateLabel.getPreferredSize());
			// The corner label spans three grid columns, so time columns start at gridx 3. The
			// state labels below use the same span.
			c.gridwidth = 3;
			oneSpeciesPanel.add(stateLabel, c);
			c.gridx = 3;
			c.gridwidth = 1;
			// With limit 10 and interval 5, the header shows 0, 5 and 10 in columns 3 to 5. Each
			// key's value list fills columns from 3 onward in the same way, one value per column.
			for(Integer time = 0; time <= limit; time += interval) {
				final JLabel valueLabel = new JLabel(time.toString(), JLabel.CENTER);
				valueLabel.setPreferredSize(valueLabelSize);
				valueLabel.setMaximumSize(valueLabel.getPreferredSize());
				valueLabel.setMinimumSize(valueLabel.getPreferredSize());
				oneSpeciesPanel.add(valueLabel, c);
				c.gridx++;
			}
			// Width from the header: three times leave gridx at 6, which gives 6 * 48 = 288.
			width = Math.max(width, c.gridx * GRID_WIDTH);
			c.gridy = 1;
			// Keys are listed last first, so row 1 shows the last key. The colour index
			// keys.length - gridy equals i, so each cell takes its key's position as its state
			// colour, as in the timeline.
			for(int i = keys.length - 1; i >= 0; i--) {
				c.gridx = 0;
				final JLabel stateLabel2 = new JLabel(keys[i], JLabel.CENTER);
				stateLabel2.setPreferredSize(stateLabelSize);
				stateLabel2.setMaximumSize(stateLabel2.getPreferredSize());
				stateLabel2.setMinimumSize(stateLabel2.getPreferredSize());
				c.gridwidth = 3;
				oneSpeciesPanel.add(stateLabel2, c);
				c.gridx = 3;
				c.gridwidth = 1;
				for(Integer value : oneSpeciesResult.get(keys[i])) {
					final JLabel valueLabel = new JLabel("", JLabel.CENTER);
					valueLabel.setPreferredSize(valueLabelSize);
					valueLabel.setMaximumSize(valueLabel.getPreferredSize());
					valueLabel.setMinimumSize(valueLabel.getPreferredSize());
					if(!value.equals(0)) {
						valueLabel.setText(value.toString());
						valueLabel.setBackground(bgColors[keys.length-c.gridy]);
						valueLabel.setOpaque(true);
					}
					oneSpeciesPanel.add(valueLabel, c);
					c.gridx++;
				}
				width = Math.max(width,c.gridx * 24);
				c.gridy++;
			}
			// After the rows, gridy equals keys.length + 1 including the header. For example, 3
			// keys give 4 * 24 + 36 = 132 pixels, the extra covering the titled border.
			height += c.gridy * GRID_HEIGHT + 36;
			dataPanel.add(oneSpeciesPanel);
		}
		
		dataPanel.setPreferredSize(new Dimension(width, height));
		dataPanel.setMinimumSize(dataPanel.getPreferredSize());
		
		// Goes into the shared button panel, so it appears beside the dialog's OK button. Its save
		// flow matches the timeline's own Save Image button.
		final JButton saveImageButton = new JButton("Save Image");
		saveImageButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Save the image
				final JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileFilter(new FileFilter() {

					@Override
					public String getDescription() {
						return ".png Portable Network Graphics";
					}

					@Override
					public boolean accept(File f) {
						if(f != null && (f.isDirectory() || f.getAbsolutePath().toLowerCase().endsWith(".png"))) {
							return true;
						}
						return false;
					}});
				if(fileChooser.showSaveDialog(QueryResultDisplayPanel.this) == JFileChooser.APPROVE_OPTION ) {
					File file = fileChooser.getSelectedFile();
					while(file != null && file.exists()) {
						int answer = JOptionPane.showConfirmDialog(
								QueryResultDisplayPanel.this, 
								new StringBuilder(String.valueOf(Translator.translate("File exists already.")))
									.append("\n")
									.append(Translator.translate("Are you sure to overwrite it?"))
									.toString(), 
								Translator.translate("Confirm"), 
								JOptionPane.YES_NO_CANCEL_OPTION, 
								JOptionPane.QUESTION_MESSAGE
						);
						switch(answer) {
						case JOptionPane.YES_OPTION:
							// Write the file
							file = null;
							break;
						case JOptionPane.NO_OPTION:
							// Select an other file
							if(fileChooser.showSaveDialog(QueryResultDisplayPanel.this) == JFileChooser.APPROVE_OPTION ) {
								file = fileChooser.getSelectedFile();
							}
							else {
								return;
							}
							break;
						case JOptionPane.CANCEL_OPTION:
							// Nothing to do !!
							return;
						}
					}
					// Uses the panel's current size, so the image matches the panel as it is laid
					// out on screen.
					final BufferedImage image = new BufferedImage(dataPanel.getSize().width, dataPanel.getSize().height, BufferedImage.TYPE_INT_RGB);
					dataPanel.paint(image.createGraphics());
					try {
						ImageIO.write(image, "png", fileChooser.getSelectedFile());
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(QueryResultDisplayPanel.this, "Error while saving image", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
					
			}
			
		});
		buttonPanel.add(saveImageButton);
		
		final JScrollPane view = new JScrollPane(dataPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		view.getHorizontalScrollBar().setUnitIncrement(16);
		view.getVerticalScrollBar().setUnitIncrement(16);
		getContentPane().add(view, BorderLayout.CENTER);
		// Adds 20 and 96 pixels around the content for the scroll bars and the button row, capped
		// at 1024 by 768.
		getContentPane().setPreferredSize(new Dimension(Math.min(width + 20, 1024), Math.min(height + 96, 768)));
	}
}
