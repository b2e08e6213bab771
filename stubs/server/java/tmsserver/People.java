package tmsserver;

/** Paths of the replacement server: contacts, fines, documents, leave. */
final class People {
    private People() {
    }

    static void register(TmsServer s) {
    }
}
