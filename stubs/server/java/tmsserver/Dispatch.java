package tmsserver;

/** Paths of the replacement server: dispatch/*, tranapp/*. */
final class Dispatch {
    private Dispatch() {
    }

    static void register(TmsServer s) {
    }
}
