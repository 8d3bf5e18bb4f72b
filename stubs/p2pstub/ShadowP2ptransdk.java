/*
 * Every object the app asks for (readers, frames, clients, sessions, decoders, MP4 writers) is
 * kept in one static map under a counting long handle. Each call looks its object up by handle and
 * type, so a freed handle yields null. Replies travel as Frame objects on a reader's queue: login
 * posts its first frame at once and the rest from a daemon thread paced by roundTrip. Each command
 * from a logged-in client is logged in commands and answered with msg cmd + 1; the three playback
 * commands instead steer the client's Stream and post nothing. Stream threads encode painted
 * pictures with jcodec into frames behind a 28-byte header, which P2PFrameDecode and MP4AddFrame
 * read back. Between tests, the resetter interrupts streams and clears the map and the camera
 * state.
 */
package p2pstub;

import android.os.SystemClock;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renvirex.sdk.p2ptransdk;

/**
 * STAND-IN, not the real thing: replaces the camera SDK (the native libp2ptransdk behind
 * renvirex.sdk.p2ptransdk) and the Wi-Fi drone camera it talks to, as a Robolectric shadow
 * registered in robolectric.properties. The camera lives in this process: no sockets, so no
 * address the app names is ever called. Settings are system properties: camera.sd, a folder that
 * is the camera's SD card (unset = no card), holding recordings named yyyy-MM-dd-HH-mm-ss_SECONDS
 * in local time; camera.password, the login password (default admin). The connection state and
 * the login answer each come a round trip (100 ms on the phone's clock) after the app has taken
 * the frame before them; a round trip after the answer, a logged-in camera takes commands and
 * sends pictures. Integers are little-endian; a time travels as two ints made by Time2HL.
 * Video is real H.264 (jcodec) of a moving test picture (upside down while flip is on), 320x240 at
 * 25 frames a second with an I-frame every second; the decoder and the .mp4 writer are real too.
 */
@Implements(value = p2ptransdk.class, isInAndroidSdk = false)
public class ShadowP2ptransdk {
    public static final String CAMERA_ID = "700C0703B02720207";
    static final int WIDTH = 320;
    static final int HEIGHT = 240;
    static final int FPS = 25;
    static final int FRAME_HEADER = 28;
    static final int ROUND_TRIP = 100;
    private static final Pattern RECORDING = Pattern.compile("(\\d{4}(?:-\\d{2}){5})_(\\d+).*");

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicInteger remoteKey = new AtomicInteger();
    private static volatile int formatPercent = 100;
    private static byte recordMode;
    /** The picture flip the app last set with 20016 (1 flipped, 0 not). */
    public static volatile byte flip;
    /** Every command the camera has been sent, in order. */
    public static final List<Integer> commands = new CopyOnWriteArrayList<>();

    static class Frame {
        final int userData;
        final int msg;
        final byte[] data;

        Frame(int userData, int msg, byte[] data) {
            this.userData = userData;
            this.msg = msg;
            this.data = data;
        }
    }

    static class Client {
        final LinkedBlockingQueue<Frame> reader;
        volatile boolean loggedIn;
        Stream playback;

        Client(LinkedBlockingQueue<Frame> reader) {
            this.reader = reader;
        }
    }

    static class Decoder {
        final H264Decoder h264 = new H264Decoder();
        final byte[][] planes = {new byte[WIDTH * HEIGHT], new byte[WIDTH * HEIGHT / 4], new byte[WIDTH * HEIGHT / 4]};
        byte[] result;
        int width;
        int height;
    }

    static class Mp4 {
        SeekableByteChannel channel;
        MP4Muxer muxer;
        MuxerTrack track;
        int fps = 25;
        long frameNo;
    }

    static class Recording {
        long begin;
        long end;
        long size;
    }

    /** The remote's photo (1) or video (2) key: the camera answers the next 20120 with it. */
    public static void pressKey(int key) {
        remoteKey.set(key);
    }

