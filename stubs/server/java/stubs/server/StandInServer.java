// Stand-in for the app's servers (not the real service): a small local replacement that tests and
// the start command run in place of the app's API, statistics, push and ad hosts.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * The stand-in server: http on 127.0.0.1:80 and https on 127.0.0.1:443 for every host of
 * stubs/server/hosts, which the JVM setting -Djdk.net.hosts.file=stubs/server/hosts maps to this
 * machine. Requests are routed by Host header and path to the handlers of the route classes
 * ({@link CoreRoutes}, ...), which compute every answer from the {@link Store}; unknown routes
 * answer 404 with a JSON error. Paths are relative to the working directory (the project root).
 * <p>
 * Tests (and the start command) call {@link #ensureStarted()} before the app makes any request:
 * it also makes the stand-in's certificate the JVM's trust store, which OkHttp, HttpURLConnection
 * and the app's own SSL setup (HttpUtils) read once, at their first TLS use.
 */
public final class StandInServer {

    /** Answers one request; runs while holding the store's lock. */
    public interface Handler {
        Reply handle(Call call);
    }

    static final Path DIR = Paths.get("stubs", "server");
    /** Other names the app sends as Host for a host that has routes (ApiClient2's test-mode Host). */
    private static final Map<String, String> ALIASES = Map.of("c.service.example", CoreRoutes.API);
    private static final String CONTROL_NAME = "stubs.server:type=StandInServer";

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, Deque<Integer>> FAILURES = new ConcurrentHashMap<>();
    private static final Map<String, CountDownLatch> HOLDS = new ConcurrentHashMap<>();
    private static final List<Call> REQUESTS = new CopyOnWriteArrayList<>();
    private static Store store;
    private static List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    /** Port 80: mends request lines the HttpServer would refuse, see {@link RequestLineFront}. */
    private static RequestLineFront front;
    private static boolean controlRegistered;

    private StandInServer() {
    }

    /**
     * Starts the stand-in unless it runs already; at most one runs in a JVM. Robolectric loads this
     * class once per sandbox, so a JVM may hold several copies of it: the copy started last takes
     * the ports over, stopping the one before through a JVM-wide JMX entry.
     */
    public static synchronized void ensureStarted() {
        if (!servers.isEmpty()) {
            return;
        }
        try {
            String hostsSetting = System.getProperty("jdk.net.hosts.file");
            Path hosts = DIR.resolve("hosts");
            if (hostsSetting == null || !Files.isSameFile(Paths.get(hostsSetting), hosts)) {
                throw new IllegalStateException("start the JVM with -Djdk.net.hosts.file=" + hosts);
            }
            if (store == null) {
                store = new Store(DIR.resolve("seed.json"));
                new CoreRoutes(store).register();
                new ApiRoutes(store).register();
                new UploadRoutes(store).register();
                new AdRoutes(store).register();
                new SettingRoutes(store).register();
                new AccountRoutes(store).register();
                new DetailRoutes(store).register();
                new FeedRoutes(store).register();
            }
            HttpsConfigurator tls = new HttpsConfigurator(Tls.setUp(hostNames(hosts)));

            MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
            ObjectName control = new ObjectName(CONTROL_NAME);
            if (jmx.isRegistered(control)) {
                jmx.invoke(control, "run", null, null);
            }
            executor = Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            });
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0); // behind the front
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(tls);
            for (HttpServer server : List.of(http, https)) {
                server.createContext("/", StandInServer::serve);
                server.setExecutor(executor);
                server.start();
                servers.add(server);
            }
            front = RequestLineFront.start(new InetSocketAddress(loopback, 80), http.getAddress().getPort(), executor);
            UploadRoutes.NameServer.start();
            jmx.registerMBean(new StandardMBean((Runnable) StandInServer::stop, Runnable.class), control);
            controlRegistered = true;
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    /**
     * Registers handler for requests to host and path (exact path, any method); a path ending in
     * "/*" takes the requests for the files of that folder that have no route of their own.
     */
    static void route(String host, String path, Handler handler) {
        ROUTES.put(host + path, handler);
    }

    /** The store the answers come from. */
    public static Store store() {
        ensureStarted();
        return store;
    }

    /** Every request received since the start or the last {@link #clearRequests()}, oldest first. */
    public static List<Call> requests() {
        return new ArrayList<>(REQUESTS);
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    /** The next request to host and path answers HTTP status with a JSON error, and changes nothing. */
    public static void failNext(String host, String path, int status) {
        FAILURES.computeIfAbsent(host + path, key -> new ArrayDeque<>()).add(status);
    }

    /** The next request to host and path is answered once gate opens (at most 30 s), other requests go on. */
    public static void holdNext(String host, String path, CountDownLatch gate) {
        HOLDS.put(host + path, gate);
    }

    /** Back to the seed's data, with no recorded requests and no pending failures or holds. */
    public static void reset() {
        store().reload();
        REQUESTS.clear();
        FAILURES.clear();
        HOLDS.clear();
    }

    private static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers = new ArrayList<>();
        if (front != null) {
            front.stop();
            front = null;
        }
        UploadRoutes.NameServer.stop();
        if (executor != null) {
            executor.shutdownNow();
        }
        if (controlRegistered) {
            controlRegistered = false;
            try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(CONTROL_NAME));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = Call.read(exchange);
            REQUESTS.add(call);
            String route = ALIASES.getOrDefault(call.host, call.host) + call.path;
            CountDownLatch hold = HOLDS.remove(route);
            if (hold != null) {
                try {
                    hold.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            Reply reply;
            synchronized (store) {
                Deque<Integer> failures = FAILURES.get(route);
                Integer failure = failures == null ? null : failures.poll();
                Handler handler = ROUTES.get(route);
                if (handler == null) {
                    handler = ROUTES.get(route.substring(0, route.lastIndexOf('/') + 1) + "*");
                }
                if (failure != null) {
                    reply = Reply.error(failure, "failure set by the test");
                } else if (handler == null) {
                    reply = Reply.error(404, "no stand-in route for " + route);
                } else {
                    try {
                        reply = handler.handle(call);
                    } catch (RuntimeException e) {
                        reply = Reply.error(500, "stand-in handler failed: " + e);
                    }
                }
            }
            byte[] body = reply.bytes();
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            reply.headers.forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(reply.httpStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** The host names of the hosts file: the words after the address on each line, comments left out. */
    private static Set<String> hostNames(Path hosts) throws IOException {
        Set<String> names = new TreeSet<>();
        for (String line : Files.readAllLines(hosts)) {
            String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                names.add(words[i]);
            }
        }
        return names;
    }
}
