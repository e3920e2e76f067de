/*
 * Drives a SPEX window in-process: private fields and handlers are reached by reflection, handlers
 * run on the event thread as clicks do, and a background thread answers the dialogs they open by
 * polling the open windows. Each test starts with one four-port item "net" selected and disposes
 * the window afterwards. A handler may wait on a dialog it shows, so answer or onDialog must be
 * set up before the call; onEventThread then stops that answerer.
 */
package com.zaldavio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldavio.dsp.Complex;
import com.zaldavio.hifreq.DataItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class SpexTest {
    @Rule
    public Timeout timeout = Timeout.seconds(60);   // a dialog nobody answers must not stall the build
    private SPEX spex;
    private Hashtable items;
    /**
     * This starts as an unstarted thread, so the interrupt and join in onEventThread do nothing
     * when no answer was set up, because join returns at once on a thread that is not alive.
     */
    private Thread answerer = new Thread();
    /**
     * Volatile because it is written on the event thread and read by the test thread.
     */
    private volatile JOptionPane answered;

    private Object field(String name) throws Exception {
        Field f = SPEX.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(spex);
    }

    /**
     * Runs a private no-argument SPEX method on the event thread; an exception from the method
     * arrives wrapped in the InvocationTargetException of the reflective call, and that wrapper is
     * what gets rethrown.
     */
    private Object call(String method) throws Exception {
        Method m = SPEX.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return onEventThread(() -> m.invoke(spex));
    }

    /** Runs a handler on the event thread, as a click does, and rethrows what it throws; then stops the answerer. */
    private Object onEventThread(Callable<Object> handler) throws Exception {
        // The FutureTask keeps the handler's result or exception, so invokeAndWait returns
        // normally and get rethrows the cause afterwards.
        FutureTask<Object> task = new FutureTask<>(handler);
        try {
            // While a modal dialog shows, its own event loop keeps running queued tasks, so the
            // answerer's task can close it and the handler can then return.
            SwingUtilities.invokeAndWait(task);
        } finally {
            // Joining here means the answerer's action has finished before the caller reads
            // answered or other values it set, and a dialog that never appeared leaves no thread
            // polling into the next step.
            answerer.interrupt();
            answerer.join();
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Answers the next option pane that shows up with the given input, once, as a user would. */
    private void answer(final Object input) {
        // Reset so a pane from an earlier answer is never read.
        answered = null;
        // Picks a dialog that contains a JOptionPane; setting the input and then the OK value
        // closes it as if the text had been typed and OK pressed.
        onDialog(w -> w instanceof JDialog && find((Container) w) != null, d -> {
            answered = find(d);
            answered.setInputValue(input);
            answered.setValue(JOptionPane.OK_OPTION);
        });
    }

    /** Acts once, on the event thread, on the next showing dialog that the test picks, as a user would. */
    private void onDialog(java.util.function.Predicate<Window> which, java.util.function.Consumer<JDialog> act) {
        // A one-element array gives the lambdas a flag they can change; it is set on the event
        // thread, so at most one dialog is acted on.
        boolean[] done = {false};
        answerer = new Thread(() -> {
            try {
                while (!done[0]) {
                    // The thread polls every 25 ms, and each scan runs on the event thread because
                    // Swing windows must be touched there.
                    Thread.sleep(25);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows())
                            if (!done[0] && w.isShowing() && which.test(w)) {
                                done[0] = true;
                                act.accept((JDialog) w);
                            }
                    });
                }
            } catch (Exception e) {
                // interrupted: the handler has returned
            }
        });
        // As a daemon, a thread left polling cannot keep the JVM alive.
        answerer.setDaemon(true);
        answerer.start();
    }

    /**
     * Works like field, but for any object and with checked exceptions made unchecked, because it
     * is called inside Consumer lambdas.
     */
    private static Object member(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search that returns the first JOptionPane found, or null.
     */
    private static JOptionPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) return (JOptionPane) child;
            if (child instanceof Container) {
                JOptionPane p = find((Container) child);
                if (p != null) return p;
            }
        }
        return null;
    }

    /** A 4-port with S(i,j) = (i + 10 j)/100 + j (i - j)/50, the same at 1 and 2 GHz. */
    private static DataItem fourPort() {
        // Row (i-1)*4 + (j-1) holds S(i,j), and the two columns are the two frequencies, sharing
        // one object. For example, S(1,3) is row 2 with value 0.31 - 0.04j.
        Complex[][] rows = new Complex[16][2];
        for (int i = 1; i <= 4; i++)
            for (int j = 1; j <= 4; j++)
                rows[(i - 1) * 4 + j - 1][0] = rows[(i - 1) * 4 + j - 1][1] = new Complex((i + 10 * j) / 100.0, (i - j) / 50.0);
        return new DataItem(new double[] {1, 2}, "S", rows, 50.0, "GHZ");
    }

    private static void assertS(Complex expected, Complex actual) {
        assertEquals(expected.real(), actual.real(), 1e-9);
        assertEquals(expected.imag(), actual.imag(), 1e-9);
    }

    @Before
    public void startWithOneItem() throws Exception {
        // The lists are refreshed on the event thread so that dataList shows "net" before it is
        // selected.
        spex = new SPEX();
        items = (Hashtable) field("dataItems");
        items.put("net", fourPort());
        call("refreshLists");
        ((JList) field("dataList")).setSelectedValue("net", false);
    }

    @After
    public void close() {
        spex.dispose();
    }

    /** Clicks the button or menu item on the event thread. */
    private void click(AbstractButton button) throws Exception {
        onEventThread(() -> {
            button.doClick();
            return null;
        });
    }

    @Test
    public void theLicenceIsRefusedSoTheLimitsHoldAndTheAddButtonAddsPlotComponents() throws Exception {
        assertFalse((Boolean) call("checkLicense"));
        assertTrue((Boolean) field("limitedVersion"));
        // Arrays.fill puts one shared 0.1 value into every entry.
        Complex[][] rows = new Complex[36][2];   // a 6-port, three lines: more than the limited version extracts
        for (Complex[] row : rows) Arrays.fill(row, new Complex(0.1));
        items.put("six", new DataItem(new double[] {1, 2}, "S", rows, 50.0, "GHZ"));
        call("refreshLists");
        ((JList) field("dataList")).setSelectedValue("six", false);
        // A null answer only dismisses the message dialog; its text is checked after the click.
        answer(null);
        click((JMenuItem) field("extractRlgcItem"));
        assertEquals("This license supports extraction for N<=2 lines!", answered.getMessage());

        ((JList) field("dataList")).setSelectedValue("net", false);
        ((JList) field("paramList")).setSelectedIndex(2);   // S(1,3)
        ((JList) field("valueFilterList")).setSelectedValue("Real", false);
        // The add button is found by its first action listener being a SpexActionListener rather
        // than through a field.
        for (JButton b : buttons(spex.getContentPane()))
            if (b.getActionListeners().length > 0 && b.getActionListeners()[0] instanceof SpexActionListener) click(b);
        assertEquals("Real(net..S(1,3))", ((DefaultListModel) field("plotComponentModel")).getElementAt(0));
        XYSeries series = (XYSeries) ((Hashtable) field("plotSeries")).get("Real(net..S(1,3))");
        // Index 1 is the second frequency, and 0.31 is the real part of S(1,3) in fourPort.
        assertEquals(2.0, series.getX(1).doubleValue(), 1e-12);   // 2 GHz shown in GHz
        assertEquals(0.31, series.getY(1).doubleValue(), 1e-12);
    }

    /**
     * A JButton is itself a Container, so the recursion also looks inside buttons.
     */
    private static java.util.List<JButton> buttons(Container c) {
        java.util.List<JButton> list = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof JButton) list.add((JButton) child);
            if (child instanceof Container) list.addAll(buttons((Container) child));
        }
        return list;
    }

    @Test
    public void portOperationsMakeNewItems() throws Exception {
        DataItem net = (DataItem) items.get("net");
        // Each answer is armed just before its call because that handler waits on its input
        // dialog.
        answer("2,1,4,3");
        call("reindexData");
        answer("3,1");
        call("reducePorts");
        answer("1,2");
        call("terminatePorts");
        Complex[][] s = net.getSParameters();
        String reindexed = null;
        // Only the "net_rdx" prefix of the reindexed name is fixed here, so the key is found by
        // searching.
        for (Object k : items.keySet()) if (((String) k).startsWith("net_rdx")) reindexed = (String) k;
        // Row 5 is (2-1)*4 + (2-1), which is S22.
        assertS(s[5][0], ((DataItem) items.get(reindexed)).getSParameters()[0][0]);    // new S11 = old S22
        // Row 11 holds S34 and row 14 holds S43.
        assertS(s[11][1], ((DataItem) items.get(reindexed)).getSParameters()[14][1]);  // new S43 = old S34
        // keeping ports 3 and 1, the others open: the Z of what remains is [[Z33, Z31], [Z13, Z11]]
        DataItem reduced = (DataItem) items.get("net_sub1");
        net.convertSToZ();
        reduced.convertSToZ();
        // Rows 10, 8, 2 and 0 of the four-port are Z33, Z31, Z13 and Z11, matching rows 0 to 3 of
        // the reduced two-port.
        int[] kept = {10, 8, 2, 0};
        for (int p = 0; p < 4; p++)
            assertS(net.getZ()[kept[p]][0], reduced.getZ()[p][0]);
        // ports 3 and 4 ended in 50 ohm resistors: what remains is the S of ports 1 and 2
        DataItem terminated = (DataItem) items.get("net_sub2");
        assertEquals(2, terminated.getPortCount());
        // For p = 0 to 3, (p/2)*4 + p%2 gives rows 0, 1, 4 and 5, which are S11, S12, S21 and S22
        // at the second frequency.
        for (int p = 0; p < 4; p++)
            assertS(s[(p / 2) * 4 + p % 2][1], terminated.getSParameters()[p][1]);
    }

    @Test
    public void renormalizeAndMixedModeNameTheirResults() throws Exception {
        // The new item is named after "net" plus "_" and the typed text, such as "net_75" or
        // "net_abc".
        answer("75");
        call("renormalizeData");
        assertEquals(75.0, ((DataItem) items.get("net_75")).getReferenceImpedance(), 0);
        answer("abc");   // not a number: renormalized to 50, so S stays
        call("renormalizeData");
        assertS(((DataItem) items.get("net")).getSParameters()[6][0], ((DataItem) items.get("net_abc")).getSParameters()[6][0]);

        // Rows 0, 2, 8 and 10 are S11, S13, S31 and S33 at the first frequency.
        answer("1,3,2,4");
        call("convertMixedMode");
        Complex[][] s = ((DataItem) items.get("net")).getSParameters(), m = ((DataItem) items.get("net_mx")).getSParameters();
        // Sdd11 = (S11 - S13 - S31 + S33)/2
        assertS(s[0][0].subtract(s[2][0]).subtract(s[8][0]).add(s[10][0]).scale(0.5), m[0][0]);
        ((JList) field("dataList")).setSelectedValue("net_mx", false);
        answer(null);   // "net" exists: the collision is reported and nothing is converted
        call("convertMixedMode");
        // An exact class check: "net" must still be a plain DataItem after the refused conversion.
        assertEquals(DataItem.class, items.get("net").getClass());
    }

    @Test
    public void renamingMovesTheLibraryEntryAndDialogsLeaveNothingBehind() throws Exception {
        // Library entries read "name N=ports", so the renamed four-port appears as "net2 N=4".
        answer("net2");
        click((JButton) field("renameButton"));
        DefaultListModel lib = (DefaultListModel) field("libModel");
        assertTrue(lib.contains("net2 N=4"));
        assertFalse(lib.contains("net N=4"));

        // OK with |k| >= 1 keeps the coupling dialog open; Cancel then adds no coupling
        DefaultListModel elements = (DefaultListModel) field("elementsModel");
        // Two inductors are added for the coupling dialog to choose from.
        elements.addElement("L1 1n");
        elements.addElement("L2 2n");
        // OK and then Cancel run within one event-thread task on the same dialog.
        onDialog(CouplingDialog.class::isInstance, d -> {
            ((JList) member(d, "firstList")).setSelectedIndex(0);
            ((JList) member(d, "secondList")).setSelectedIndex(1);
            ((JTextField) member(d, "kText")).setText("1.5");
            ((JButton) member(d, "okButton")).doClick();
            ((JButton) member(d, "cancelButton")).doClick();
        });
        call("addMutualInductor");
        // A size of 2 means no coupling line was added.
        assertEquals(2, elements.size());

        // every port bound enables OK; removing a binding disables it again
        ((JList) field("dataList")).setSelectedValue("net2", false);
        // The array lets the event-thread lambda pass its results back; they are read after the
        // join in onEventThread.
        boolean[] ok = new boolean[2];
        onDialog(LrnDialog.class::isInstance, d -> {
            ((JButton) member(d, "distinctNodesButton")).doClick();
            ok[0] = ((JButton) member(d, "okButton")).isEnabled();
            ((JList) member(d, "sharingList")).setSelectedIndex(0);
            ((JButton) member(d, "removeButton")).doClick();
            ok[1] = ((JButton) member(d, "okButton")).isEnabled();
            ((JButton) member(d, "cancelButton")).doClick();
        });
        call("expandReferenceNodes");
        assertTrue(ok[0]);
        assertFalse(ok[1]);
    }

    @Test
    public void aSecondGenerateGivesNewPinsNetsOfTheirOwn() throws Exception {
        DefaultListModel elements = (DefaultListModel) field("elementsModel"), ext = (DefaultListModel) field("extNodeModel"),
                nc = (DefaultListModel) field("ncModel");
        ((JTextField) field("fStartField")).setText("1e9");
        ((JTextField) field("fEndField")).setText("2e9");
        ((JTextField) field("fStepFieldSub")).setText("1e9");
        // R1 pin 1 becomes port a and pin 2 goes into the not-connected list, which the test takes
        // to mean it is left open.
        elements.addElement("R1 50");
        ext.addElement("a=R1:1");
        nc.addElement("R1:2");
        ((JTextField) field("subcktNameField")).setText("one");
        // A null answer dismisses whatever dialog generateSubckt shows.
        answer(null);
        call("generateSubckt");
        // The second generation adds R2 and port b to the same lists that still hold R1.
        elements.addElement("R2 30");
        ext.addElement("b=R2:1");
        nc.addElement("R2:2");
        ((JTextField) field("subcktNameField")).setText("two");
        answer(null);
        // The check below reads row 2 of the two-port, which is S(2,1) from a to b at 1 GHz.
        call("generateSubckt");
        // R1 and R2 each end open at pin 2: nothing passes from a to b
        assertEquals(0.0, ((DataItem) items.get("two")).getSParameters()[2][0].abs(), 1e-12);
    }

    @Test
    public void aComposedCircuitAppliesItsMutualInductance() throws Exception {
        ((DefaultListModel) field("elementsModel")).addElement("L1 1n");
        ((DefaultListModel) field("elementsModel")).addElement("L2 2n");
        ((DefaultListModel) field("elementsModel")).addElement("M1 L1 L2 k=0.5");
        ((DefaultListModel) field("extNodeModel")).addElement("a=L1:1");
        ((DefaultListModel) field("extNodeModel")).addElement("b=L2:1");
        ((DefaultListModel) field("intNodeModel")).addElement("gnd=L1:2,L2:2");
        ((JTextField) field("subcktNameField")).setText("cpl");
        ((JTextField) field("fStartField")).setText("1e9");
        ((JTextField) field("fEndField")).setText("2e9");
        ((JTextField) field("fStepFieldSub")).setText("1e9");
        answer(null);
        call("generateSubckt");
        // both inductors to ground, M = 0.5 sqrt(1n 2n): S = (Z - Z0)(Z + Z0)^-1, Z = jw [[L1, M], [M, L2]]
        double w = 2 * Math.PI * 1e9, m = 0.5 * Math.sqrt(2) * 1e-9;
        Complex z11 = new Complex(0, w * 1e-9), z12 = new Complex(0, w * m), z22 = new Complex(0, w * 2e-9);
        Complex z0 = new Complex(50);
        Complex a11 = z11.add(z0), a22 = z22.add(z0), det = a11.multiply(a22).subtract(z12.multiply(z12));
        // (Z - Z0)(Z + Z0)^-1 = I - 2 Z0 (Z + Z0)^-1, and (Z + Z0)^-1 = [[a22, -z12], [-z12, a11]] / det
        Complex s21 = z12.scale(100).divide(det), s11 = new Complex(1).subtract(a22.scale(100).divide(det));
        DataItem cpl = (DataItem) items.get("cpl");
        assertS(s11, cpl.getSParameters()[0][0]);
        assertS(s21, cpl.getSParameters()[2][0]);
        // The test expects no item stored under the name "Ckt1".
        assertNull(items.get("Ckt1"));
        // At 1 GHz, det is about 2441 + 943j and 100 z12 about 444j, so |S21| is about 0.17;
        // matching it rules out a result without the coupling, where S21 would be 0.
        assertTrue(s21.abs() > 0.01);
    }
}
