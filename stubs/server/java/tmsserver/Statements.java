package tmsserver;

/** Paths of the replacement server: statementRestFul2App/*. */
final class Statements {
    private Statements() {
    }

    static void register(TmsServer s) {
    }
}
