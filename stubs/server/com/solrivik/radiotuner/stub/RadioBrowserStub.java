/*
 * Stand-in for the radio-browser JSON API (https://de1.api.radio-browser.info/json/...) and for
 * the stations' audio streams, which runs and tests may not reach. It serves the made-up stations
 * of stubs/stations.tsv on 127.0.0.1 and computes each answer from them:
 *   /json/countries                          the countries, with their station counts
 *   /json/stations/bycountry/{country}       that country's stations
 *   /json/stations/topvote/{n}               the n stations with the most votes
 *   /json/stations?offset=&limit=            all stations, by name, a page of them
 *   /json/stations/search?name=&offset=&limit=  stations whose names hold the text, a page of them
 *   /stream/{id}                             an endless WAV stream with ICY metadata whose
 *                                            StreamTitle names what the station plays
 *   /favicon/{id}.png                        a plain square in the station's own colour
 * A station whose stream is "missing" in the data answers 404, as a dead stream does.
 */
package com.solrivik.radiotuner.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the tab-separated station rows once in the constructor, then answers HTTP on a loopback
 * socket. One daemon thread accepts connections and gives each its own daemon thread, whose serve
 * call reads the request head, routes on the path and writes one reply before the socket closes.
 * After construction the station list is only read. Close shuts the listener and every accepted
 * socket, which ends any endless stream loop through its failing write.
 */
public final class RadioBrowserStub implements AutoCloseable {

    static final int META_INT = 16000;

    static final class Station {
        String id, name, country, title;
        int votes;
        boolean favicon, stream;
    }

    private final List<Station> stations = new ArrayList<>();
    private final ServerSocket serverSocket;
    private final List<Socket> sockets = new ArrayList<>();

    /** Starts on the port in the system property stub.port, or on a free one. */
    public static RadioBrowserStub start() throws IOException {
        return new RadioBrowserStub(Integer.getInteger("stub.port", 0));
    }

