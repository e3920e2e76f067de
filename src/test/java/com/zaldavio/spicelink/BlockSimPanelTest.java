package com.zaldavio.spicelink;

import static org.junit.Assert.assertEquals;

import com.zaldavio.dsp.Complex;
import com.zaldavio.hifreq.DataItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Drives the panel's private fields and methods by reflection. The names here must match the
 * panel's members.
 */
public class BlockSimPanelTest {
    private final BlockSimPanel panel = new BlockSimPanel();

    private Object field(String name) throws Exception {
        Field f = BlockSimPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(panel);
    }

    private DefaultListModel model(String name) throws Exception {
        return (DefaultListModel) field(name);
    }

    private void call(String method) throws Exception {
        Method m = BlockSimPanel.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(panel);
    }

    /** Adds an instance of the library entry; its first pin goes to the exposed node, the second stays open. */
    private void addInstance(String libEntry, String exposed) throws Exception {
        // addInstanceToSubckt works on the list selection. Pin 1 then moves from the unconnected
        // list to the exposed list as "net=name:1".
        model("libModel").addElement(libEntry);
        ((JList) field("libList")).setSelectedValue(libEntry, false);
        call("addInstanceToSubckt");
        String element = (String) model("elementsModel").lastElement();
        // The element text starts with the instance name, up to the first space.
        String name = element.substring(0, element.indexOf(' '));
        model("unconnectedModel").removeElement(name + ":1");
        model("exposedModel").addElement(exposed + "=" + name + ":1");
    }

    /**
     * A sweep from 1 to 2 GHz in 1 GHz steps gives two points. The result is stored in blocks
     * under the subcircuit name.
     */
    private Complex[][] generate(String name) throws Exception {
        ((JTextField) field("subcktNameField")).setText(name);
        ((JTextField) field("startFreqField")).setText("1e9");
        ((JTextField) field("endFreqField")).setText("2e9");
        ((JTextField) field("freqStepField")).setText("1e9");
        call("generateBlock");
        return ((DataItem) ((Hashtable) field("blocks")).get(name)).getSParameters();
    }

    @Test
    public void aPanelOfItsOwnGeneratesBlocksWithNewNetsEachTime() throws Exception {
        addInstance("R 50", "a");
        assertEquals(1.0, generate("one")[0][0].real(), 1e-12);   // R1 dangles: open
        // R2 added, both left open at pin 2: they must not share a net, so S21 stays 0
        addInstance("R 30", "b");
        Complex[][] s = generate("two");
        // s[1] is S12 at 1 GHz. It must be 0 because the two open pins stay on separate nets.
        assertEquals(0.0, s[1][0].abs(), 1e-12);
        assertEquals(1.0, s[3][0].real(), 1e-12);

        // a block whose name starts with R is a block, with its own ports
        addInstance("Rblk N=3", "c");
        assertEquals("S1 Rblk N=3", model("elementsModel").lastElement());
        assertEquals("S1:3", model("unconnectedModel").lastElement());
    }
}
