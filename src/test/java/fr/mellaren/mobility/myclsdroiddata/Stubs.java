package fr.mellaren.mobility.myclsdroiddata;

/**
 * Starts and stops stubs/StubServer.java (default package, so reached by reflection) on the port
 * that the app's data files name.
 */
public final class Stubs {

    private static Object server;

    private Stubs() {
    }

    public static void start() throws Exception {
        if (server == null) {
            server = Class.forName("StubServer").getMethod("start", int.class).invoke(null, 8765);
        }
    }

    public static void stop() throws Exception {
        if (server != null) {
            Class.forName("StubServer").getMethod("stop", Class.forName("com.sun.net.httpserver.HttpServer")).invoke(null, server);
            server = null;
        }
    }
}
