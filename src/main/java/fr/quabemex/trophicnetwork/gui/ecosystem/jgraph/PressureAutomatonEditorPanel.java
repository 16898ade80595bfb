/*
 * Lets the user pick a programmed external force and the kind of automaton that drives it, then
 * shows the matching editor below the two selectors. The constructor builds two maps between
 * translated type names and ProgramType values, so the type combo box shows translated text while
 * the force controller receives enum values. Selecting a force syncs the type combo to that
 * force's stored type; changing the type writes it back to the force, marks the ecosystem modified
 * since saved and since generated, and swaps the editor through setCentralPanel. refresh fills the
 * force list from the ecosystem, and the resulting selection drives the force selector's listener.
 */
package fr.quabemex.trophicnetwork.gui.ecosystem.jgraph;

import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce;
import fr.quabemex.trophicnetwork.core.ecosystem.ExternalForce.ProgramType;
import fr.quabemex.trophicnetwork.ctrl.application.impl.Translator;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CEcoSystem;
import fr.quabemex.trophicnetwork.ctrl.ecosystem.CExternalForce;
import fr.quabemex.trophicnetwork.util.impl.ListMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The automaton editors panel.
 */
public class PressureAutomatonEditorPanel extends JPanel {

    /** Serial version UID */
    private static final long serialVersionUID = 3027704386923177989L;

    /**
     * Source of the external forces and of application warning settings; also handed to each
     * editor.
     */
    private final CEcoSystem ecosystem;

    /**
     * Component currently in the CENTER slot: either viewPanel itself, a scroll pane around it, or
     * a custom editor. It is tracked so it can be removed before a replacement is added.
     */
    private JComponent centralPanel;

    private final JPanel viewPanel;

    /**
     * Stretches its component horizontally, anchored at the top.
     */
    private final GridBagConstraints filledConstraints;

    /**
     * Keeps its component at its natural size, anchored at the top.
     */
    private final GridBagConstraints nonFilledConstraints;

    private final JComboBox<ExternalForce> efSelector;

    private final JComboBox<String> typeSelector;

    /**
     * Force being edited; null when none is selected, which makes type changes do nothing.
     */
    private CExternalForce currentEF;

