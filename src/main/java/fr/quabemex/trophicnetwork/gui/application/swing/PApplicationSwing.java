/*
 * Builds the main application frame: a two-tab pane for an ecosystem editor panel and a query
 * panel, a menu bar, and a separate report window. User actions flow one way, from menu items, the
 * window close box and selecting the query tab, into calls on the CApplication controller. The
 * controller calls back through the PApplication methods here to show dialogs, ask for file names,
 * install the tab panels, switch tabs and change the cursor. The constructor builds everything and
 * shows the frame, but the tabs stay empty until setPEcosystem and setPQueryLauncher supply
 * panels. Modal dialogs block until closed, so the asking methods return the user's answer
 * directly.
 */
package fr.quabemex.trophicnetwork.gui.application.swing;

import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.gui.application.PApplication;
import fr.quabemex.trophicnetwork.gui.ecosystem.PEcoSystem;
import fr.quabemex.trophicnetwork.gui.query.PQueryLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * The class for main window
 *
 */
public class PApplicationSwing extends JFrame implements PApplication {
	
	private static final long serialVersionUID = -233460051405044522L;
	/**
	 * Tab positions: setupUI inserts each tab at its constant, and setComponentAt,
	 * setSelectedIndex and the change listener all rely on these staying 0 and 1 in insertion
	 * order.
	 */
	private static final int ECOSYSTEM_PANEL_INDEX = 0;
	private static final int QUERY_PANEL_INDEX = 1;
	
	/**
	 * Controller that receives every user action and supplies every setting shown in the parameter
	 * dialog; it is set once in the constructor.
	 */
	private final CApplication ctrl;
	
	/**
	 * Panels currently installed in the two tabs; each is assigned only when the cast in
	 * setPEcosystem or setPQueryLauncher succeeds.
	 */
	private JPanel ecosystemPanel;
	private JPanel queryPanel;
	
	private JTabbedPane tabPane;
	
	/**
	 * Report frame built once by setupReportWindow and reused by every displayGenerationReport
	 * call.
	 */
	private JFrame reportWindow;
	private JScrollPane reportView;
	/**
	 * True while reportView is attached to the report window's content pane; the detail button
	 * flips the flag together with the attachment, so the two stay in step.
	 */
	private boolean showReport;
	private JTextArea reportArea;
	private JTextArea characteristicArea;
	
	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenu toolMenu;
	private JMenu optionMenu;
	private JMenu aboutMenu;
	private JMenuItem fileNewMenu;
	private JMenuItem fileOpenMenu;
	private JMenuItem fileSaveMenu;
	private JMenuItem fileSaveAsMenu;
	private JMenuItem fileImportSpeciesMenu;
	private JMenuItem fileExportSpeciesMenu;
	private JMenuItem fileExportQueryXMLMenu;
	private JMenuItem fileExportQueryTextMenu;
	private JMenuItem fileExitMenu;
	private JMenuItem toolGenerateMenu;
	private JMenuItem toolReportMenu;
	private JMenuItem toolOpenUPPAAL;
	private JMenuItem toolExportImage;
	private JMenuItem optionParameterMenu;
	private JMenuItem aboutAboutMenu;
	
	/**
	 * Result of chooseSpecies: set to -1 before its modal dialog opens and written only by the OK
	 * listener, so the method returns -1 on Cancel or the close box.
	 */
	private int selectedIndex;
	
	/**
	 * Builds the whole window and makes it visible before returning, so the frame appears with
	 * empty tabs until the controller installs panels.
	 */
	public PApplicationSwing(final CApplication ctrl) {
		this.ctrl = ctrl;
		setupUI();
	}
	
