// Stand-in for the app's servers (not the real service): the front of its plain-http port.
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * The stand-in's plain-http port, in front of its HttpServer. The app sends GET parameter values
 * as they are (ApiClient2.ApiRequest.buildUrl does not encode them), so a request line may hold
 * characters such as '{', '}' or '|' (the analytics reports send JSON so). Servers in the field
 * take such lines; com.sun.net.httpserver refuses them with 400 before any handler runs. This
 * front percent-encodes those characters in the request line (the handlers decode them again),
 * asks for one request per connection ("Connection: close" both ways) and relays every other
 * byte unchanged to the HttpServer behind it.
 */
final class RequestLineFront {

    /** Characters java.net.URI takes as they are in a path and query, besides letters and digits. */
    private static final String KEPT = "-._~!$&'()*+,;=:@/?%";
    private static final int MAX_HEAD = 256 * 1024;

    private final ServerSocket socket;
    private final int target;
    private final ExecutorService executor;

    private RequestLineFront(ServerSocket socket, int target, ExecutorService executor) {
        this.socket = socket;
        this.target = target;
        this.executor = executor;
    }

    /** Listens on address and relays each connection to the HttpServer on targetPort (loopback). */
    static RequestLineFront start(InetSocketAddress address, int targetPort, ExecutorService executor)
            throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(address);
        final RequestLineFront front = new RequestLineFront(socket, targetPort, executor);
        executor.execute(front::accept);
        return front;
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> relay(client));
            } catch (IOException | RejectedExecutionException e) {
                return; // stopped
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), target)) {
            InputStream fromClient = new BufferedInputStream(c.getInputStream());
            byte[] head = readHead(fromClient);
            if (head == null) {
                return;
            }
            OutputStream toServer = server.getOutputStream();
            toServer.write(mend(head, true));
            toServer.flush();
            executor.execute(() -> pipe(fromClient, toServer)); // the body, if any
            InputStream fromServer = new BufferedInputStream(server.getInputStream());
            byte[] answerHead = readHead(fromServer);
            if (answerHead != null) {
                OutputStream toClient = c.getOutputStream();
                toClient.write(mend(answerHead, false));
                pipe(fromServer, toClient);
            }
        } catch (IOException e) {
            // the connection ended
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** The bytes up to and including the empty line that ends a head; null at end of stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0 || head.size() > MAX_HEAD) {
                return null;
            }
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toByteArray();
    }

    /**
     * The head with its "Connection" lines replaced by "Connection: close" and, for a request,
     * the request target's other characters percent-encoded.
     */
    private static byte[] mend(byte[] head, boolean request) {
        String[] lines = new String(head, StandardCharsets.ISO_8859_1).split("\r\n");
        StringBuilder out = new StringBuilder();
        String first = lines[0];
        if (request) {
            int a = first.indexOf(' ');
            int b = first.lastIndexOf(' ');
            if (a > 0 && b > a) {
                first = first.substring(0, a + 1) + encode(first.substring(a + 1, b)) + first.substring(b);
            }
        }
        out.append(first).append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isEmpty() && !lines[i].regionMatches(true, 0, "Connection:", 0, 11)) {
                out.append(lines[i]).append("\r\n");
            }
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String encode(String target) {
        StringBuilder out = new StringBuilder(target.length());
        for (char c : target.toCharArray()) {
            if (c < 0x80 && (Character.isLetterOrDigit(c) || KEPT.indexOf(c) >= 0)) {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", (int) c & 0xff));
            }
        }
        return out.toString();
    }
}
