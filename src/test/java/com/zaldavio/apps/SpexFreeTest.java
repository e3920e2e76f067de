/*
 * Checks that deriving Z from a two-port Touchstone file and plotting its real part gives the
 * shunt resistor's 50 ohms against frequency in GHz. The test writes a temporary .s2p file and
 * puts it into the SPEXFREE window's private item table and list by reflection. It then selects
 * the item, clicks the derive button, picks Z(2,1) and the Real filter, builds the plot series and
 * reads that series back by its name.
 */
package com.zaldavio.apps;

import static org.junit.Assert.assertEquals;

import com.zaldavio.hifreq.DataItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;

import org.jfree.data.xy.XYSeries;
import org.junit.Test;

public class SpexFreeTest {

    /**
     * getDeclaredField looks only at the runtime class itself, so the named field must be declared
     * in SPEXFREE and not in a superclass.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void plotsDerivedZAgainstFrequencyInGHz() throws Exception {
        // a 50 ohm shunt resistor between 50 ohm ports: S11 = -1/3, S21 = 2/3, every Z entry is 50
        File file = File.createTempFile("shunt", ".s2p");
        file.deleteOnExit();
        // Touchstone two-port order is S11 S21 S12 S22 as real and imaginary pairs, so S11 = S22 =
        // -1/3 and S21 = S12 = 2/3.
        String row = " -0.333333333333 0 0.666666666667 0 0.666666666667 0 -0.333333333333 0\n";
        // The option line sets MHz, S parameters, real-imaginary format and 50 ohm reference,
        // followed by rows at 100 and 200 MHz.
        Files.write(file.toPath(), ("# MHZ S RI R 50\n100" + row + "200" + row).getBytes());

        SPEXFREE app = new SPEXFREE();
        try {
            ((Hashtable) field(app, "dataItems")).put("shunt", new DataItem(file.getPath()));
            DefaultListModel data = (DefaultListModel) field(app, "dataListModel");
            // The list is cleared so that "shunt" is entry 0.
            data.clear();
            data.addElement("shunt");
            ((JList) field(app, "dataList")).setSelectedIndex(0);
            ((JButton) field(app, "deriveZButton")).doClick();
            JList params = (JList) field(app, "paramList");
            assertEquals("Z(2,1)", params.getModel().getElementAt(6));
            params.setSelectedIndex(6);
            ((JList) field(app, "vfList")).setSelectedValue("Real", false);
            app.addPlotComponents();
            XYSeries series = (XYSeries) ((Hashtable) field(app, "seriesByName")).get("Real(shunt..Z(2,1))");
            // Index 1 is the 200 MHz row, plotted as 0.2 GHz.
            assertEquals(0.2, series.getX(1).doubleValue(), 1e-12);
            assertEquals(50.0, series.getY(1).doubleValue(), 1e-6);
        } finally {
            // Disposing in finally releases the frame even when an assertion fails.
            app.dispose();
        }
    }
}
