package com.zaldavio.hifreq;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * WindowListener that terminates the program when the window is closing.
 * @see S11plot 
 */
final class ExitOnCloseListener extends WindowAdapter
{
    /**
     * The plot argument is accepted but not used.
     */
    ExitOnCloseListener(S11plot aPlot)
    {
    }

    @Override
    public final void windowClosing(WindowEvent e)
    {
        // Closing the window ends the whole JVM with status 1.
        System.exit(1); // Terminate the program
    }
}
