/*
 * Keeps one process-wide TCP connection, run by a sender thread and a receiver thread, and reports
 * state to the UI as empty Handler messages. startConnectServer stores host, port and timeout and
 * starts the sender. The sender opens the socket, posts TCP_CONNECTED, starts a keepalive timer
 * and the receiver, then loops writing the single pending frame that sendMessage last stored. The
 * receiver posts TIME_RECEIVEDATA for each read. End of stream or an I/O error calls stopSocket,
 * which closes everything, stops both threads and the timer, and posts TCP_CLOSED. setHandler must
 * come first, since these paths post to the handler.
 */
package sky.com.factory.socket;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import sky.com.factory.MainActivity;

public class ControlTcpSocket {

    private String host = "";
    /**
     * The default is replaced by each startConnectServer call before the socket is opened.
     */
    private int port = 220;
    /**
     * Read timeout in milliseconds, applied only when above 1000.
     */
    private int timeOut;
    private Socket socket;
    private SendThread sendThread;
    private ReceiveThread receiveThread;

    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;

    private static ControlTcpSocket instance;

    public static synchronized ControlTcpSocket getInstance() {
        if (instance == null) {
            instance = new ControlTcpSocket();
        }
        return instance;
    }

    private ControlTcpSocket() {
    }


    private Handler handler;
    private Timer timer;

    /**
     * A no-op while a timer exists. The keepalive is a single 0xFF byte, first after 35 000 ms,
     * then every 35 000 ms.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendMessage(new byte[]{(byte) 0xFF});
                }
            };
            timer.schedule(timerTask, 35 * 1000, 35 * 1000);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开连接
     *
     * @param host
     * @param port
     * @param timeOut
     */
    public synchronized void startConnectServer(String host, int port, int timeOut) {
        this.host = host;
        this.port = port;
        this.timeOut = timeOut;
        // The new host, port and timeout are stored even when already connected, but they take
        // effect only on the next connection.
        if (isConnected())
            return;
        // An existing sender thread means a connection is already being opened or used.
        if (sendThread == null) {
            sendThread = new SendThread();
            sendThread.start();
        }
    }

    /**
     * 设置 Handler
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The frame is dropped when there is no sender or no connection. A frame that is still
     * unwritten is replaced, not queued.
     */
    public synchronized void sendMessage(final byte[] msg) {
        System.out.println(bytesToHexString(msg));
        if (sendThread != null) {
            if (isConnected()) {
                // A copy: callers reuse and change their frame arrays.
                sendThread.setBytes(msg.clone());
            }
        }
    }

    public synchronized boolean isConnected(){
        // Returns false before the sender creates the socket, while connect is still pending, and
        // after stopSocket nulls it.
        return socket == null?false:socket.isConnected();
    }

    /**
     * 关闭连接
     */
    public synchronized void stopSocket() {
        // The timer goes first, so keepalives stop before the socket is torn down.
        cancelTimer();
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null){
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (receiveThread != null){
            receiveThread.interrupt();
            receiveThread = null;
        }
        if (sendThread != null){
            // Emptying the pending frame leaves the loop nothing to write if it runs once more.
            sendThread.setBytes(new byte[0]);
            sendThread.interrupt();
            sendThread = null;
        }
        handler.sendEmptyMessage(MainActivity.TCP_CLOSED);
    }

    class SendThread extends Thread {

        /**
         * Volatile so a frame set on a caller's thread is seen by the loop here.
         */
        volatile byte[] bytes = new byte[0];

        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public void run() {
            super.run();
            if (socket == null){
                socket = new Socket();
                try {
                    // Connects without a timeout argument, so it waits as long as the system
                    // allows.
                    socket.connect(new InetSocketAddress(host,port));
                    handler.sendEmptyMessage(MainActivity.TCP_CONNECTED);
                    startTimer();
                    // A read longer than this throws SocketTimeoutException, an IOException, so
                    // with timeOut 5000 a peer silent for 5 s closes the link.
                    if (timeOut > 1000) {
                        socket.setSoTimeout(timeOut);
                    }
                    if (receiveThread == null) {
                        receiveThread = new ReceiveThread();
                        receiveThread.start();
                    }
                } catch (IOException e) {
                    // A failed connect tears everything down and posts TCP_CLOSED.
                    e.printStackTrace();
                    stopSocket();
                    return;
                }
            }

            while (socket != null){
                // This snapshot is compared with bytes after the write, to tell whether a newer
                // frame arrived meanwhile.
                byte[] sending = bytes;
                if (sending.length < 1)
                    continue;
                try {
                    // Kept in the field so stopSocket can close it.
                    outputStream = new BufferedOutputStream(socket.getOutputStream());
                    outputStream.write(sending);
                    outputStream.flush();
                    // The buffer is cleared only after a write succeeds, and not when a newer
                    // message has taken its place meanwhile.
                    synchronized (ControlTcpSocket.this) {
                        if (bytes == sending)
                            bytes = new byte[0];
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // stopSocket nulls the socket, which ends this loop.
                    stopSocket();
                }
            }
        }
    }

    class ReceiveThread extends Thread {
        @Override
        public void run() {

            // Runs until interrupted or until the socket is nulled by stopSocket.
            while (!this.interrupted()) {
                if (socket == null){
                    return;
                }
                try {
                    // Up to 60 bytes are read per pass, and their contents are discarded.
                    inputStream = new BufferedInputStream(socket.getInputStream());
                    byte[] buff = new byte[60];
                    int length = inputStream.read(buff);
                    // End of stream: the device closed the link, a drop like the IOException below.
                    if (length == -1) {
                        stopSocket();
                        continue;
                    }
                    // TIME_RECEIVEDATA means some data arrived; the bytes themselves are not
                    // forwarded.
                    handler.sendEmptyMessage(MainActivity.TIME_RECEIVEDATA);
                } catch (IOException e) {
                    e.printStackTrace();
                    stopSocket();
                } catch (NullPointerException ne){
                    ne.printStackTrace();
                    stopSocket();
                }
            }
            super.run();
        }
    }

    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking maps a signed byte to 0–255. For example, bytes -1 and 10 give "ff" and "a",
            // padded to "0a", and the result is "FF0A".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }
}