    private RadioBrowserStub(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "stations.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            String[] f = line.split("\t");
            Station s = new Station();
            s.id = f[0];
            s.name = f[1];
            s.country = f[2];
            s.votes = Integer.parseInt(f[3]);
            s.favicon = f[4].equals("yes");
            s.stream = f[5].equals("ok");
            s.title = f[6];
            stations.add(s);
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "radio-browser-stub");
        accept.setDaemon(true);
        accept.start();
    }

    /** What Constant.api_url is set to. */
    public String apiUrl() {
        return base() + "/json/";
    }

    private String base() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                synchronized (sockets) {
                    sockets.add(socket);
                }
                Thread t = new Thread(() -> serve(socket), "radio-browser-stub-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            String head = readHead(socket.getInputStream());
            String target = head.split(" ")[1];
            String path = target.split("\\?")[0];
            Map<String, String> query = query(target);
            OutputStream out = socket.getOutputStream();
            if (path.startsWith("/stream/")) {
                Station s = byId(path.substring(8));
                if (s == null || !s.stream) {
                    respond(out, 404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
                } else {
                    stream(out, s, head.toLowerCase(Locale.ROOT).contains("icy-metadata: 1"));
                }
            } else if (path.startsWith("/favicon/")) {
                Station s = byId(path.substring(9).replace(".png", ""));
                if (s == null || !s.favicon) {
                    respond(out, 404, "text/plain", "no such favicon".getBytes(StandardCharsets.UTF_8));
                } else {
                    respond(out, 200, "image/png", favicon(s));
                }
            } else {
                String json = answer(decode(path), query);
                if (json == null) {
                    respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    respond(out, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, as a player does when it is paused or released
        }
    }

    /** The API's answer for a path under /json/, or null for an unknown one. */
    String answer(String path, Map<String, String> query) {
        Comparator<Station> byName = Comparator.comparing(s -> s.name.toLowerCase(Locale.ROOT));
        List<Station> list;
        if (path.equals("/json/countries")) {
            Map<String, Integer> counts = new TreeMap<>();
            for (Station s : stations) {
                counts.merge(s.country, 1, Integer::sum);
            }
            JSONArray countries = new JSONArray();
            // Each country entry has only name and stationcount, whereas the real API's entries
            // also carry iso_3166_1.
            counts.forEach((name, count) -> countries.put(new JSONObject(Map.of("name", name, "stationcount", count))));
            return countries.toString();
        } else if (path.startsWith("/json/stations/bycountry/")) {
            String country = path.substring(25);
            list = stations.stream().filter(s -> s.country.equalsIgnoreCase(country)).sorted(byName).collect(Collectors.toList());
        } else if (path.startsWith("/json/stations/topvote/")) {
            int n = Integer.parseInt(path.substring(23));
            list = stations.stream().sorted(Comparator.comparingInt((Station s) -> s.votes).reversed()).limit(n).collect(Collectors.toList());
        } else if (path.equals("/json/stations/search")) {
            String name = query.getOrDefault("name", "").toLowerCase(Locale.ROOT);
            list = page(stations.stream().filter(s -> s.name.toLowerCase(Locale.ROOT).contains(name)).sorted(byName).collect(Collectors.toList()), query);
        } else if (path.equals("/json/stations")) {
            list = page(stations.stream().sorted(byName).collect(Collectors.toList()), query);
        } else {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Station s : list) {
            // Each station carries only these six fields, and stationuuid is not a UUID but the
            // row id behind a fixed prefix; real answers have many more fields, such as
            // url_resolved, codec and bitrate.
            array.put(new JSONObject(Map.of("stationuuid", "stub-station-" + s.id, "name", s.name, "country", s.country,
                    "votes", s.votes, "favicon", s.favicon ? base() + "/favicon/" + s.id + ".png" : "", "url", base() + "/stream/" + s.id)));
        }
        return array.toString();
    }

    private static List<Station> page(List<Station> list, Map<String, String> query) {
        int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), list.size());
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(list.size())));
        return list.subList(offset, Math.min(list.size(), offset + limit));
    }

    private Station byId(String id) {
        return stations.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * An endless 44.1 kHz 16-bit stereo WAV of silence. With ICY metadata asked for, a block
     * follows every META_INT audio bytes; the first one names what the station plays.
     */
    private static void stream(OutputStream out, Station s, boolean icy) throws IOException {
        // Replies are plain HTTP/1.0 and the audio is silent WAV, whereas real station streams
        // carry encoded sound, typically MP3 or AAC.
        String head = "HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-name: " + s.name + "\r\n"
                + (icy ? "icy-metaint: " + META_INT + "\r\n" : "") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        byte[] audio = new byte[META_INT];
        byte[] wav = wavHeader();
        System.arraycopy(wav, 0, audio, 0, wav.length);
        byte[] title = ("StreamTitle='" + s.title + "';").getBytes(StandardCharsets.UTF_8);
        byte[] firstMeta = new byte[1 + (title.length + 15) / 16 * 16];
        firstMeta[0] = (byte) ((title.length + 15) / 16);
        System.arraycopy(title, 0, firstMeta, 1, title.length);
        for (long block = 0; ; block++) {
            out.write(audio);
            if (block == 0) {
                java.util.Arrays.fill(audio, (byte) 0);
            }
            if (icy) {
                out.write(block == 0 ? firstMeta : new byte[1]);
            }
        }
    }

    private static byte[] wavHeader() {
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        h.putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        return h.array();
    }

    private static byte[] favicon(Station s) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Integer.parseInt(s.id) * 0.13f % 1f, 0.6f, 0.9f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> query(String target) {
        Map<String, String> query = new TreeMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            if (head.size() >= 4 && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        synchronized (sockets) {
            for (Socket s : sockets) {
                s.close();
            }
        }
    }
}
