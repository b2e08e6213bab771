package tmsserver;

/** Paths of the replacement server: costRestFul/*, supplierRestFul, indoorcostRestFul, roundaboutRestFul. */
final class Charges {
    private Charges() {
    }

    static void register(TmsServer s) {
    }
}
