package tmsserver;

/** Paths of the replacement server: visualBoardZC goodCarCheck, goodCarCheckVin, keyManager/*, epass/*. */
final class Keys {
    private Keys() {
    }

    static void register(TmsServer s) {
    }
}
