/*
 * Builds a Swing panel through which the user picks a query type, sets species and a time limit,
 * runs single queries or an ordered batch, and reopens earlier results. A query-type combo box and
 * launch button sit on top; below, nested vertical splits stack the selector, the batch list and
 * the result list. The panel only forwards user actions to the CQueryLauncher controller, and the
 * controller pushes list contents, selection and progress back through the PQueryLauncher methods.
 * The progress field is shared between threads: startProgressBar sets it and wakes any caller of
 * waitProgressBarStart before opening a modal dialog, and stopProgressBar clears it on the event
 * thread.
 */
package fr.quabemex.trophicnetwork.gui.query.swing;

import fr.quabemex.trophicnetwork.core.query.result.QueryResult;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.query.CQueryLauncher;
import fr.quabemex.trophicnetwork.ctrl.query.CSpeciesStateSelector;
import fr.quabemex.trophicnetwork.gui.query.PQueryLauncher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The inner panels reach the controller and each other through this instance's fields, so they are
 * all constructed inside its constructor.
 */
public class PQueryLauncherSwing extends JPanel implements PQueryLauncher {

    private static final long serialVersionUID = -7940721871778228602L;
    
    private final CQueryLauncher ctrl;
    private final Launcher launcher;
    private final BatchPanel batch;
    private final JSplitPane centerPanel;
    private final SelectorPanel selector;
    private final ResultPanel result;

    /**
     * Non-null only while a progress dialog exists; it is the condition waitProgressBarStart waits
     * on and the target setProgressBar updates.
     */
    private ProgressIndicator progressIndicator;

