package sky.com.factory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import sky.com.factory.socket.ControlTcpSocket;

/**
 * The LED device as the tests play it: a TCP server on 127.0.0.1 that reads the app's frames.
 */
class Device {

    final ServerSocket server;
    Socket peer;

    Device() throws IOException {
        // Port 0 lets the system pick a free port. The server listens on the loopback address
        // only, with a backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    int port() {
        return server.getLocalPort();
    }

    /**
     * Waits for the app to connect, running the main looper meanwhile; false when it did not
     * within the time given.
     */
    boolean accept(int millis) throws IOException {
        // A 10 ms accept timeout returns control often enough to run the main looper between
        // tries.
        server.setSoTimeout(10);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                peer = server.accept();
                // A read that waits longer than five seconds throws, so frame() cannot hang a
                // test.
                peer.setSoTimeout(5000);
                return true;
            } catch (SocketTimeoutException e) {
                // not yet
            }
        }
        return false;
    }

    /** The next frame the app sent, up to and including its 0x09, as upper-case hex; "" at its end. */
    String frame() throws IOException {
        InputStream in = peer.getInputStream();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        // On end of stream it returns what was read so far, "" when nothing was read.
        while ((b = in.read()) != -1) {
            frame.write(b);
            // 0x09 ends a frame and is kept in the result.
            if (b == 0x09) {
                break;
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte x : frame.toByteArray()) {
            // Each byte becomes exactly two hex digits, e.g. 0x1F gives "1F".
            hex.append(String.format("%02X", x));
        }
        return hex.toString();
    }

    void close() throws IOException {
        if (peer != null) {
            peer.close();
        }
        server.close();
    }

    /**
     * Stops the app's socket and waits for its threads to end, so that none of them closes the
     * next test's socket.
     */
    static void stopApp() throws InterruptedException {
        ControlTcpSocket.getInstance().stopSocket();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose class is declared inside ControlTcpSocket match this prefix.
            if (thread.getClass().getName().startsWith(ControlTcpSocket.class.getName())) {
                // Each join waits at most five seconds, so a stuck thread delays the teardown but
                // cannot hang it.
                thread.join(5000);
            }
        }
    }

    /** Runs the main looper until the condition holds; false after five seconds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a 5 ms sleep each give about five seconds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }
}
