/*
 * Part of the stand-in dashcam: stands in for the dashcam's private streaming service, which the
 * player library (com.hikvision.playerlibrary) reaches over TCP at the device address: port 7881
 * for recorded files (PrivateProtocolThread) and port 9800 + n for the live picture of stream n
 * (PrivateProtocolPreviewThread). The stand-in dashcam also serves the app's live picture with one
 * on port 554, where the NPClient stand-in sends the preview request for an rtsp:// address. One
 * server answers both kinds of request on the port it is given, from the media files in its folder,
 * on the loopback address. The protocol is the one those threads read:
 *
 * File request: AA BB B9 0B, then big-endian ints seek type, seek value and resolution, then the file
 * name (UTF-8, zero-padded to 128 bytes). The name is a path in the media folder, or else the name of
 * a file anywhere in it. Seek type 1 starts at byte offset seek value; the resolution is not used
 * (the stand-in keeps one copy of each file). The answer is packets of a 16-byte head (AA BB B9 0B,
 * result, payload size, size of the file data that follows) and the payload: first the 40-byte media
 * header, then the file data in packets of 256 KiB. Result 0 is success; result 3 says the file is
 * gone (overwritten), sent as a lone head. Further requests may follow on the same connection.
 *
 * Preview request: "RTP". The answer is the 40-byte media header on its own, then, until the client
 * goes away, the newest .mp4 in the folder over and over in 1404-byte packets (big-endian data
 * length, then up to 1400 bytes of data, zero-padded), about 140 KB/s.
 */
