package tmsserver;

/** Paths of the replacement server: sys/login, sys/changePWD. */
final class Login {
    private Login() {
    }

    static void register(TmsServer s) {
    }
}
