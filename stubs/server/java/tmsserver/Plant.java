package tmsserver;

/** Paths of the replacement server: visualBoardZC carEntrance, clock, clockIn, clockOut, appeal, clockOutappeal. */
final class Plant {
    private Plant() {
    }

    static void register(TmsServer s) {
    }
}