package dashcam;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PrivateProtocolServer {

    private static final byte[] FILE_REQUEST = {(byte) 0xAA, (byte) 0xBB, (byte) 0xB9, 0x0B};
    private static final byte[] PREVIEW_REQUEST = {'R', 'T', 'P'};
    private static final int NAME_SIZE = 128;
    private static final int SEEK_BY_OFFSET = 1;
    private static final int RESULT_OK = 0;
    private static final int RESULT_FILE_GONE = 3;
    /** Larger than the client's 64 KiB reads, so no read holds more than one packet head. */
    private static final int FILE_PACKET_SIZE = 256 * 1024;
    private static final int PREVIEW_PACKET_SIZE = 1404;
    private static final int PREVIEW_DATA_SIZE = PREVIEW_PACKET_SIZE - 4;
    private static final int PREVIEW_PACKETS_PER_STEP = 10;
    private static final int PREVIEW_STEP_MS = 100;

    /** 40-byte media header: "IMKH" and zeros (the stand-in describes no codec). */
    private static final byte[] MEDIA_HEADER = new byte[40];

    static {
        System.arraycopy(new byte[]{'I', 'M', 'K', 'H'}, 0, MEDIA_HEADER, 0, 4);
    }

    private final File mFolder;
    private final int mPort;
    private final Set<Socket> mClients = new HashSet<>();
    private ServerSocket mServer;
    private volatile boolean mRunning;

    public PrivateProtocolServer(File mediaFolder, int port) {
        mFolder = mediaFolder;
        mPort = port;
    }

    public synchronized void start() throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort));
        mServer = server;
        mRunning = true;
        Thread acceptor = new Thread(this::accept, "dashcam-private-" + mPort);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        List<Socket> clients;
        synchronized (this) {
            mRunning = false;
            closeQuietly(mServer);
            clients = new ArrayList<>(mClients);
        }
        for (Socket client : clients) {
            closeQuietly(client);
        }
    }

    private void accept() {
        ServerSocket server = mServer;
        while (mRunning) {
            final Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                if (!mRunning) {
                    closeQuietly(client);
                    return;
                }
                mClients.add(client);
            }
            Thread worker = new Thread(() -> serve(client), "dashcam-private-client");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serve(Socket client) {
        try {
            client.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            OutputStream out = client.getOutputStream();
            byte[] start = new byte[PREVIEW_REQUEST.length];
            in.readFully(start);
            if (Arrays.equals(start, PREVIEW_REQUEST)) {
                preview(out);
                return;
            }
            byte[] marker = Arrays.copyOf(start, FILE_REQUEST.length);
            marker[FILE_REQUEST.length - 1] = in.readByte();
            while (Arrays.equals(marker, FILE_REQUEST)) {
                int seekType = in.readInt();
                int seekValue = in.readInt();
                in.readInt();
                byte[] name = new byte[NAME_SIZE];
                in.readFully(name);
                sendFile(out, find(fileName(name)), seekType, seekValue);
                in.readFully(marker);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away or the server stopped.
        } finally {
            synchronized (this) {
                mClients.remove(client);
            }
            closeQuietly(client);
        }
    }

    private void sendFile(OutputStream out, File file, int seekType, int seekValue) throws IOException {
        if (file == null) {
            out.write(head(RESULT_FILE_GONE, 0, -1));
            out.flush();
            return;
        }
        try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
            long length = data.length();
            long offset = seekType == SEEK_BY_OFFSET ? Math.min(Math.max(seekValue, 0), length) : 0;
            int size = (int) (length - offset);
            data.seek(offset);
            // The header packet goes out in one write with the first data packet, so the client's
            // first read holds the whole second head.
            ByteArrayOutputStream packets = new ByteArrayOutputStream();
            packets.write(head(RESULT_OK, MEDIA_HEADER.length, size));
            packets.write(MEDIA_HEADER);
            byte[] buffer = new byte[FILE_PACKET_SIZE];
            int left = size;
            do {
                int n = Math.min(FILE_PACKET_SIZE, left);
                if (n > 0) {
                    data.readFully(buffer, 0, n);
                    packets.write(head(RESULT_OK, n, size));
                    packets.write(buffer, 0, n);
                }
                packets.writeTo(out);
                packets.reset();
                left -= n;
            } while (left > 0);
            out.flush();
        }
    }

    private void preview(OutputStream out) throws IOException, InterruptedException {
        File video = newestVideo(mFolder, null);
        if (video == null) {
            return;
        }
        out.write(MEDIA_HEADER);
        out.flush();
        // The client takes a read of exactly 40 bytes as the header: let it arrive on its own.
        Thread.sleep(PREVIEW_STEP_MS);
        byte[] packet = new byte[PREVIEW_PACKET_SIZE];
        try (RandomAccessFile data = new RandomAccessFile(video, "r")) {
            while (mRunning) {
                for (int i = 0; i < PREVIEW_PACKETS_PER_STEP; i++) {
                    int n = data.read(packet, 4, PREVIEW_DATA_SIZE);
                    if (n <= 0) {
                        data.seek(0);
                        n = data.read(packet, 4, PREVIEW_DATA_SIZE);
                    }
                    ByteBuffer.wrap(packet).putInt(0, n);
                    Arrays.fill(packet, 4 + n, PREVIEW_PACKET_SIZE, (byte) 0);
                    out.write(packet);
                }
                out.flush();
                Thread.sleep(PREVIEW_STEP_MS);
            }
        }
    }

    private static byte[] head(int result, int payloadSize, int fileSize) {
        return ByteBuffer.allocate(16).put(FILE_REQUEST).putInt(result).putInt(payloadSize).putInt(fileSize).array();
    }

    private static String fileName(byte[] field) {
        int end = 0;
        while (end < field.length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    /** The file at that path in the media folder, else a file of that name anywhere in it; null if none. */
    private File find(String name) throws IOException {
        String path = name.replaceFirst("^/+", "");
        if (path.isEmpty()) {
            return null;
        }
        File file = new File(mFolder, path);
        if (file.isFile() && file.getCanonicalPath().startsWith(mFolder.getCanonicalPath() + File.separator)) {
            return file;
        }
        return findByName(mFolder, new File(path).getName());
    }

    private static File findByName(File folder, String name) {
        File[] children = folder.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            File found = child.isDirectory() ? findByName(child, name) : (child.getName().equals(name) ? child : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static File newestVideo(File folder, File newest) {
        File[] children = folder.listFiles();
        if (children == null) {
            return newest;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                newest = newestVideo(child, newest);
            } else if (child.getName().toLowerCase(Locale.US).endsWith(".mp4") && child.length() > 0
                    && (newest == null || child.lastModified() > newest.lastModified())) {
                newest = child;
            }
        }
        return newest;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }
}
