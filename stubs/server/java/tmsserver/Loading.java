package tmsserver;

/** Paths of the replacement server: visualBoardZC loadingDemand, selfShipment, loadingDriverShipping, loadingTask/*. */
final class Loading {
    private Loading() {
    }

    static void register(TmsServer s) {
    }
}