    /**
     * The selector and batch panels are created before launcher is assigned, so their listeners
     * must not read launcher until a user event fires.
     */
    public PQueryLauncherSwing(CQueryLauncher ctrl) {
        this.ctrl = ctrl;
        this.setLayout(new BorderLayout());
        selector = new SelectorPanel();
        batch = new BatchPanel();
        JSplitPane selectorbatchPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, selector, batch);
        // A weight of 1.0 gives all extra height to the top component, here the selector, when the
        // split is resized.
        selectorbatchPane.setResizeWeight(1.0);
        result = new ResultPanel();
        centerPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, selectorbatchPane, result);
        centerPanel.setResizeWeight(1.0);
        add(centerPanel, BorderLayout.CENTER);
        launcher = new Launcher();
        add(launcher, BorderLayout.NORTH);
    }

    @Override
    public synchronized void waitProgressBarStart() {
        // Loops rather than waiting once, because a wake-up can arrive before the field is set;
        // the monitor is this panel, shared with setProgressBarStarted.
        while (progressIndicator == null) {
            try {
                // An interrupt is swallowed and the loop waits again, so only a non-null progress
                // field ends this method.
                this.wait();
            } catch (InterruptedException e) {}
        }
    }

    private synchronized void setProgressBarStarted() {
        // Wakes every thread blocked in waitProgressBarStart so they recheck the progress field.
        this.notifyAll();
    }

    @Override
    public void setProgressBar(double progress, String restTime) {
        // Updates before a start or after a stop are dropped rather than queued.
        if (progressIndicator != null) {
            progressIndicator.setProgress(progress, restTime);
        }
    }

    @Override
    public void startProgressBar(int batchProgress, int batchSize) {
        // A second start while a dialog is open does nothing, so nested starts do not stack
        // dialogs.
        if (progressIndicator == null) {
            // Requires the panel to sit directly in a JFrame; any other root-pane parent makes
            // this cast throw.
            progressIndicator = new ProgressIndicator((JFrame) getRootPane().getParent(), batchProgress, batchSize);
            Point parentLocation = getLocationOnScreen();
            // Centres the dialog over this panel: with a panel 800 px wide at screen x 100 and a
            // dialog 320 px wide, x = 100 + (800 - 320) / 2 = 340.
            int x = parentLocation.x + (getSize().width - progressIndicator.getSize().width) / 2;
            int y = parentLocation.y + (getSize().height - progressIndicator.getSize().height) / 2;
            progressIndicator.setLocation(x, y);
            // Waiters are released before setVisible, because showing a modal dialog blocks this
            // call until the dialog is disposed.
            setProgressBarStarted();
            // stopProgressBar clears the field on this thread, so not before the dialog is shown.
            if (progressIndicator != null) {
                progressIndicator.setVisible(true);
            }
        }
    }

    /**
     * The dialog is disposed and the field cleared in one event of the event thread, so the
     * startProgressBar that returns there, and starts the next query of a batch, finds the field
     * cleared and waits on a dialog of its own.
     */
    @Override
    public void stopProgressBar() {
        SwingUtilities.invokeLater(() -> {
            if (progressIndicator != null) {
                progressIndicator.dispose();
                progressIndicator = null;
            }
        });
    }

    @Override
    public void setSpecies(Collection<CSpeciesStateSelector> species) {
        selector.setSpecies(species);
        // After new species are loaded, the outer divider gives the selector and batch area three
        // quarters of the height and the results one quarter.
        centerPanel.setDividerLocation(0.75);
    }

    @Override
    public void setTimeLimit(int timeLimit) {
        selector.setTimeLimit(timeLimit);
    }

    @Override
    public void setResultList(String[] queryResults) {
        result.setResultList(queryResults);
    }

    @Override
    public void displayResult(QueryResult<?,?,?> query) {
        // A null result shows nothing; otherwise the result dialog is centred over this panel like
        // the progress dialog.
        if (query != null) {
            QueryResultDisplayPanel resultDialog = new QueryResultDisplayPanel((JFrame) getRootPane().getParent(), query);
            int x = getLocationOnScreen().x + (getSize().width- resultDialog.getSize().width) / 2;
            int y = getLocationOnScreen().y + (getSize().height- resultDialog.getSize().height) / 2;
            resultDialog.setLocation(x, y);
            resultDialog.setVisible(true);
        }
    }

    @Override
    public void displayErrorMessage(String message) {
        JOptionPane.showMessageDialog(getRootPane().getParent(),
                message,
                Translator.translate("Error"),
                JOptionPane.WARNING_MESSAGE);
    }
    
    @Override
    public void setBatchList(String[] list) {
        batch.setItems(list);
    }
    
    @Override
    public void setSelectedBatchItem(int index) {
        batch.setSelectedIndex(index);
    }

    /**
     * Holds the query-type combo box and the launch button; each index constant must match the
     * insertion position of its label, because every switch here dispatches on the selected index.
     */
    private class Launcher extends JPanel {

        private static final long serialVersionUID = 2145563422972521407L;

        private static final int Always_Query_Index = 0;
        private static final String Always_Query_String = "Always";

        private static final int Never_Query_Index = 1;
        private static final String Never_Query_String = "Never";

        private static final int Reachable_Query_Index = 2;
        private static final String Reachable_Query_String = "Reachable";

        private static final int Timed_Reachable_Query_Index = 3;
        private static final String Timed_Reachable_Query_String = "Timed Reachable";

        private static final int Which_Date_Query_Index = 4;
        private static final String Which_Date_Query_String = "WhichDate";

        private static final int Which_State_Query_Index = 5;
        private static final String Which_States_Query_String = "WhichStates";

        private static final int Synthesis_Query_Index = 6;
        private static final String Synthesis_Query_String = "Synthesis";

        private final JComboBox<String> box;

        public Launcher() {
            box = new JComboBox<String>();
            box.insertItemAt(Always_Query_String, Always_Query_Index);
            box.insertItemAt(Never_Query_String, Never_Query_Index);
            box.insertItemAt(Reachable_Query_String, Reachable_Query_Index);
            box.insertItemAt(Timed_Reachable_Query_String, Timed_Reachable_Query_Index);
            box.insertItemAt(Which_Date_Query_String, Which_Date_Query_Index);
            box.insertItemAt(Which_States_Query_String, Which_State_Query_Index);
            box.insertItemAt(Synthesis_Query_String, Synthesis_Query_Index);
            box.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Species selection is enabled for every type but WhichStates and Synthesis,
                    // and the time field only for Timed Reachable and WhichStates.
                    switch (box.getSelectedIndex()) {
                    case Always_Query_Index:
                    case Never_Query_Index:
                    case Reachable_Query_Index:
                    case Which_Date_Query_Index:
                        // The selector field is read when the event fires, and the check skips the
                        // update if it is still unassigned.
                        if (selector != null) {
                            selector.setSpeciesEnabled(true);
                            selector.setTimeEnabled(false);
                        }
                        break;
                    case Timed_Reachable_Query_Index:
                        if (selector != null) {
                            selector.setSpeciesEnabled(true);
                            selector.setTimeEnabled(true);
                        }
                        break;
                    case Which_State_Query_Index:
                        if (selector != null) {
                            selector.setSpeciesEnabled(false);
                            selector.setTimeEnabled(true);
                        }
                        break;
                    case Synthesis_Query_Index:
                        if (selector != null) {
                            selector.setSpeciesEnabled(false);
                            selector.setTimeEnabled(false);
                        }
                        break;
                    default:
                        break;
                    }
                }
            });
            // Leaves no type selected at start, so launchQuery and insertBatch fall to default and
            // do nothing until the user picks one.
            box.setSelectedIndex(-1);
            add(box);
            JButton launchButton = new JButton(Translator.translate("Launch"));
            launchButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    launchQuery();
                }
            });
            add(launchButton);
        }

        /**
         * Runs one query at once through the controller, passing only the inputs that query type
         * takes, which are the same ones its combo-box branch enables.
         */
        public void launchQuery() {
            switch (box.getSelectedIndex()) {
            case Always_Query_Index:
                ctrl.launchAlwaysQuery(selector.getSpecies());
                break;
            case Never_Query_Index:
                ctrl.launchNeverQuery(selector.getSpecies());
                break;
            case Reachable_Query_Index:
                ctrl.launchReachableQuery(selector.getSpecies());
                break;
            case Timed_Reachable_Query_Index:
                ctrl.launchTimedReachableQuery(selector.getSpecies(), selector.getSelectedTime());
                break;
            case Which_Date_Query_Index:
                ctrl.launchWhichDateQuery(selector.getSpecies());
                break;
            case Which_State_Query_Index:
                // WhichStates sends only the selected time, and Synthesis sends no input at all.
                ctrl.launchWhichStatesQuery(selector.getSelectedTime());
                break;
            case Synthesis_Query_Index:
                ctrl.launchSynthesis();
                break;
            default:
                break;
            }
        }

        /**
         * Mirrors launchQuery but appends the query to the controller's batch instead of running
         * it.
         */
        public void insertBatch() {
            switch (box.getSelectedIndex()) {
            case Always_Query_Index:
                ctrl.insertAlwaysBatch(selector.getSpecies());
                break;
            case Never_Query_Index:
                ctrl.insertNeverBatch(selector.getSpecies());
                break;
            case Reachable_Query_Index:
                ctrl.insertReachableBatch(selector.getSpecies());
                break;
            case Timed_Reachable_Query_Index:
                ctrl.insertTimedReachableBatch(selector.getSpecies(), selector.getSelectedTime());
                break;
            case Which_Date_Query_Index:
                ctrl.insertWhichDateBatch(selector.getSpecies());
                break;
            case Which_State_Query_Index:
                ctrl.insertWhichStateBatch(selector.getSelectedTime());
                break;
            case Synthesis_Query_Index:
                ctrl.insertSynthesisBatch();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows the controller's batch as a single-selection list, with buttons on the right in two
     * columns: add, move up and move down on the left, then remove, clear and launch on the right.
     */
    private class BatchPanel extends JPanel {

        private static final long serialVersionUID = -6316302777633475528L;

        private final JList<String> batchList;
        private final JScrollPane scrollView;

        public BatchPanel() {
            setLayout(new BorderLayout());
            batchList = new JList<String>();
            batchList.setLayoutOrientation(JList.VERTICAL);
            batchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            batchList.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Any selection change, including one made through setSelectedIndex and a
                    // cleared selection reported as -1, is sent to the controller.
                    ctrl.selectBatchItem(batchList.getSelectedIndex());
                }
            });
            scrollView = new JScrollPane(batchList,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            add(scrollView, BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            // One constraint object is reused, so only gridx and gridy change between buttons, and
            // each button keeps the 8 px insets and centred anchor.
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.CENTER;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 1.0;
            c.insets = new Insets(8, 8, 8, 8);
            Dimension buttonSize = new Dimension(132, 24);
            c.gridy = 0;
            c.gridx = 0;
            JButton addButton = new JButton(Translator.translate("Add batch"));
            addButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // launcher is assigned only after this panel is built, so the check covers a
                    // click that arrives before that assignment.
                    if (launcher != null) {
                        launcher.insertBatch();
                    }
                }
            });
            addButton.setPreferredSize(buttonSize);
            buttonPanel.add(addButton, c);
            c.gridy = 1;
            JButton moveUpButton = new JButton(Translator.translate("Move Up"));
            moveUpButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ctrl.moveBatchItemUp();
                }
            });
            moveUpButton.setPreferredSize(buttonSize);
            buttonPanel.add(moveUpButton, c);
            c.gridy = 2;
            JButton moveDownButton = new JButton(Translator.translate("Move Down"));
            moveDownButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ctrl.moveBatchItemDown();
                }
            });
            moveDownButton.setPreferredSize(buttonSize);
            buttonPanel.add(moveDownButton, c);
            c.gridx = 1;
            c.gridy = 0;
            JButton removeButton = new JButton(Translator.translate("Remove"));
            removeButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ctrl.removeBatchItem();
                }
            });
            removeButton.setPreferredSize(buttonSize);
            buttonPanel.add(removeButton, c);
            c.gridy = 1;
            JButton clearButton = new JButton(Translator.translate("Clear"));
            clearButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Clearing the whole batch asks for confirmation first, and any answer other
                    // than yes leaves the batch unchanged.
                    int answer = JOptionPane.showConfirmDialog(getRootPane().getParent(),
                            Translator.translate("Are you sure to remove all batch?"),
                            Translator.translate("Confirm"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    if (answer == JOptionPane.YES_OPTION) {
                        ctrl.clearBatchItem();
                    }
                }
            });
            clearButton.setPreferredSize(buttonSize);
            buttonPanel.add(clearButton, c);
            c.gridy = 2;
            JButton launchBatchButton = new JButton(Translator.translate("Launch"));
            launchBatchButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ctrl.launchBatch();
                }
            });
            launchBatchButton.setPreferredSize(buttonSize);
            buttonPanel.add(launchBatchButton, c);
            buttonPanel.setPreferredSize(new Dimension(296, 192));
            add(buttonPanel, BorderLayout.EAST);
        }

        public void setItems(String[] items) {
            // A null array leaves the current list unchanged.
            if (items != null) {
                batchList.invalidate();
                batchList.setListData(items);
                scrollView.validate();
            }
        }

        public void setSelectedIndex(int index) {
            // Out-of-range indexes, including -1, change neither the selection nor the scroll
            // position.
            if (index >= 0 && index < batchList.getModel().getSize()) {
                batchList.setSelectedIndex(index);
                JScrollBar bar = scrollView.getVerticalScrollBar();
                if (batchList.getModel().getSize() > 0) {
                    // Assumes equal row heights: a list 200 px tall with 10 items gives 20 px
                    // rows, so index 7 spans 140 to 160 px.
                    double itemHeight = ((double) batchList.getSize().height) / batchList.getModel().getSize();
                    int itemUpperBord = (int) (itemHeight * index);
                    int itemLowerBord = (int) (itemHeight * (index + 1));

                    int viewHeight = scrollView.getViewport().getExtentSize().height;
                    int viewUpperBord = bar.getValue();
                    int viewLowerBord = viewUpperBord + viewHeight;

                    // Scrolls only when the row is outside the view: with a 100 px view at scroll
                    // value 0, row 140–160 ends below 100, so the bar moves to 160 - 100 = 60 and
                    // the row sits at the bottom edge.
                    if (itemUpperBord < viewUpperBord) {
                        bar.setValue(itemUpperBord);
                    } else if (itemLowerBord > viewLowerBord) {
                        bar.setValue(itemLowerBord - viewHeight);
                    }
                }
            }
        }
    }

    /**
     * Lists earlier query results; a double click asks the controller to show the selected one
     * again, and the clear button asks it to drop them all.
     */
    private class ResultPanel extends JPanel {

        private static final long serialVersionUID = -4486974088586007511L;

        private final JList<String> resultList;
        private final JScrollPane scrollView;

        public ResultPanel() {
            setLayout(new BorderLayout());
            resultList = new JList<String>();
            resultList.setLayoutOrientation(JList.VERTICAL);
            resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            resultList.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() >= 2) {
                        // Sends the selected index, which is -1 if the double click left nothing
                        // selected.
                        ctrl.redisplayQueryResult(resultList.getSelectedIndex());
                    }
                }
            });
            scrollView = new JScrollPane(resultList,
                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                    JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            add(scrollView, BorderLayout.CENTER);
            JPanel clearButtonPanel = new JPanel();
            clearButtonPanel.setLayout(new BorderLayout());
            JButton clear = new JButton(Translator.translate("Clear"));
            clear.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    ctrl.clearQueryResult();
                }
            });
            clearButtonPanel.add(clear, BorderLayout.EAST);
            add(clearButtonPanel, BorderLayout.SOUTH);
        }

        /**
         * The array must be non-null, because its length is read to select the newest result.
         */
        public void setResultList(String[] queryResults) {
            resultList.invalidate();
            resultList.setListData(queryResults);
            // Selects the last entry, taken as the newest result, and the code below scrolls down
            // to it.
            resultList.setSelectedIndex(queryResults.length - 1);
            scrollView.validate();
            // The scroll value that brings the list's bottom into view: a list 400 px tall in a
            // 150 px view gives 250; a list shorter than the view gives no scroll.
            int lowerBord = resultList.getSize().height - scrollView.getViewport().getExtentSize().height;
            if (lowerBord > 0) {
                scrollView.getVerticalScrollBar().setValue(lowerBord);
            }
        }
    }

    /**
     * Modal dialog showing current query progress, the batch position when there is one, and the
     * remaining time, with Skip and Cancel buttons forwarded to the controller.
     */
    private class ProgressIndicator extends JDialog {

        private static final long serialVersionUID = -6935177951556570326L;

        private final JProgressBar bar;
        private final JLabel progress;
        private final JLabel time;
        private final int batchProgress;
        private final int batchSize;

        public ProgressIndicator(JFrame parent, int batch, int batchsize) {
            // Modal, so showing it blocks the caller of startProgressBar until stopProgressBar
            // disposes it.
            super(parent, Translator.translate("Progress"), true);
            batchProgress = batch;
            batchSize = batchsize;
            // The close box is disabled, so the dialog goes away only through stopProgressBar,
            // which the user reaches by way of the controller's cancel calls.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            setResizable(false);
            getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
            progress = new JLabel("", JLabel.LEADING);
            progress.setPreferredSize(new Dimension(320, 20));
            getContentPane().add(progress);
            bar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
            bar.setPreferredSize(new Dimension(320, 20));
            getContentPane().add(bar);
            time = new JLabel("", JLabel.LEADING);
            time.setPreferredSize(new Dimension(320, 20));
            getContentPane().add(time);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            // Skip, which cancels only the current query, appears only when a batch size above
            // zero is given; Cancel is always present.
            if (batchSize > 0) {
                JButton passButton = new JButton(Translator.translate("Skip"));
                passButton.setPreferredSize(new Dimension(100, 25));
                buttonPanel.add(passButton);
                passButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ctrl.cancelOne();
                    }
                });
            }
            JButton cancelButton = new JButton(Translator.translate("Cancel"));
            cancelButton.setPreferredSize(new Dimension(100, 25));
            buttonPanel.add(cancelButton);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ctrl.cancelAll();
                }
            });
            getContentPane().add(buttonPanel);
            getContentPane().setPreferredSize(new Dimension(320, 100));
            pack();
            setProgress(0.0, " ");
        }

        public void setProgress(double value, String restTime) {
            // A value outside 0–100 is ignored entirely, and the time label is not updated either.
            if (value >= 0.0 && value <= 100.0) {
                bar.setValue((int) value);
                // Adding 0.05 and then cutting after one decimal rounds to the nearest tenth:
                // 42.46 becomes 42.51 and shows as 42.5, while the bar takes the truncated 42.
                String valueString = Double.toString(value + 0.05);
                int point = valueString.indexOf('.');
                if (point != -1) {
                    String integer = valueString.substring(0, point);
                    String decimal = valueString.substring(point);
                    decimal = decimal.substring(0, 2);
                    valueString = integer + decimal;
                } else {
                    valueString += ".0";
                }
                // The batch counter is shown only for a position from 1 to the batch size, e.g.
                // "Batch progress: 2/5  Current progress: 42.5%"; otherwise only the current
                // percentage appears.
                if (batchSize > 0 && batchProgress > 0 && batchProgress <= batchSize) {
                    progress.setText(Translator.translate("Batch progress") + ": "
                            + batchProgress + "/" + batchSize + "  "
                            + Translator.translate("Current progress") + ": "
                            + valueString + "%");
                } else {
                    progress.setText(Translator.translate("Current progress") + ": "
                            + valueString + "%");
                }
                time.setText(Translator.translate("Time remaining") + ": " + restTime);
            }
        }
    }
}
