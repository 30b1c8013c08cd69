package standin;

// Starts the API stand-in (on the port JGNetAddress's default base address names) and the projector
// stand-in on this machine, once per JVM. Tests and the start runner call start(); main() runs both
// on their own until the process is stopped.
public final class StandIns {
    public static final int API_PORT = 18080;
    private static ApiServer api;
    private static Projector projector;

    private StandIns() {
    }

    public static synchronized ApiServer api() {
        start();
        return api;
    }

    public static synchronized Projector projector() {
        start();
        return projector;
    }

    public static synchronized void start() {
        if (api != null) {
            return;
        }
        try {
            api = new ApiServer().start(API_PORT);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("API stand-in cannot listen on " + API_PORT, e);
        }
        projector = Projector.start("127.0.0.1");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("API stand-in on http://127.0.0.1:" + API_PORT + "/, projector stand-in on 127.0.0.1 (UDP 9101, TCP 9005, TCP 9100)");
        Thread.currentThread().join();
    }
}