    @Resetter
    public static void reset() {
        for (Object o : objects.values()) {
            if (o instanceof Stream) {
                ((Stream) o).interrupt();
            }
        }
        objects.clear();
        remoteKey.set(0);
        formatPercent = 100;
        recordMode = 0;
        flip = 0;
        commands.clear();
    }

    private static long register(Object o) {
        long handle = nextHandle.getAndIncrement();
        objects.put(handle, o);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle, Class<T> type) {
        Object o = objects.get(handle);
        return type.isInstance(o) ? (T) o : null;
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] intBytes(int value) {
        return le(4).putInt(value).array();
    }

    private static byte[] text(String value, int len) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), len);
    }

    // ---- readers and frames ----

    @Implementation
    protected static long P2PCreateReader() {
        return register(new LinkedBlockingQueue<Frame>());
    }

    @Implementation
    protected static long P2PReaderGetFrame(long reader) {
        LinkedBlockingQueue<?> queue = get(reader, LinkedBlockingQueue.class);
        Object frame = queue == null ? null : queue.poll();
        return frame == null ? 0 : register(frame);
    }

    @Implementation
    protected static int P2PReaderGetSize(long reader) {
        LinkedBlockingQueue<?> queue = get(reader, LinkedBlockingQueue.class);
        return queue == null ? 0 : queue.size();
    }

    @Implementation
    protected static int P2PFrameGetMsg(long frame) {
        return get(frame, Frame.class).msg;
    }

    @Implementation
    protected static int P2PFrameGetUserData(long frame) {
        return get(frame, Frame.class).userData;
    }

    @Implementation
    protected static int P2PFrameGetLength(long frame) {
        return get(frame, Frame.class).data.length;
    }

    @Implementation
    protected static int P2PFrameGetData(long frame, byte[] out, int len) {
        byte[] data = get(frame, Frame.class).data;
        int n = Math.min(len, data.length);
        System.arraycopy(data, 0, out, 0, n);
        return n;
    }

    @Implementation
    protected static int P2PReaderFreeFrame(long frame) {
        objects.remove(frame);
        return 0;
    }

    @Implementation
    protected static int P2PDeleteObject(long handle) {
        Object o = objects.remove(handle);
        if (o instanceof Stream) {
            ((Stream) o).interrupt();
        }
        return 0;
    }

    // ---- search, client and commands ----

    @Implementation
    protected static int P2PStartSearchClient(long reader, int port) {
        LinkedBlockingQueue<Frame> queue = get(reader, LinkedBlockingQueue.class);
        queue.add(new Frame(0, 3, le(96).put(text(CAMERA_ID, 64)).put(text("127.0.0.1", 32)).array()));
        return 0;
    }

    @Implementation
    protected static long P2PCreateClient(long reader, int type, int timeout, int proxy, int multiSetting) {
        return register(new Client(get(reader, LinkedBlockingQueue.class)));
    }

    @Implementation
    protected static int P2PClientLogin(long obj, int type, String serverip, int serverport, int timeout,
                                        String username, String passwd, String extra, int optMode) {
        Client client = get(obj, Client.class);
        boolean right = passwd.equals(System.getProperty("camera.password", "admin"));
        byte sdCard = (byte) (System.getProperty("camera.sd") != null ? 1 : 0);
        byte[] login = le(16).putInt(right ? 0 : 2).putShort((short) WIDTH).putShort((short) HEIGHT)
                .putShort((short) 120).putShort((short) 1).putShort((short) 0).put((byte) 0).put(sdCard).array();
        client.reader.add(new Frame(0, 1, new byte[0]));
        // As a camera on the network: the connection state, the login answer, then the logged-in
        // camera, each a round trip after the app has taken the frame before it.
        Thread answer = new Thread(() -> {
            if (roundTrip(obj, client)) {
                client.reader.add(new Frame(0, 4, intBytes(2)));
                if (roundTrip(obj, client)) {
                    client.reader.add(new Frame(0, 5, login));
                    client.loggedIn = right && roundTrip(obj, client);
                }
            }
        });
        answer.setDaemon(true);
        answer.start();
        return 0;
    }

    /**
     * Waits until the app has taken the client's frames, then a round trip on the phone's clock
     * (under Robolectric the main looper's); false once the client is gone.
     */
    private static boolean roundTrip(long obj, Client client) {
        long taken = -1;
        try {
            while (objects.get(obj) == client) {
                if (taken < 0 && client.reader.isEmpty()) {
                    taken = SystemClock.uptimeMillis();
                }
                if (taken >= 0 && SystemClock.uptimeMillis() >= taken + ROUND_TRIP) {
                    return true;
                }
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            // the test is over
        }
        return false;
    }

    @Implementation
    protected static int P2PClientLogout(long obj) {
        Client client = get(obj, Client.class);
        if (client != null) {
            client.loggedIn = false;
        }
        return 0;
    }

    @Implementation
    protected static int P2PSClientSend(long obj, int cmd, int channel, byte[] param, int len) {
        Client client = get(obj, Client.class);
        if (client == null || !client.loggedIn) {
            return -1;
        }
        commands.add(cmd);
        ByteBuffer in = ByteBuffer.wrap(param == null ? new byte[0] : param, 0, len).order(ByteOrder.LITTLE_ENDIAN);
        byte[] reply = intBytes(0);
        switch (cmd) {
            case 2000:
                reply = deviceInfo();
                break;
            case 2002:
                reply = search(in);
                break;
            case 2022:
                format();
                break;
            case 2056:
                reply = intBytes(formatPercent);
                break;
            case 2024:
                reply = le(4).putShort((short) 1).put(recordMode).put((byte) 0).array();
                break;
            case 2026:
                in.getShort();
                recordMode = in.get();
                break;
            case 20016:
                flip = in.get();
                reply = new byte[0];
                break;
            case 20120:
                reply = intBytes(remoteKey.getAndSet(0));
                break;
            case 2036:
                if (client.playback != null) {
                    client.playback.play(in);
                }
                return 0;
            case 2038:
                if (client.playback != null) {
                    client.playback.paused = !client.playback.paused;
                }
                return 0;
            case 2040:
                if (client.playback != null) {
                    client.playback.plan = null;
                }
                return 0;
            default:
                break;
        }
        client.reader.add(new Frame(1, cmd + 1, reply));
        return 0;
    }

    private static byte[] deviceInfo() {
        String sd = System.getProperty("camera.sd");
        long total = sd == null ? 0 : new File(sd).getTotalSpace() >> 20;
        long free = sd == null ? 0 : new File(sd).getUsableSpace() >> 20;
        long used = total == 0 ? 0 : (total - free) * 100 / total;
        return le(204).put(text(CAMERA_ID, 64)).put(text("Stand-in camera", 64)).put(text("1.0", 64))
                .putInt((int) total).putInt((int) free).putInt((int) used).array();
    }

    /** The card's recordings in time order, or null without a card. */
    static List<Recording> recordings() {
        String sd = System.getProperty("camera.sd");
        if (sd == null) {
            return null;
        }
        List<Recording> list = new ArrayList<>();
        File[] files = new File(sd).listFiles();
        for (File file : files == null ? new File[0] : files) {
            Matcher m = RECORDING.matcher(file.getName());
            if (m.matches()) {
                try {
                    Recording r = new Recording();
                    r.begin = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse(m.group(1)).getTime();
                    r.end = r.begin + Long.parseLong(m.group(2)) * 1000;
                    r.size = file.length();
                    list.add(r);
                } catch (ParseException e) {
                    // not a recording
                }
            }
        }
        list.sort(Comparator.comparingLong(r -> r.begin));
        return list;
    }

    /** 2002: [24 id][int type][from high][from low][to high][to low], the recordings begun in between. */
    private static byte[] search(ByteBuffer in) {
        byte[] tag = new byte[24];
        in.get(tag);
        in.getInt();
        long from = toMillis(in.getInt(), in.getInt());
        long to = toMillis(in.getInt(), in.getInt());
        List<Recording> all = recordings();
        List<Integer> found = new ArrayList<>();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.get(i).begin >= from && all.get(i).begin <= to) {
                found.add(i);
            }
        }
        ByteBuffer out = le(28 + 36 * found.size()).putShort((short) (all == null ? -1 : 0))
                .putShort((short) found.size()).put(tag);
        for (int i : found) {
            Recording r = all.get(i);
            int[] begin = fromMillis(r.begin);
            int[] end = fromMillis(r.end);
            out.putInt(i).putInt(0).putInt(0).putInt(0).putInt(begin[1]).putInt(begin[0])
                    .putInt(end[1]).putInt(end[0]).putInt((int) r.size);
        }
        return out.array();
    }

    /** 2022 empties the card; 2056 reports how far it has got. */
    private static void format() {
        String sd = System.getProperty("camera.sd");
        File[] files = sd == null ? null : new File(sd).listFiles();
        if (files == null || files.length == 0) {
            formatPercent = 100;
            return;
        }
        formatPercent = 0;
        new Thread(() -> {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
                formatPercent = (i + 1) * 100 / files.length;
            }
        }).start();
    }

    // ---- times ----

    @Implementation
    protected static int Time2HL(int year, int month, int day, int hour, int minute, int second, int millis, int[] out) {
        out[1] = year << 4 | month;
        out[0] = day << 27 | hour << 22 | minute << 16 | second << 10 | millis;
        return 0;
    }

    @Implementation
    protected static int HL2Time(int high, int low, int[] out) {
        out[0] = high >>> 4;
        out[1] = high & 15;
        out[2] = low >>> 27;
        out[3] = low >>> 22 & 31;
        out[4] = low >>> 16 & 63;
        out[5] = low >>> 10 & 63;
        out[6] = low & 1023;
        return 0;
    }

    static long toMillis(int high, int low) {
        int[] t = new int[7];
        HL2Time(high, low, t);
        Calendar c = Calendar.getInstance();
        c.set(t[0], t[1] - 1, t[2], t[3], t[4], t[5]);
        c.set(Calendar.MILLISECOND, t[6]);
        return c.getTimeInMillis();
    }

    static int[] fromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int[] hl = new int[2];
        Time2HL(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND), hl);
        return hl;
    }

    // ---- sessions ----

    /**
     * Type 1 starts the live picture on the reader, type 3 waits there for a 2036, type 2 takes
     * the phone's audio.
     */
    @Implementation
    protected static long P2PCreateSession(long handle, int type, long reader, byte[] buf, int size, int timeout, int safeMode) {
        Client client = get(handle, Client.class);
        if (type == 2) {
            return register(new Object());
        }
        Stream stream = new Stream(get(reader, LinkedBlockingQueue.class), client);
        if (type == 1) {
            stream.plan = new ArrayList<>();
            stream.start();
        } else if (client != null) {
            client.playback = stream;
        }
        return register(stream);
    }

    /** The phone's audio for the camera: taken while the session lives. */
    @Implementation
    protected static int P2PSessionSend(long session, byte[] msg, int len) {
        return objects.containsKey(session) ? len : -1;
    }

    /**
     * Sends frames to a reader in real time: the live picture, or the card's recordings from the
     * one and the time that 2036 names, on through the later ones, then stops.
     */
    static class Stream extends Thread {
        final LinkedBlockingQueue<Frame> reader;
        final Client client;
        volatile List<Recording> plan;
        volatile int index;
        volatile long time;
        volatile boolean paused;

        Stream(LinkedBlockingQueue<Frame> reader, Client client) {
            this.reader = reader;
            this.client = client;
            setDaemon(true);
        }

        /** 2036: [4 int handle][start high][start low]. */
        void play(ByteBuffer in) {
            int handle = in.getInt();
            in.position(16);
            long start = toMillis(in.getInt(), in.getInt());
            List<Recording> all = recordings();
            if (all == null || handle < 0 || handle >= all.size()) {
                return;
            }
            index = handle;
            time = Math.max(start, all.get(handle).begin);
            paused = false;
            plan = all;
            if (getState() == State.NEW) {
                start();
            }
        }

        @Override
        public void run() {
            H264Encoder encoder = H264Encoder.createH264Encoder();
            encoder.setKeyInterval(FPS);
            Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
            ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 2);
            long next = System.currentTimeMillis();
            try {
                while (!isInterrupted()) {
                    next += 1000 / FPS;
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                    List<Recording> recordings = plan;
                    if (client == null || !client.loggedIn || paused || recordings == null) {
                        continue;
                    }
                    long frameTime = System.currentTimeMillis();
                    if (!recordings.isEmpty()) {
                        if (time >= recordings.get(index).end) {
                            if (index + 1 >= recordings.size()) {
                                plan = null;
                                continue;
                            }
                            index++;
                            time = recordings.get(index).begin;
                        }
                        frameTime = time;
                        time += 1000 / FPS;
                    }
                    paint(picture, frameTime);
                    out.clear();
                    VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(picture, out);
                    ByteBuffer data = encoded.getData();
                    int[] hl = fromMillis(frameTime);
                    ByteBuffer frame = le(FRAME_HEADER + data.remaining()).putShort((short) 0).putShort((short) 1)
                            .putInt(hl[1]).putInt(hl[0]).putShort((short) (encoded.isKeyFrame() ? 1 : 0))
                            .putShort((short) 0).putInt(WIDTH).putInt(HEIGHT).putInt(data.remaining()).put(data);
                    reader.add(new Frame(1, 0, frame.array()));
                }
            } catch (InterruptedException e) {
                // the session was deleted
            }
        }
    }

    private static final int[] BARS = {0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x202020};

    /**
     * Colour bars with a dark box near the top that crosses the picture every six seconds, upside
     * down while the app has set flip on.
     */
    static void paint(Picture picture, long time) {
        int box = (int) (time / 20 % (WIDTH - 40));
        boolean flipped = flip != 0;
        for (int plane = 0; plane < 3; plane++) {
            byte[] data = picture.getPlaneData(plane);
            int w = picture.getPlaneWidth(plane);
            int h = picture.getPlaneHeight(plane);
            int shift = plane == 0 ? 0 : 1;
            for (int y = 0; y < h; y++) {
                int row = (flipped ? h - 1 - y : y) << shift;
                for (int x = 0; x < w; x++) {
                    boolean inBox = (x << shift) >= box && (x << shift) < box + 40 && row >= 40 && row < 80;
                    int rgb = inBox ? 0x404040 : BARS[(x << shift) * BARS.length / WIDTH];
                    int r = rgb >> 16 & 255;
                    int g = rgb >> 8 & 255;
                    int b = rgb & 255;
                    double value = plane == 0 ? 0.299 * r + 0.587 * g + 0.114 * b
                            : plane == 1 ? -0.1687 * r - 0.3313 * g + 0.5 * b + 128 : 0.5 * r - 0.4187 * g - 0.0813 * b + 128;
                    data[y * w + x] = (byte) (Math.min(255, (int) Math.round(value)) - 128);
                }
            }
        }
    }

    // ---- decoder ----

    @Implementation
    protected static long P2PCreateFrameDecoder(int width, int height, int mode) {
        return register(new Decoder());
    }

    @Implementation
    protected static int P2PDeleteFrameDecoder(long handle) {
        objects.remove(handle);
        return 0;
    }

    /** Decodes the H.264 of one frame (after its 28-byte header); 1 when a picture is ready. */
    @Implementation
    protected static int P2PFrameDecode(long handle, byte[] frame, int offset, int length) {
        Decoder decoder = get(handle, Decoder.class);
        int n = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
        Picture picture;
        try {
            picture = decoder.h264.decodeFrame(ByteBuffer.wrap(frame, FRAME_HEADER, n).slice(), decoder.planes);
        } catch (RuntimeException e) {
            return 0;
        }
        if (picture == null) {
            return 0;
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        byte[] yuv = new byte[w * h * 3 / 2];
        int pos = 0;
        for (int plane = 0; plane < 3; plane++) {
            int pw = plane == 0 ? w : w / 2;
            int ph = plane == 0 ? h : h / 2;
            byte[] data = picture.getPlaneData(plane);
            int stride = picture.getPlaneWidth(plane);
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) {
                    yuv[pos++] = (byte) (data[y * stride + x] + 128);
                }
            }
        }
        synchronized (decoder) {
            decoder.result = yuv;
            decoder.width = w;
            decoder.height = h;
        }
        return 1;
    }

    @Implementation
    protected static int P2PGetResultHeaderLength(long handle) {
        Decoder decoder = get(handle, Decoder.class);
        synchronized (decoder) {
            return decoder.result == null ? 0 : FRAME_HEADER;
        }
    }

    @Implementation
    protected static int P2PGetResultHeader(long handle, byte[] out, int size) {
        Decoder decoder = get(handle, Decoder.class);
        synchronized (decoder) {
            if (decoder.result == null) {
                return -1;
            }
            ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0).putShort((short) 0).putInt(0)
                    .putInt(0).putInt(0).putInt(decoder.width).putInt(decoder.height).putInt(decoder.result.length);
        }
        return FRAME_HEADER;
    }

    @Implementation
    protected static int P2PGetResultByteData(long handle, byte[] out, int size) {
        Decoder decoder = get(handle, Decoder.class);
        synchronized (decoder) {
            if (decoder.result == null) {
                return -1;
            }
            int n = Math.min(size, decoder.result.length);
            System.arraycopy(decoder.result, 0, out, 0, n);
            return n;
        }
    }

    @Implementation
    protected static int P2PReleaseResultData(long handle) {
        Decoder decoder = get(handle, Decoder.class);
        synchronized (decoder) {
            decoder.result = null;
        }
        return 0;
    }

    // ---- MP4 ----

    @Implementation
    protected static long MP4Open(String path, int width, int height) {
        try {
            Mp4 mp4 = new Mp4();
            mp4.channel = NIOUtils.writableChannel(new File(path));
            mp4.muxer = MP4Muxer.createMP4MuxerToChannel(mp4.channel);
            return register(mp4);
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static int MP4SetFrameRate(long handle, int fps) {
        get(handle, Mp4.class).fps = fps;
        return 0;
    }

    /** Adds the frame's H.264 as it is, key frame or not: the file starts with the first one given. */
    @Implementation
    protected static int MP4AddFrame(long handle, byte[] frame, int length) {
        Mp4 mp4 = get(handle, Mp4.class);
        ByteBuffer header = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        boolean key = header.getShort(12) == 1;
        int n = header.getInt(24);
        synchronized (mp4) {
            try {
                if (mp4.track == null) {
                    mp4.track = mp4.muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                            new Size(header.getInt(16), header.getInt(20)), ColorSpace.YUV420J));
                }
                ByteBuffer data = ByteBuffer.wrap(Arrays.copyOfRange(frame, FRAME_HEADER, FRAME_HEADER + n));
                mp4.track.addFrame(Packet.createPacket(data, mp4.frameNo, mp4.fps, 1, mp4.frameNo,
                        key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                mp4.frameNo++;
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    @Implementation
    protected static int MP4Close(long handle) {
        Mp4 mp4 = (Mp4) objects.remove(handle);
        synchronized (mp4) {
            try {
                if (mp4.track != null) {
                    mp4.muxer.finish();
                }
                mp4.channel.close();
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }
}
