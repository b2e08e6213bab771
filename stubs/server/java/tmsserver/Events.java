package tmsserver;

/** Paths of the replacement server: events, notices, wages. */
final class Events {
    private Events() {
    }

    static void register(TmsServer s) {
    }
}
