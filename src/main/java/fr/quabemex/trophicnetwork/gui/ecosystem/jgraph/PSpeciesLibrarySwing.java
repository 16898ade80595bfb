/*
 * Shows a scrollable vertical list of species models, one bordered row per model holding an icon,
 * the model name and a small delete button. refresh rebuilds every row from two parallel arrays,
 * turning each icon string into image bytes through ISO-8859-1 and falling back to the default
 * fish icon when the string is empty or cannot be decoded. Dragging a row starts a copy drag whose
 * payload is the model name as a String, while a small borderless window showing the icon follows
 * the cursor and is disposed when the drop ends. The delete button asks for confirmation, then
 * asks the library controller to delete the model by name.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.ctrl.application.CApplication;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CSpeciesLibrary;
import fr.quabemex.trophicnetwork.gui.ecosystem.PSpeciesLibrary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * A species library implementation with Swing technology.
 */
public class PSpeciesLibrarySwing extends JPanel implements PSpeciesLibrary {

    /** serialization id */
    private static final long serialVersionUID = -723350231610049230L;

    /**
     * Controller that receives delete requests, keyed by model name.
     */
    private final CSpeciesLibrary lib;

    /**
     * Scroll pane around the rows, validated after each rebuild.
     */
    private final JScrollPane view;

    /**
     * Holds one row per model, stacked top to bottom; emptied at the start of each refresh.
     */
    private final JPanel internalPanel;

    /**
     * Floating window shown during a drag, null otherwise; one field shared by all rows, so a new
     * drag can only start once the previous carrier has been disposed.
     */
    private Window iconCarrier;