	private void setupUI() {
		// The menu and report window are built before the frame is packed, so the menu bar's
		// height counts in the packed size and the report components exist before
		// displayGenerationReport can use them.
		setupMenu();
		
		setupReportWindow();
		
		// Tabs are inserted with null components as placeholders; setPEcosystem and
		// setPQueryLauncher later replace them at the same indices.
		tabPane = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabPane.insertTab(Translator.translate("Network Editor"), null, null, Translator.translate("Edit an ecosystem"), ECOSYSTEM_PANEL_INDEX);
		tabPane.insertTab(Translator.translate("Query"), null, null, Translator.translate("Launch query on ecosystem"), QUERY_PANEL_INDEX);
		// Fires only when the selected index actually changes, so the controller is told each time
		// the user or turnToQuery moves to the query tab, but not again while it stays selected.
		tabPane.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				if (tabPane.getSelectedIndex() == QUERY_PANEL_INDEX)
					ctrl.aboutToQuery();
			}
		});
		
		getContentPane().add(tabPane);
		
		// If the icon cannot be read, the exception is ignored and the frame keeps the platform's
		// default icon.
		try {
			setIconImage(ImageIO.read(CApplication.APPLICATION_ICON));
		} catch (IOException e1) {
		}
		
		// pack honours the preferred size, so the frame opens at 1024x768 and the user can shrink
		// it to 640x480 but no further.
		setMinimumSize(new Dimension(640, 480));
		setPreferredSize(new Dimension(1024, 768));
		addWindowListener(new MainWindowAdapter());
		// The close box does nothing by itself, so whether the application closes is left to
		// ctrl.exit(), the same call the Exit menu item makes.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		pack();
		setVisible(true);
	}
	
	/**
	 * Routes the window close box to the controller; it is the only reaction to closing, because
	 * the default close operation does nothing.
	 */
	private class MainWindowAdapter extends WindowAdapter {
		
		public void windowClosing(WindowEvent e) {
			ctrl.exit();
		}
	}
	
	/**
	 * Builds the menus in bar order File, Tool, Option, About, each label translated through
	 * Translator. Each item is wired to a single controller call, except Parameters, which opens
	 * the dialog in this class, and About..., which shows a message box.
	 */
	private void setupMenu() {
		menuBar = new JMenuBar();
		fileMenu = new JMenu(Translator.translate("File"));
		fileMenu.setMnemonic(KeyEvent.VK_F);
		
		// setup the file menu
		fileNewMenu = new JMenuItem(Translator.translate("New"), new ImageIcon(CApplication.DEFAULT_NEW_ICON));
		fileNewMenu.setMnemonic(KeyEvent.VK_N);
		// Ctrl+N, Ctrl+O and Ctrl+S work anywhere in the frame, while the mnemonics apply only
		// with the menu open.
		fileNewMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
		
		fileOpenMenu = new JMenuItem(Translator.translate("Open"), new ImageIcon(CApplication.DEFAULT_OPEN_ICON));
		fileOpenMenu.setMnemonic(KeyEvent.VK_O);
		fileOpenMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		
		fileSaveMenu = new JMenuItem(Translator.translate("Save"), new ImageIcon(CApplication.DEFAULT_SAVE_ICON));
		fileSaveMenu.setMnemonic(KeyEvent.VK_S);
		fileSaveMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		fileSaveAsMenu = new JMenuItem(Translator.translate("Save as"));
		

		fileImportSpeciesMenu = new JMenuItem(Translator.translate("Import Species"));

		fileExportSpeciesMenu = new JMenuItem(Translator.translate("Export Species"));

		fileExportQueryXMLMenu = new JMenuItem(Translator.translate("Export Query XML"));
		
		fileExportQueryTextMenu = new JMenuItem(Translator.translate("Export Query Text"));
		
		fileExitMenu = new JMenuItem(Translator.translate("Exit"), new ImageIcon(CApplication.DEFAULT_EXIT_ICON));
		fileExitMenu.setMnemonic(KeyEvent.VK_X);
		// Exit uses Alt+X rather than a Ctrl shortcut, and goes through the same ctrl.exit() path
		// as the window close box.
		fileExitMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK));
		// Separators group the items as new, open/save, species import/export, query export, and
		// exit.
		fileMenu.add(fileNewMenu);
		fileMenu.addSeparator();
		fileMenu.add(fileOpenMenu);	
		fileMenu.add(fileSaveMenu);
		fileMenu.add(fileSaveAsMenu);
		fileMenu.addSeparator();
		fileMenu.add(fileImportSpeciesMenu);
		fileMenu.add(fileExportSpeciesMenu);
		fileMenu.addSeparator();
		fileMenu.add(fileExportQueryXMLMenu);
		fileMenu.add(fileExportQueryTextMenu);
		fileMenu.addSeparator();
		fileMenu.add(fileExitMenu);
		
		fileNewMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.newEcoSystem();
			}
		});
		
		fileOpenMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.loadEcoSystem();
			}
		});
		
		fileSaveMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.saveEcoSystem();
			}
		});
		
		fileSaveAsMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.saveAsEcoSystem();
			}
		});
		
		fileImportSpeciesMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.importSpecies();
			}
		});
		
		fileExportSpeciesMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.exportSpecies();
				
			}
		});
		
		fileExportQueryXMLMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.exportQueryXML();
			}
		});
		
		fileExportQueryTextMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.exportQueryText();
			}
		});
		
		fileExitMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.exit();
			}
		});
		
		menuBar.add(fileMenu);
		
		// setup the tool menu
		toolMenu = new JMenu(Translator.translate("Tool"));
		toolMenu.setMnemonic(KeyEvent.VK_T);
		toolGenerateMenu = new JMenuItem(Translator.translate("Generate"));
		toolGenerateMenu.setMnemonic(KeyEvent.VK_G);
		toolReportMenu = new JMenuItem(Translator.translate("Report"));
		toolReportMenu.setMnemonic(KeyEvent.VK_R);
		toolOpenUPPAAL = new JMenuItem(Translator.translate("Open Automaton"), new ImageIcon(CApplication.DEFAULT_UPPAAL_ICON));
		toolOpenUPPAAL.setMnemonic(KeyEvent.VK_U);
		toolExportImage = new JMenuItem(Translator.translate("Export Image"), new ImageIcon(CApplication.DEFAULT_EXPORT_IMAGE_ICON));
		toolExportImage.setMnemonic(KeyEvent.VK_I);
		toolMenu.add(toolGenerateMenu);
		toolMenu.add(toolReportMenu);
		toolMenu.addSeparator();
		toolMenu.add(toolOpenUPPAAL);
		toolMenu.addSeparator();
		toolMenu.add(toolExportImage);
		
		toolGenerateMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.generateAutomaton();
			}
		});
		
		toolReportMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.displayGenerationReport();
			}
		});
		
		toolOpenUPPAAL.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.openAutomatonInUPPAAL();
			}
		});
		
		toolExportImage.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.exportImage();
			}
		});
		
		menuBar.add(toolMenu);
		
		// setup the option menu
		optionMenu = new JMenu(Translator.translate("Option"));
		optionMenu.setMnemonic(KeyEvent.VK_O);
		optionParameterMenu = new JMenuItem(Translator.translate("Parameters"));
		optionParameterMenu.setMnemonic(KeyEvent.VK_P);
		optionMenu.add(optionParameterMenu);
		
		optionParameterMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				displayParameterDialog();
			}
		});
		
		menuBar.add(optionMenu);
		
		// setup the about menu
		aboutMenu = new JMenu(Translator.translate("About"));
		aboutMenu.setMnemonic(KeyEvent.VK_H);
		aboutAboutMenu = new JMenuItem(Translator.translate("About") + "...");
		aboutAboutMenu.setMnemonic(KeyEvent.VK_A);
		aboutMenu.addSeparator();
		aboutMenu.add(aboutAboutMenu);
		
		aboutAboutMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shows a fixed credits text in an information box owned by the main frame; only
				// the title is translated.
				JOptionPane.showMessageDialog(PApplicationSwing.this
						, "EcoMata Ver 1.2\nConcept by Alice MARTIN, Bruno PETIT, Claire DUBOIS\nProgram by David LEROY\n2010 Example Institute, Sampleville"
						, Translator.translate("About")
						, JOptionPane.INFORMATION_MESSAGE);
			}
		});
		
		menuBar.add(aboutMenu);
		setJMenuBar(menuBar);
	}
	
	/**
	 * Builds the report window once. A fixed-size read-only summary area sits above a button row,
	 * and the scrollable detailed report waits in reportView until the detail button attaches it.
	 */
	private void setupReportWindow() {
		reportWindow = new JFrame(Translator.translate("Generation report"));
		showReport = false;
		characteristicArea = new JTextArea();
		characteristicArea.setBorder(BorderFactory.createLoweredBevelBorder());
		characteristicArea.setEditable(false);
		characteristicArea.setPreferredSize(new Dimension(480, 262));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		final JButton detailButton = new JButton(Translator.translate("Detail") + "\u25bc");
		detailButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Adding reportView after the button panel places it at the bottom of the vertical
				// BoxLayout; removing it takes it out again, and the glyph appended to the button
				// label switches to match.
				if (!showReport) {
					reportWindow.getContentPane().add(reportView);
					showReport = true;
					detailButton.setText(Translator.translate("Detail") + "\u25b2");
				}
				else {
					reportWindow.getContentPane().remove(reportView);
					showReport = false;
					detailButton.setText(Translator.translate("Detail") + "\u25bc");
				}
				// Re-packing after each toggle grows or shrinks the window by the 384-pixel report
				// view, which matters because the user cannot resize this window.
				reportWindow.pack();
			}
		});
		buttonPanel.add(detailButton, BorderLayout.EAST);
		buttonPanel.setPreferredSize(new Dimension(480, 24));
		reportArea = new JTextArea();
		reportArea.setEditable(false);
		reportView = new JScrollPane(reportArea);
		reportView.setPreferredSize(new Dimension(480, 384));
		// Y_AXIS stacks components in the order added: the 262-pixel summary, then the 24-pixel
		// button row, giving a collapsed height of about 286 pixels plus borders.
		reportWindow.getContentPane().setLayout(new BoxLayout(reportWindow.getContentPane(), BoxLayout.Y_AXIS));
		reportWindow.getContentPane().add(characteristicArea);
		reportWindow.getContentPane().add(buttonPanel);
		reportWindow.setResizable(false);
		// Hiding rather than disposing keeps the window, its texts and its expanded or collapsed
		// state for the next report.
		reportWindow.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		reportWindow.pack();
	}

	/**
	 * Builds and shows a modal settings dialog seeded from the controller's current values. Edits
	 * stay in the dialog's widgets and reach the controller only when Save is pressed, which
	 * writes all ten settings and then disposes the dialog; Cancel and the close box discard them.
	 * Reset all warnings is the exception: it calls the controller at once, whether or not the
	 * dialog is later saved.
	 */
	@Override
	public void displayParameterDialog() {
		// Shared by both Browse buttons; each button sets the current directory from its own field
		// before opening it.
		final JFileChooser filechooser = new JFileChooser();
		final JDialog parameterDialog = new JDialog(this, Translator.translate("Parameters"), true);
		// The close box disposes the dialog, as Save and Cancel do.
		parameterDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		parameterDialog.setResizable(false);
		parameterDialog.getContentPane().setLayout(new BorderLayout());
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		JPanel languageAndThreadPanel = new JPanel();
		languageAndThreadPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		// Six cells in one row: language label, language list, spacer, thread label, thread
		// spinner, spacer; the empty panels keep the two pairs apart.
		languageAndThreadPanel.setLayout(new GridLayout(1, 6));
		JLabel languageLabel = new JLabel(Translator.translate("Language") + ":");
		languageAndThreadPanel.add(languageLabel);
		final JComboBox<String> languageChooser = new JComboBox<String>(ctrl.getSupportedLanguage());
		languageChooser.setSelectedItem(ctrl.getLanguage());
		languageAndThreadPanel.add(languageChooser);
		languageAndThreadPanel.add(new JPanel());
		JLabel threadLabel = new JLabel(Translator.translate("Threads") + ":");
		languageAndThreadPanel.add(threadLabel);
		// Range 1 to ctrl.getMaxNBProcess() in steps of 1, starting from the current count.
		// SpinnerNumberModel throws IllegalArgumentException for a start value outside that range,
		// so the controller's count must already lie within it. For example, a maximum of 4 and a
		// current value of 2 let the spinner step through 1, 2, 3, 4.
		SpinnerModel model = new SpinnerNumberModel(ctrl.getNBProcess(), 1, ctrl.getMaxNBProcess(), 1);
		final JSpinner threadChooser = new JSpinner(model);
		languageAndThreadPanel.add(threadChooser);
		languageAndThreadPanel.add(new JPanel());
		optionsPanel.add(languageAndThreadPanel);
		JPanel pathPanel = new JPanel();
		pathPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		pathPanel.setLayout(new GridBagLayout());
		// One constraints object is reused for every cell, so each column sets fill and weightx
		// explicitly; otherwise a button would inherit the text field's horizontal fill and
		// weight.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 2, 2);
		JLabel uppaalLabel = new JLabel(Translator.translate("UPPAAL path") + ":", SwingConstants.RIGHT);
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		pathPanel.add(uppaalLabel, c);
		final JTextField uppaalPath = new JTextField(ctrl.getUPPAALPath());
		// The path fields are read-only, so their text changes only through the Browse choosers,
		// and Save copies whatever they hold.
		uppaalPath.setEditable(false);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Only the field column has weight, so extra width goes to the text fields while the
		// labels and buttons keep their natural size.
		c.weightx = 1;
		pathPanel.add(uppaalPath, c);
		final JButton browseUppaal = new JButton(Translator.translate("Browse"));
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		pathPanel.add(browseUppaal, c);
		browseUppaal.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// A path naming a file makes JFileChooser start in that file's parent directory;
				// cancelling the chooser leaves the field as it was.
				File currentDir = new File(uppaalPath.getText());
				filechooser.setCurrentDirectory(currentDir);
				if (filechooser.showOpenDialog(parameterDialog) == JFileChooser.APPROVE_OPTION) {
					uppaalPath.setText(filechooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		JLabel verifytaLabel = new JLabel(Translator.translate("Verifyta path") + ":", SwingConstants.RIGHT);
		c.gridx = 0;
		// Next row: gridx goes back to 0, and fill is still NONE from the browse button, which
		// suits the label.
		c.gridy++;
		pathPanel.add(verifytaLabel, c);
		final JTextField verifytaPath = new JTextField(ctrl.getVerifytaPath());
		verifytaPath.setEditable(false);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		pathPanel.add(verifytaPath, c);
		final JButton browseVerifyta = new JButton(Translator.translate("Browse"));
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		pathPanel.add(browseVerifyta, c);
		browseVerifyta.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				File currentDir = new File(verifytaPath.getText());
				filechooser.setCurrentDirectory(currentDir);
				if (filechooser.showOpenDialog(parameterDialog) == JFileChooser.APPROVE_OPTION) {
					verifytaPath.setText(filechooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		optionsPanel.add(pathPanel);
		
		// Four colour swatches laid out as two swatch-and-label column pairs. The first pair holds
		// ecosystem and pressure, the second species and disturbance; each column is a two-row
		// grid or vertical box, so rows line up by insertion order.
		JPanel colorPanel = new JPanel();
		colorPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.X_AXIS));
		JPanel labelPanel1 = new JPanel();
		labelPanel1.setLayout(new GridLayout(2, 1));
		JPanel labelPanel2 = new JPanel();
		labelPanel2.setLayout(new GridLayout(2, 1));
		JPanel colorPanel1 = new JPanel();
		colorPanel1.setLayout(new BoxLayout(colorPanel1, BoxLayout.Y_AXIS));
		JPanel colorPanel2 = new JPanel();
		colorPanel2.setLayout(new BoxLayout(colorPanel2, BoxLayout.Y_AXIS));
		
		JLabel ecoBGLabel = new JLabel(Translator.translate("EcoSystem Background"));
		labelPanel1.add(ecoBGLabel);
		final JLabel ecoBGColorLabel = new JLabel("");
		ecoBGColorLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		// Equal preferred, minimum and maximum sizes pin the swatch at 36x36, since BoxLayout
		// would otherwise stretch it toward its maximum size.
		ecoBGColorLabel.setPreferredSize(new Dimension(36, 36));
		ecoBGColorLabel.setMinimumSize(ecoBGColorLabel.getPreferredSize());
		ecoBGColorLabel.setMaximumSize(ecoBGColorLabel.getPreferredSize());
		ecoBGColorLabel.setBackground(ctrl.getEcosystemBackground());
		// A JLabel is transparent by default, so without setOpaque(true) its background colour,
		// which is the whole swatch, would not be painted.
		ecoBGColorLabel.setOpaque(true);
		ecoBGColorLabel.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// The chooser opens on the swatch's current colour and returns null when
				// cancelled, leaving the swatch unchanged. The chosen colour lives only in the
				// swatch until Save reads it.
				Color res = JColorChooser.showDialog(parameterDialog, Translator.translate("Choose a color"), ecoBGColorLabel.getBackground());
				if (res != null) {
					ecoBGColorLabel.setBackground(res);
					PApplicationSwing.this.repaint();
				}
			}
		});
		colorPanel1.add(ecoBGColorLabel);
		
		JLabel speBGLabel = new JLabel(Translator.translate("Species Background"));
		labelPanel2.add(speBGLabel);
		final JLabel speBGColorLabel = new JLabel("");
		speBGColorLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		speBGColorLabel.setPreferredSize(new Dimension(36, 36));
		speBGColorLabel.setMinimumSize(speBGColorLabel.getPreferredSize());
		speBGColorLabel.setMaximumSize(speBGColorLabel.getPreferredSize());
		speBGColorLabel.setBackground(ctrl.getSpeciesBackground());
		speBGColorLabel.setOpaque(true);
		speBGColorLabel.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				Color res = JColorChooser.showDialog(parameterDialog, Translator.translate("Choose a color"), speBGColorLabel.getBackground());
				if (res != null) {
					speBGColorLabel.setBackground(res);
					PApplicationSwing.this.repaint();
				}
			}
		});
		colorPanel2.add(speBGColorLabel);
		
		JLabel preBGLabel = new JLabel(Translator.translate("Pressure Background"));
		labelPanel1.add(preBGLabel);
		final JLabel preBGColorLabel = new JLabel("");
		preBGColorLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		preBGColorLabel.setPreferredSize(new Dimension(36, 36));
		preBGColorLabel.setMinimumSize(preBGColorLabel.getPreferredSize());
		preBGColorLabel.setMaximumSize(preBGColorLabel.getPreferredSize());
		preBGColorLabel.setBackground(ctrl.getPressureBackground());
		preBGColorLabel.setOpaque(true);
		preBGColorLabel.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				Color res = JColorChooser.showDialog(parameterDialog, Translator.translate("Choose a color"), preBGColorLabel.getBackground());
				if (res != null) {
					preBGColorLabel.setBackground(res);
					PApplicationSwing.this.repaint();
				}
			}
		});
		colorPanel1.add(preBGColorLabel);
		
		JLabel disBGLabel = new JLabel(Translator.translate("Disturbance Background"));
		labelPanel2.add(disBGLabel);
		final JLabel disBGColorLabel = new JLabel("");
		disBGColorLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		disBGColorLabel.setPreferredSize(new Dimension(36, 36));
		disBGColorLabel.setMinimumSize(disBGColorLabel.getPreferredSize());
		disBGColorLabel.setMaximumSize(disBGColorLabel.getPreferredSize());
		disBGColorLabel.setBackground(ctrl.getDisturbanceBackground());
		disBGColorLabel.setOpaque(true);
		disBGColorLabel.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				Color res = JColorChooser.showDialog(parameterDialog, Translator.translate("Choose a color"), disBGColorLabel.getBackground());
				if (res != null) {
					disBGColorLabel.setBackground(res);
					PApplicationSwing.this.repaint();
				}
			}
		});
		colorPanel2.add(disBGColorLabel);
		
		// Added in the order swatches, labels, swatches, labels, so each label column sits to the
		// right of its swatches.
		colorPanel.add(colorPanel1);
		colorPanel.add(labelPanel1);
		colorPanel.add(colorPanel2);
		colorPanel.add(labelPanel2);
		optionsPanel.add(colorPanel);
		
		JPanel miscPanel = new JPanel();
		miscPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		miscPanel.setLayout(new BorderLayout());
		JPanel tagsPanel = new JPanel();
		final JCheckBox displayName = new JCheckBox(Translator.translate("Display Name"));
		displayName.setSelected(ctrl.displayName());
		tagsPanel.add(displayName);
		final JCheckBox displayDC = new JCheckBox(Translator.translate("Display DC"));
		displayDC.setSelected(ctrl.displayDC());
		tagsPanel.add(displayDC);
		miscPanel.add(tagsPanel, BorderLayout.WEST);
		// The reset reaches the controller immediately, independent of Save or Cancel.
		JButton resetWarningButton = new JButton(Translator.translate("Reset all warnings"));
		resetWarningButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ctrl.resetAllWarnings();
			}
		});
		miscPanel.add(resetWarningButton, BorderLayout.EAST);
		optionsPanel.add(miscPanel);
		
		parameterDialog.getContentPane().add(optionsPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		JButton saveButton = new JButton(Translator.translate("Save"));
		saveButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every widget is read only here; the spinner value is an Integer because the
				// model was built from int arguments.
				ctrl.setLanguage((String)languageChooser.getSelectedItem());
				ctrl.setNBProcess((Integer)model.getValue());
				ctrl.setUPPAALPath(uppaalPath.getText());
				ctrl.setVerifytaPath(verifytaPath.getText());
				ctrl.setDisplayName(displayName.isSelected());
				ctrl.setDisplayDC(displayDC.isSelected());
				ctrl.setEcosystemBackground(ecoBGColorLabel.getBackground());
				ctrl.setSpeciesBackground(speBGColorLabel.getBackground());
				ctrl.setPressureBackground(preBGColorLabel.getBackground());
				ctrl.setDisturbanceBackground(disBGColorLabel.getBackground());
				parameterDialog.dispose();
			}
		});
		JButton cancelButton = new JButton(Translator.translate("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				parameterDialog.dispose();
			}
		});
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		parameterDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		parameterDialog.pack();
		// Centres the dialog over the main frame: with the frame at x=100 and 1024 wide, a
		// 400-pixel-wide dialog gets x = 100+(1024-400)/2 = 412; y uses the same formula with
		// heights.
		parameterDialog.setLocation(getLocation().x+(getWidth()-parameterDialog.getWidth())/2, getLocation().y+(getHeight()-parameterDialog.getHeight())/2);
		// The dialog is modal, so this call returns only after Save, Cancel or the close box
		// disposes it.
		parameterDialog.setVisible(true);
	}

	/**
	 * Shows an open chooser starting near the controller's last file. Returns the chosen file's
	 * absolute path, or null when the user cancels or closes the chooser. A last file rather than
	 * a directory makes the chooser start in its parent.
	 */
	@Override
	public String askOpenFileName(FileFilter filter) {
		String lastFile = ctrl.getLastFile();
		JFileChooser fileChooser = new JFileChooser();
		if (lastFile != null) {
			fileChooser.setCurrentDirectory(new File(lastFile));
		}
		fileChooser.setFileFilter(filter);
		int answer = fileChooser.showOpenDialog(this);
		
		if (answer == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile().getAbsolutePath();
		}
		else {
			return null;
		}
	}

	/**
	 * Same flow as askOpenFileName but with a save dialog, so the returned path may name a file
	 * that does not exist yet.
	 */
	@Override
	public String askSaveFileName(FileFilter filter) {
		String lastFile = ctrl.getLastFile();
		JFileChooser fileChooser = new JFileChooser();
		if (lastFile != null) {
			fileChooser.setCurrentDirectory(new File(lastFile));
		}
		// A null filter leaves the chooser's default accept-all filter in place.
		if (filter != null) {
			fileChooser.setFileFilter(filter);
		}
		int answer = fileChooser.showSaveDialog(this);
		
		if (answer == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile().getAbsolutePath();
		}
		else {
			return null;
		}
	}

	/**
	 * Maps the question type to a Swing confirm dialog and translates the Swing answer back into
	 * the controller's answer constants. An unknown question type shows nothing and sets answer to
	 * -1, the value Swing returns when a dialog is closed, so both cases end in INVALID_ANSWER.
	 */
	@Override
	public int displayConfirmMessage(String message, int questionType) {
		int answer;
		switch (questionType) {
		case CApplication.YES_NO_QUESTION:
			answer = JOptionPane.showConfirmDialog(this, message, Translator.translate("Confirm"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			break;
		case CApplication.YES_NO_CANCEL_QUESTION:
			answer = JOptionPane.showConfirmDialog(this, message, Translator.translate("Confirm"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			break;
		default:
			answer = -1;
			break;
		}
		// For example, pressing No in a yes/no/cancel dialog gives JOptionPane.NO_OPTION and so
		// CApplication.NO_ANSWER; a yes/no dialog can never produce CANCEL_ANSWER.
		switch (answer) {
		case JOptionPane.YES_OPTION:
			return CApplication.YES_ANSWER;
		case JOptionPane.NO_OPTION:
			return CApplication.NO_ANSWER;
		case JOptionPane.CANCEL_OPTION:
			return CApplication.CANCEL_ANSWER;
		default:
			return CApplication.INVALID_ANSWER;
		}
	}

	/**
	 * Shows a warning and returns true only when the user picks the extra Disable Warning button
	 * offered when showDisable is true. OK, the close box, or the plain variant all return false,
	 * leaving the caller to act on the result.
	 */
	@Override
	public boolean displayWarningMessage(String message, boolean showDisable) {
		if (showDisable) {
			String[] options = new String[]{"OK", Translator.translate("Disable Warning")};
			// The option pane is built by hand rather than through showMessageDialog so the
			// two-button label set can be passed in and the chosen value read back afterwards.
			JOptionPane option = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
			JDialog dialog = option.createDialog(this, Translator.translate("Warning"));
			dialog.setVisible(true);
			// getValue returns the chosen option object itself, so an identity comparison with
			// options[1] is enough; closing the dialog yields a value that is not options[1] and
			// falls through to false.
			if (option.getValue() == options[1]) {
				return true;
			}
			else
				return false;
		}
		else {
			JOptionPane.showMessageDialog(this, message, Translator.translate("Warning"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Replaces both texts and shows the report window, keeping whatever expanded or collapsed
	 * state the detail button last left.
	 */
	@Override
	public void displayGenerationReport(String characteristic, String report) {
		characteristicArea.setText(characteristic);
		reportArea.setText(report);
		reportWindow.setVisible(true);
	}

	/**
	 * Shows a modal list of the given names and returns the index picked with OK. It returns -1 on
	 * Cancel, on the close box, or on OK with nothing selected. The result travels through the
	 * selectedIndex field because a listener cannot return a value to this method.
	 */
	@Override
	public int chooseSpecies(String[] names) {
		
		final JDialog dialog = new JDialog(this, Translator.translate("Choose a species"), true);
		// The close box disposes the dialog, as OK and Cancel do.
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setResizable(false);
		dialog.getContentPane().setLayout(new BorderLayout());
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		final JComboBox<String> nameBox = new JComboBox<String>(names);
		centerPanel.add(nameBox);
		dialog.getContentPane().add(centerPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedIndex = nameBox.getSelectedIndex();
				dialog.dispose();
			}
		});
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton(Translator.translate("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				dialog.dispose();
			}
		});
		buttonPanel.add(cancelButton);
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		dialog.pack();
		// The first pack gives the buttons real sizes; copying Cancel's size to both makes the two
		// buttons the same size.
		okButton.setPreferredSize(cancelButton.getSize());
		cancelButton.setPreferredSize(cancelButton.getSize());
		// Width is at least 240 pixels, otherwise the list's width plus 40; height is four list
		// heights. A list 150 wide and 24 high gives 240x96; one 260 wide gives 300x96.
		int width = Math.max(240, nameBox.getSize().width + 40);
		int height = nameBox.getSize().height*4;
		dialog.setPreferredSize(new Dimension(width, height));
		// A second pack applies the new preferred sizes before the position is computed from them.
		dialog.pack();
		int x = getLocation().x+(getSize().width-dialog.getSize().width)/2;
		int y = getLocation().y+(getSize().height-dialog.getSize().height)/2;
		dialog.setLocation(x, y);
		// Reset just before showing, so a previous call's choice cannot carry into this result.
		selectedIndex = -1;
		// Modal: blocks until a listener or the close box disposes the dialog, after which
		// selectedIndex holds the answer.
		dialog.setVisible(true);
		return selectedIndex;
	}

	/**
	 * Puts the ecosystem view into the first tab. The view must be a JPanel; any other type is
	 * ignored, leaving the tab and ecosystemPanel as they were.
	 */
	@Override
	public void setPEcosystem(PEcoSystem ecosystem) {
		try {
			ecosystemPanel = (JPanel)ecosystem;
			tabPane.setComponentAt(ECOSYSTEM_PANEL_INDEX, ecosystemPanel);
			repaint();
		} catch (ClassCastException e) {
			// shouldn't arrive here...
		}
	}

	/**
	 * Same as setPEcosystem for the query tab, except that a null launcher is ignored and no
	 * repaint is requested.
	 */
	@Override
	public void setPQueryLauncher(PQueryLauncher launcher) {
		if (launcher != null)
			try {
				queryPanel = (JPanel)launcher;
				tabPane.setComponentAt(QUERY_PANEL_INDEX, queryPanel);
			} catch (ClassCastException e) {
				// shouldn't arrive here...
			}
	}

	/**
	 * Selecting the editor tab does not notify the controller; only moving to the query tab does,
	 * through the change listener.
	 */
	@Override
	public void turnToEditor() {
		tabPane.setSelectedIndex(ECOSYSTEM_PANEL_INDEX);
	}

	/**
	 * Triggers the change listener, and so ctrl.aboutToQuery(), only if the query tab was not
	 * already selected.
	 */
	@Override
	public void turnToQuery() {
		tabPane.setSelectedIndex(QUERY_PANEL_INDEX);
		
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}

	/**
	 * The wait cursor stays on the frame until setNormalCursor is called, so callers pair the two
	 * around long work.
	 */
	@Override
	public void setBusyCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	@Override
	public void setNormalCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
