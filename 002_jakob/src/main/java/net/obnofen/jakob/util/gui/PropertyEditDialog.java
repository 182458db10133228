/*
 * Generic editor that builds a form from an object's public getters and writes the edits back
 * through matching setters. The constructor calls every no-argument get method once, keeping the
 * values by property name and the names in sorted order; properties with a String, Integer or
 * Boolean value get an entry field at the same index. On OK, actionPerformed reads each field and
 * invokes the setter named after its property; OK and Cancel both dispose the dialog.
 */
package net.obnofen.jakob.util.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Allows in an all-purpose case to edit the properties of anything.
 * 
 */
public class PropertyEditDialog extends JDialog implements ActionListener {

    /**
     * Indexed like the sorted propertyNames; slots for unsupported types stay null.
     */
    private DataEntry[] dataEntryFields;
    /**
     * Maps the getter name without "get" to the value read at construction.
     */
    private Map propertyMap = new HashMap();
    private List propertyNames = new ArrayList();
    private Object theObject;

    public PropertyEditDialog(Frame owner, String title, boolean modal, Object objectToEdit) {
        super(owner, title, modal);
        theObject = objectToEdit;
        // getMethods includes inherited public methods, so getClass also yields a property
        // "Class", which gets no field. Every get method without parameters is invoked; one that
        // takes parameters, such as an indexed getter, is no property.
        Method[] methods = objectToEdit.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String getPrefix = "get";
            if (method.getName().startsWith(getPrefix) && method.getParameterTypes().length == 0) {
                try {
                    // Getters run only here, so the form shows a snapshot; a getter that throws
                    // aborts construction wrapped in a RuntimeException.
                    Object result = method.invoke(objectToEdit);
                    propertyMap.put(method.getName().substring(getPrefix.length()), result);
                    propertyNames.add(method.getName().substring(getPrefix.length()));
                }
                catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                }
                catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Plain String order, so uppercase letters sort before lowercase: "Name" precedes "age".
        Collections.sort(propertyNames, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((String) o1).compareTo((String) o2);
            }
        });

        dataEntryFields = new DataEntry[propertyMap.size()];
        // One row per collected property plus one for the two buttons.
        getContentPane().setLayout(new GridLayout(propertyMap.size() + 1, 2));
        for (int i = 0; i < propertyMap.size(); i++) {
            Object value = propertyMap.get(propertyNames.get(i));
            if (value instanceof String) {
                dataEntryFields[i] = new SingleTextDataEntry();
            }
            else if (value instanceof Integer) {
                // Integers are edited as text and parsed back in actionPerformed.
                dataEntryFields[i] = new SingleTextDataEntry();
            }
            else if (value instanceof Boolean) {
                dataEntryFields[i] = new BooleanDataEntry();
            }
            else {
                // properties of other types (or null values) get no entry field
                continue;
            }
            getContentPane().add(new JLabel((String) propertyNames.get(i)));
            ((JComponent) dataEntryFields[i]).setPreferredSize(new Dimension(150, 20));
            dataEntryFields[i].setValue(value);
            getContentPane().add((JComponent) dataEntryFields[i]);
        }
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        getContentPane().add(okButton);
        getContentPane().add(cancelButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        // A null owner is accepted; only then is the screen-based WindowToolkit call used.
        if (owner != null) {
            WindowToolkit.centerOnWindow(this, owner);
        }
        else {
            WindowToolkit.centerOnScreen(this);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Method[] methods = theObject.getClass().getMethods();
        String setPrefix = "set";
        // A JButton's default action command is its label, so "OK" saves and "Cancel" falls
        // straight through to dispose.
        if (e.getActionCommand().equals("OK")) {
            for (int i = 0; i < dataEntryFields.length; i++) {
                // Null slots are the properties that got no entry field.
                if (dataEntryFields[i] == null) {
                    continue;
                }
                for (int j = 0; j < methods.length; j++) {
                    Method method = methods[j];
                    // The setter is the public method named "set" plus the property name. Other
                    // parameter types fall through to the next candidate.
                    if (method.getName().equals(setPrefix + propertyNames.get(i))) {
                        Class paramClass = method.getParameterTypes()[0];
                        Object[] params = new Object[1];
                        if (paramClass.equals(String.class)) {
                            params[0] = dataEntryFields[i].getValue();
                        }
                        else if (paramClass.equals(Integer.class) || paramClass.equals(int.class)) {
                            // The field value goes through toString and parseInt, so text "12"
                            // becomes 12 and non-numeric text throws NumberFormatException; invoke
                            // unboxes it for an int parameter.
                            params[0] = new Integer(Integer.parseInt(dataEntryFields[i].getValue().toString()));
                        }
                        else if (paramClass.equals(Boolean.class) || paramClass.equals(boolean.class)) {
                            // Passed as is; invoke unboxes it when the setter takes a primitive
                            // boolean.
                            params[0] = dataEntryFields[i].getValue();
                        }
                        else {
                            continue;
                        }
                        try {
                            method.invoke(theObject, params);
                        }
                        catch (IllegalArgumentException e1) {
                            throw new RuntimeException(e1);
                        }
                        catch (IllegalAccessException e1) {
                            throw new RuntimeException(e1);
                        }
                        catch (InvocationTargetException e1) {
                            throw new RuntimeException(e1);
                        }
                        // Only the first matching setter that accepts the value is called for each
                        // property.
                        break;
                    }
                }
            }
        }
        dispose();
    }

}