    /**
     * Create a new species library for a given controller.
     * 
     * @param ctrl
     *            the controller for the species library.
     */
    public PSpeciesLibrarySwing(final CSpeciesLibrary ctrl) {
        this.lib = ctrl;
        setLayout(new BorderLayout());
        internalPanel = new JPanel();
        internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.Y_AXIS));
        final JPanel middlePanel = new JPanel();
        middlePanel.setLayout(new GridBagLayout());
        // Weight 1.0 with anchor NORTH keeps the rows packed at the top of the middle panel and
        // stretched to its width instead of centred vertically.
        final GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        middlePanel.add(internalPanel, c);
        view = new JScrollPane(middlePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        add(view, BorderLayout.CENTER);
    }

    @Override
    public void refresh(final String[] names, final String[] icons) {
        // Rows are rebuilt only when both arrays are given and have the same length; with 3 names
        // and 2 icons nothing changes and the old rows stay.
        if ((names != null) && (icons != null) && (names.length == icons.length)) {
            internalPanel.removeAll();
            // A single constraints object serves every cell, so fill, anchor, weightx and gridx
            // are set again before each add; GridBagLayout copies the constraints when a component
            // is added.
            final GridBagConstraints consIntern = new GridBagConstraints();
            for (int i = 0; i < names.length; i++) {
                final String modelName = names[i];
                final String icon = icons[i];
                final JPanel linePanel = new JPanel();
                linePanel.setLayout(new GridBagLayout());
                linePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
                JLabel iconLabel = null;
                // Any exception while decoding the icon leaves the label null, so the default icon
                // below is used instead.
                if ((icon != null) && (icon.length() > 0)) {
                    try {
                        iconLabel = new JLabel(new ImageIcon(ImageIO.read(new ByteArrayInputStream(icon
                                .getBytes("ISO-8859-1")))));
                    } catch (final Exception e1) {
                        // do nothing
                    }
                }
                if (iconLabel == null) {
                    iconLabel = new JLabel(new ImageIcon(CApplication.DEFAULT_FISH_ICON));
                }
                // Icon column keeps its natural size (no fill, no extra width).
                consIntern.fill = GridBagConstraints.NONE;
                consIntern.anchor = GridBagConstraints.CENTER;
                consIntern.weightx = 0;
                consIntern.gridy = 0;
                consIntern.gridx = 0;
                linePanel.add(iconLabel, consIntern);
                final JLabel nameLabel = new JLabel(modelName);
                // Name column takes all spare width, pushing the delete button to the right edge.
                consIntern.fill = GridBagConstraints.BOTH;
                consIntern.weightx = 1;
                consIntern.gridx = 1;
                linePanel.add(nameLabel, consIntern);
                // Offers only a String flavor; getTransferData returns this row's model name for
                // it and null for any other flavor.
                final Transferable tf = new Transferable() {

                    public boolean isDataFlavorSupported(final DataFlavor flavor) {
                        if ((flavor != null) && (flavor.equals(new DataFlavor(String.class, null)))) {
                            return true;
                        }
                        return false;
                    }

                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {new DataFlavor(String.class, null)};
                    }

                    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                        if (isDataFlavorSupported(flavor)) {
                            return modelName;
                        }
                        return null;

                    }

                };
                // Disposes the carrier window when the drop ends, whatever its outcome, and clears
                // the field so the next gesture can create a new one.
                final DragSourceListener dsl = new DragSourceAdapter() {

                    public void dragDropEnd(final DragSourceDropEvent dsde) {
                        if (PSpeciesLibrarySwing.this.iconCarrier != null) {
                            PSpeciesLibrarySwing.this.iconCarrier.dispose();
                            PSpeciesLibrarySwing.this.iconCarrier = null;
                        }
                    }
                };
                final DragSourceMotionListener dsml = new DragSourceMotionListener() {

                    // Keeps the carrier one pixel right of and below the cursor's screen position
                    // while dragging.
                    public void dragMouseMoved(final DragSourceDragEvent dsde) {
                        if (PSpeciesLibrarySwing.this.iconCarrier != null) {
                            PSpeciesLibrarySwing.this.iconCarrier.setLocation(1 + dsde.getLocation().x,
                                    1 + dsde.getLocation().y);
                        }
                    }
                };
                // Each row gets its own DragSource, with the motion listener attached so the
                // carrier tracks the cursor.
                final DragSource ds = new DragSource();
                ds.addDragSourceMotionListener(dsml);
                final DragGestureListener dgl = new DragGestureListener() {

                    public void dragGestureRecognized(final DragGestureEvent dge) {
                        // While a carrier exists, a further gesture is ignored and no second drag
                        // starts.
                        if (PSpeciesLibrarySwing.this.iconCarrier == null) {
                            // The carrier window is owned by the frame that holds this panel's
                            // root pane.
                            PSpeciesLibrarySwing.this.iconCarrier = new Window(
                                    (JFrame) PSpeciesLibrarySwing.this.getRootPane().getParent());
                            // The icon is decoded again for the carrier, with the same fallback to
                            // the default icon.
                            JLabel iconLabel = null;
                            if ((icon != null) && (icon.length() > 0)) {
                                try {
                                    iconLabel = new JLabel(new ImageIcon(ImageIO.read(new ByteArrayInputStream(icon
                                            .getBytes("ISO-8859-1")))));
                                } catch (final Exception e) {
                                    // do nothing
                                }
                            }
                            if (iconLabel == null) {
                                iconLabel = new JLabel(new ImageIcon(CApplication.DEFAULT_FISH_ICON));
                            }
                            PSpeciesLibrarySwing.this.iconCarrier.add(iconLabel);
                            PSpeciesLibrarySwing.this.iconCarrier.pack();
                            // The drag origin is relative to the row, so the row's screen location
                            // is added; an origin of (10,5) on a row at (200,300) puts the carrier
                            // at (211,306).
                            PSpeciesLibrarySwing.this.iconCarrier.setLocation(1 + dge.getDragOrigin().x
                                    + linePanel.getLocationOnScreen().x, 1 + dge.getDragOrigin().y
                                    + linePanel.getLocationOnScreen().y);
                            PSpeciesLibrarySwing.this.iconCarrier.setVisible(true);
                            // Starts the drag with the copy cursor, this row's name as payload and
                            // the listener that disposes the carrier.
                            ds.startDrag(dge, DragSource.DefaultCopyDrop, tf, dsl);
                        }
                    }
                };
                // Only copy drags are recognised, and only on the row panel.
                ds.createDefaultDragGestureRecognizer(linePanel, DnDConstants.ACTION_COPY, dgl);
                // Delete button with no text; after normal painting it draws both diagonals to
                // form an X.
                final JButton deleteButton = new JButton() {

                    /** serialization id */
                    private static final long serialVersionUID = 434563983278508749L;

                    /** {@inheritDoc} */
                    @Override
                    public void paint(final Graphics g) {
                        super.paint(g);
                        g.setColor(Color.BLACK);
                        g.drawLine(0, 0, getWidth(), getHeight());
                        g.drawLine(0, getHeight(), getWidth(), 0);
                    }
                };
                deleteButton.setPreferredSize(new Dimension(16, 16));
                deleteButton.addActionListener(new ActionListener() {

                    public void actionPerformed(final ActionEvent e) {
                        // Only a YES answer asks the controller to delete the model; this method
                        // never removes the row from the panel itself.
                        final int answer = JOptionPane.showConfirmDialog(PSpeciesLibrarySwing.this.getRootPane().getParent(),
                                    Translator.translate("Are you sure to remove this model from library?"),
                                    Translator.translate("Confirm"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (answer == JOptionPane.YES_OPTION) {
                            PSpeciesLibrarySwing.this.lib.deleteModel(modelName);
                        }
                    }

                });
                // Delete button keeps its 16x16 size and sits at the top of its cell.
                consIntern.fill = GridBagConstraints.NONE;
                consIntern.anchor = GridBagConstraints.NORTH;
                consIntern.weightx = 0;
                consIntern.gridx = 2;
                linePanel.add(deleteButton, consIntern);
                internalPanel.add(linePanel);
            }
            // Lays out and repaints after the rebuild so the new rows appear.
            this.view.validate();
            this.repaint();
        }
    }

}
