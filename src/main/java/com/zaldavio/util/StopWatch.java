package com.zaldavio.util;

/**
 * Measures elapsed wall-clock time from its construction or its last reset.
 */
public class StopWatch {
    private long start;

    public StopWatch() {
        reset();
    }

    public void reset() {
        // nanoTime only measures intervals and is unaffected by changes to the system clock.
        start = System.nanoTime();
    }

    public double getElapsedSeconds() {
        return (System.nanoTime() - start) * 1.0e-9;
    }
}