    /**
     * Create the automaton editors panel.
     * 
     * @param ecosystem
     *            the ecosystem controller.
     */
    public PressureAutomatonEditorPanel(final CEcoSystem ecosystem) {
        this.ecosystem = ecosystem;
        setLayout(new BorderLayout());

        this.filledConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        this.nonFilledConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

        this.viewPanel = new JPanel();
        this.viewPanel.setLayout(new GridBagLayout());
        this.centralPanel = viewPanel;
        add(this.centralPanel, BorderLayout.CENTER);

        final Map<String, ExternalForce.ProgramType> stringToType = new ListMap<String, ExternalForce.ProgramType>();
        final Map<ExternalForce.ProgramType, String> typeToString = new ListMap<ExternalForce.ProgramType, String>();
        // One translated name per enum constant, in declaration order, giving the type combo's
        // items and both lookup maps.
        final ExternalForce.ProgramType[] types = ProgramType.class.getEnumConstants();
        final String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = Translator.translate(types[i].toString());
            stringToType.put(names[i], types[i]);
            typeToString.put(types[i], names[i]);
        }
        final JPanel selectorPanel = new JPanel();
        // temporal external force selector
        this.efSelector = new JComboBox<ExternalForce>();
        this.efSelector.setMinimumSize(new Dimension(160, 24));
        this.efSelector.setPreferredSize(this.efSelector.getMinimumSize());
        this.efSelector.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The selector is filled with ExternalForce items, but each item is expected to be
                // a CExternalForce.
                final CExternalForce ef = (CExternalForce) efSelector.getSelectedItem();
                if (ef != null) {
                    // Re-selecting the same force skips resyncing the type combo, but the editor
                    // is still rebuilt below.
                    if (ef != currentEF) {
                        currentEF = ef;
                        typeSelector.setEnabled(true);
                        typeSelector.setSelectedItem(typeToString.get(currentEF.getProgramType()));
                    }
                } else {
                    // With no force selected, the type combo is cleared and disabled, so
                    // setCentralPanel only empties the view.
                    currentEF = null;
                    typeSelector.setSelectedIndex(-1);
                    typeSelector.setEnabled(false);
                }
                setCentralPanel(stringToType.get(typeSelector.getSelectedItem()));
            }
        });
        // automaton type selector
        this.typeSelector = new JComboBox<String>(names);
        this.typeSelector.setMinimumSize(new Dimension(160, 24));
        this.typeSelector.setPreferredSize(this.typeSelector.getMinimumSize());
        this.typeSelector.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (currentEF != null) {
                    final ProgramType type = stringToType.get(typeSelector.getSelectedItem());
                    // Acts only on a real change. setSelectedItem below fires this listener again,
                    // and that second call finds the types equal and stops.
                    if (currentEF.getProgramType() != type) {
                        // The warning appears only when leaving CUSTOM while the application's
                        // custom warning is on; a true result from the dialog turns the warning
                        // off. The type change proceeds either way.
                        if (ecosystem.getApplication().isCustomWarningEnabled()
                                && currentEF.getProgramType() == ProgramType.CUSTOM) {
                            final String warningMessage = Translator.translate("Warning! All changes you have made will be lost")
                                    + "\n"
                                    + Translator.translate("if you change automaton type and regenerate automaton.");
                            if (ecosystem.getApplication().displayWarningMessage(warningMessage, true)) {
                                ecosystem.getApplication().disableCustomWarning();
                            }
                        }
                        currentEF.setProgramType(type);
                        // Resyncs the combo to the type the force actually stored.
                        typeSelector.setSelectedItem(typeToString.get(currentEF.getProgramType()));
                        setCentralPanel(stringToType.get(typeSelector.getSelectedItem()));
                        // Both flags are set, so the change counts as unsaved and the automaton as
                        // needing regeneration.
                        ecosystem.setModifiedSinceSaved();
                        ecosystem.setModifiedSinceGenerated();
                    }
                }
            }
        });
        // panel to gather the 2 selectors
        selectorPanel.add(this.efSelector);
        selectorPanel.add(this.typeSelector);
        add(selectorPanel, BorderLayout.NORTH);

    }

    /**
     * Arrange the central panel.
     */
    private void setCentralPanel(final ProgramType currentType) {

        // The old editor and the old central component are removed before the new one is added.
        this.viewPanel.removeAll();
        remove(this.centralPanel);
        // With no type selected the centre is left empty.
        if (this.typeSelector.getSelectedItem() != null) {
            switch (currentType) {
            case SCHEMATIZED:
                this.centralPanel = this.viewPanel;
                // Chronogram editor sits directly in viewPanel, stretched to its width.
                this.viewPanel.add(new ChronogramEditorSwing(this.ecosystem, this.currentEF), this.filledConstraints);
                add(this.centralPanel, BorderLayout.CENTER);
                break;
            case AUTO_ADAPTATIVE:
                // Auto-adaptive editor keeps its natural size inside a scroll pane.
                this.centralPanel = new JScrollPane(this.viewPanel);
                this.viewPanel.add(new AutoAdaptativeConstraintsEditorSwing(this.ecosystem, this.currentEF),
                        this.nonFilledConstraints);
                add(this.centralPanel, BorderLayout.CENTER);
                break;
            case CUSTOM:
                // Custom editor replaces viewPanel as the central component.
                this.centralPanel = new CustomAutomatonEditorSwing(this.ecosystem, this.currentEF);
                add(this.centralPanel, BorderLayout.CENTER);
                break;
            default:
                break;
            }
        }
        validate();
        repaint();
    }

    /**
     * Refresh the external force list.
     */
    public void refresh() {
        this.efSelector.removeAllItems();
        for (final ExternalForce ef : this.ecosystem.getExternalForce()) {
            // Only forces of the PROGRAMMED happen type are listed.
            if (ef.getHappenType() == ExternalForce.HappenType.PROGRAMMED) {
                this.efSelector.addItem(ef);
            }
        }
        if (this.efSelector.getItemCount() > 0) {
            this.efSelector.setEnabled(true);
            // Selecting the first force fires the selector's listener, which loads that force's
            // type and editor; with an empty list the selector is disabled instead.
            this.efSelector.setSelectedItem(this.efSelector.getItemAt(0));
        } else {
            this.efSelector.setEnabled(false);
        }
    }

}
