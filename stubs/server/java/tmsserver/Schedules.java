package tmsserver;

/** Paths of the replacement server: scheduleRestful2app/*, keyPointRestFul, locationRestFul. */
final class Schedules {
    private Schedules() {
    }

    static void register(TmsServer s) {
    }
}
