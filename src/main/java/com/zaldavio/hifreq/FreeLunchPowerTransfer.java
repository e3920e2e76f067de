package com.zaldavio.hifreq;

/**
 * Matches a network to a source by layer peeling: the network, seen through the source, loses one
 * matched line section from its left side at each iteration.
 */
public class FreeLunchPowerTransfer {
    private final TwoPortNetwork source;
    private LeftPeelingStep work;

    public FreeLunchPowerTransfer(TwoPortNetwork source) {
        this.source = source;
    }

    /** The network to match, placed after the source. */
    public void connectNetwork(TwoPortNetwork network) {
        // Each call discards any earlier peeling progress.
        TwoPortNetwork cascade = new TwoPortNetwork(source);
        cascade.cascadeAtPort2(network);
        work = new LeftPeelingStep(cascade);
    }

    /** Peels the next section off the left. */
    public void iterateLeft() {
        // work stays null until connectNetwork runs, so calling this first throws
        // NullPointerException.
        work.peelLeft();
    }
}
