// RailService: a local stand-in for the rail operator's XML rail service (journey planner, platform
// boards, disruptions), its legacy feeds and its web pages, which cannot be reached here. It binds
// 127.0.0.1 and computes every answer from the request, the clock (machine time zone) and the data
// file railservice-data.txt (lines, stations, timetable pattern, disruptions, news, fares).
//
//   java stubs/railservice/RailService.java [port, default 8099] [dataFile]
//   in-process: HttpServer s = RailService.start(0, dataFile); ... s.stop(0);
// The app is pointed at it with -Drailservice.url=http://127.0.0.1:<port> (see UrlCreator).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class RailService {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    static final DateTimeFormatter TWEET = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss '+0000' yyyy", Locale.ENGLISH);
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    /** The legacy service writes this where there is no time (no arrival at a first stop). */
    static final LocalDateTime NO_TIME = LocalDateTime.of(1, 1, 1, 0, 0);
    static boolean log;

    // one request: the data, its query, the clock and this server's own address for links
    final Data d;
    final Map<String, String> q;
    final String base;
    final LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);

    RailService(Data d, Map<String, String> q, String base) { this.d = d; this.q = q; this.base = base; }

    public static void main(String[] args) throws IOException {
        log = true;
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("RailService listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port). A null dataFile means the default file. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Data[] data = {new Data(dataFile != null ? dataFile : defaultDataFile())}; // a bad file fails here
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> handle(ex, data));
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "railservice"); t.setDaemon(true); return t; }));
        server.start();
        return server;
    }

    /** railservice-data.txt next to this source file (source launcher), else under the working directory. */
    static Path defaultDataFile() {
        try {
            Path next = Path.of(RailService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("railservice-data.txt");
            if (Files.exists(next)) return next;
        } catch (URISyntaxException ignored) { }
        return Files.exists(Path.of("stubs/railservice")) ? Path.of("stubs/railservice/railservice-data.txt") : Path.of("railservice-data.txt");
    }

    static void handle(HttpExchange ex, Data[] data) throws IOException {
        int status = 200;
        String type = "text/plain; charset=utf-8", path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String file = path.substring(path.lastIndexOf('/') + 1), lower = path.toLowerCase(Locale.ROOT);
        byte[] body;
        try {
            synchronized (data) { // re-read the data file when it changes
                if (Files.getLastModifiedTime(data[0].file).toMillis() != data[0].version) data[0] = new Data(data[0].file);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            RailService req = new RailService(data[0], query(ex.getRequestURI().getRawQuery()), "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()));
            String answer;
            if (lower.endsWith(".pdf")) {
                type = "application/pdf";
                body = req.pdf(file);
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file + "\"");
            } else if (lower.endsWith(".png")) {
                type = "image/png";
                body = png(path);
            } else if ((answer = req.route(lower.startsWith("/service/") ? lower.substring(8) : lower)) == null) {
                status = 404;
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                type = answer.startsWith("<!DOCTYPE") ? "text/html" : answer.startsWith("<rss") ? "application/rss+xml"
                        : answer.startsWith("[") ? "application/json" : "application/xml";
                type += "; charset=utf-8";
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ("RailService error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Query values decoded as URLDecoder (UTF-8) does; names match in any case; the first value wins. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw != null) for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (!p.isEmpty()) q.putIfAbsent(decode(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : decode(p.substring(eq + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Any *.png: a small image in a colour taken from its path (news and campaign images). */
    static byte[] png(String path) throws IOException {
        // No image is stored or looked up in this stub. Every path ending in .png, whether or not
        // the real service has such a picture, gets this freshly drawn one-colour 96x64 image with
        // status 200. A real image server returns only the pictures it holds.
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 96, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ data file and timetable

    record Station(int idx, String code, String name, String lat, String lon) {
        int id() { return 1000 + idx; }
    }

    record Stop(Station st, int min, String platforms) {
        String platform(boolean up) { String[] p = platforms.split("/"); return p[up && p.length > 1 ? 1 : 0]; }
    }

    static final class Line {
        final String code, name, consist, vehicles;
        final int no, headway, coachEvery, cancelEvery, cars, access, bikes;
        final LocalTime firstDown, firstUp;
        final boolean live, firstClass;
        final List<Stop> stops = new ArrayList<>();

        Line(int no, String[] f) {
            this.no = no; code = f[1]; name = f[2]; firstDown = LocalTime.parse(f[3]); firstUp = LocalTime.parse(f[4]);
            headway = Integer.parseInt(f[5]); coachEvery = Integer.parseInt(f[6]); cancelEvery = Integer.parseInt(f[7]);
            consist = f[8]; cars = Integer.parseInt(f[9]); vehicles = f[10]; access = Integer.parseInt(f[11]); bikes = Integer.parseInt(f[12]);
            live = Boolean.parseBoolean(f[13]); firstClass = Boolean.parseBoolean(f[14]);
            if (headway <= 0 || 1440 % headway != 0) throw new IllegalArgumentException("headway must divide 1440");
        }

        int total() { return stops.get(stops.size() - 1).min(); }
        int runsPerDay() { return 1440 / headway; }
        Stop stop(Station s) { return stops.stream().filter(x -> x.st() == s).findFirst().orElse(null); }
    }

    /** Run k of a service day: down runs leave Southern Cross, up runs end there. Its id is line, direction, k. */
    record Run(Line line, boolean up, int k, LocalDateTime start) {
        int id() { return line.no * 10000 + (up ? 1000 : 0) + k; }
        List<Stop> stops() { List<Stop> s = new ArrayList<>(line.stops); if (up) Collections.reverse(s); return s; }
        Stop first() { return stops().get(0); }
        Stop last() { return stops().get(line.stops.size() - 1); }
        LocalDateTime at(Stop s) { return start.plusMinutes(up ? line.total() - s.min() : s.min()); }
        LocalDateTime end() { return start.plusMinutes(line.total()); }
        boolean coach() { return line.coachEvery > 0 && k % line.coachEvery == line.coachEvery - 1; }
        boolean cancelled() { return line.cancelEvery > 0 && k % line.cancelEvery == line.cancelEvery - 1; }
        String type() { return coach() ? "Coach" : "Train"; }
        String status(LocalDateTime now) { return cancelled() ? "Cancelled" : now.isBefore(start) ? "Planned" : now.isBefore(end()) ? "Running" : "Arrived"; }
    }

    record Leg(Run run, Stop from, Stop to) {
        LocalDateTime dep() { return run.at(from); }
        LocalDateTime arr() { return run.at(to); }
    }

    /** One leg, or two when changing at Southern Cross. trip is the SessionTripID and fare TripID. */
    record Journey(List<Leg> legs, int trip) {
        LocalDateTime dep() { return legs.get(0).dep(); }
    }

    static final class Data {
        final List<Line> lines = new ArrayList<>();
        final List<Station> stations = new ArrayList<>();
        final Map<String, List<String[]>> recs = new HashMap<>();
        final Path file;
        final long version;

        Data(Path file) throws IOException {
            this.file = file;
            version = Files.getLastModifiedTime(file).toMillis();
            List<String> text = Files.readAllLines(file, StandardCharsets.UTF_8);
            for (int n = 0; n < text.size(); n++) {
                String s = text.get(n).trim();
                if (s.isEmpty() || s.startsWith("#")) continue;
                String[] f = Arrays.stream(s.split("\\|", -1)).map(String::trim).toArray(String[]::new);
                try {
                    recs.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
                    if (f[0].equals("line")) lines.add(new Line(lines.size() + 1, f));
                    if (f[0].equals("stop")) {
                        Station st = station(f[2]);
                        if (st == null) stations.add(st = new Station(stations.size(), f[2], f[3], f[4], f[5]));
                        line(f[1]).stops.add(new Stop(st, Integer.parseInt(f[6]), f[7]));
                    }
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("railservice data line " + (n + 1) + ": " + s, e);
                }
            }
            for (Line l : lines) l.stops.sort(Comparator.comparingInt(Stop::min));
        }

        List<String[]> recs(String type) { return recs.getOrDefault(type, List.of()); }
        Line line(String code) { return lines.stream().filter(l -> l.code.equalsIgnoreCase(code)).findFirst().orElse(null); }
        Station hub() { return stations.get(0); } // Southern Cross: the first stop of the first line
        List<Line> linesAt(Station s) { return lines.stream().filter(l -> l.stop(s) != null).toList(); }

        /** By name or stop code, ignoring case. */
        Station station(String name) {
            String n = name == null ? "" : name.trim();
            return stations.stream().filter(s -> s.name().equalsIgnoreCase(n) || s.code().equalsIgnoreCase(n)).findFirst().orElse(null);
        }

        /** Runs of the service days from the day before {@code from} to the day of {@code to}. */
        List<Run> runs(Line l, boolean up, LocalDateTime from, LocalDateTime to) {
            List<Run> runs = new ArrayList<>();
            for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1))
                for (int k = 0; k < l.runsPerDay(); k++)
                    runs.add(new Run(l, up, k, day.atTime(up ? l.firstUp : l.firstDown).plusMinutes((long) k * l.headway)));
            return runs;
        }

        /** The run with this service identifier on the service day nearest to {@code near}, or null. */
        Run run(String id, LocalDateTime near) {
            int n;
            try { n = Integer.parseInt(id.trim()); } catch (RuntimeException e) { return null; }
            int dir = n / 1000 % 10, k = n % 1000;
            Line l = n / 10000 >= 1 && n / 10000 <= lines.size() ? lines.get(n / 10000 - 1) : null;
            if (l == null || dir > 1 || k >= l.runsPerDay()) return null;
            return runs(l, dir == 1, near, near.plusDays(1)).stream().filter(r -> r.k() == k)
                    .min(Comparator.comparingLong(r -> Math.abs(Duration.between(near, r.start()).toMinutes()))).orElse(null);
        }

        /** Journeys leaving o for d in [from, to): direct, or else changing at Southern Cross (10 min or more). */
        List<Journey> journeys(Station o, Station d, LocalDateTime from, LocalDateTime to) {
            List<Journey> out = new ArrayList<>();
            if (o == null || d == null || o == d) return out;
            List<Line> via = via(o, d);
            if (via.size() == 1) {
                Line l = via.get(0);
                for (Run r : runs(l, l.stop(d).min() < l.stop(o).min(), from, to))
                    if (!r.at(l.stop(o)).isBefore(from) && r.at(l.stop(o)).isBefore(to)) out.add(new Journey(List.of(new Leg(r, l.stop(o), l.stop(d))), trip(o, d, r)));
            } else for (Run r : runs(via.get(0), true, from, to)) {
                Leg first = new Leg(r, via.get(0).stop(o), via.get(0).stop(hub()));
                LocalDateTime change = first.arr().plusMinutes(10);
                if (!first.dep().isBefore(from) && first.dep().isBefore(to))
                    runs(via.get(1), false, change, change.plusDays(1)).stream().filter(x -> !x.cancelled() && !x.start().isBefore(change)).findFirst()
                            .ifPresent(x -> out.add(new Journey(List.of(first, new Leg(x, x.first(), via.get(1).stop(d))), trip(o, d, r))));
            }
            out.sort(Comparator.comparing(Journey::dep));
            List<Journey> all = List.copyOf(out); // drop a change journey when a later one makes the same connection
            out.removeIf(j -> j.legs().size() > 1 && all.stream().anyMatch(k -> k.dep().isAfter(j.dep()) && k.legs().get(1).equals(j.legs().get(1))));
            return out;
        }

        /** The line serving both o and d, or the lines of o and of d (changing at Southern Cross). */
        List<Line> via(Station o, Station d) {
            for (Line l : lines) if (l.stop(o) != null && l.stop(d) != null) return List.of(l);
            return List.of(linesAt(o).get(0), linesAt(d).get(0));
        }

        int minutes(Station o, Station d) {
            List<Line> v = via(o, d);
            return v.size() == 1 ? Math.abs(v.get(0).stop(o).min() - v.get(0).stop(d).min()) : v.get(0).stop(o).min() + v.get(1).stop(d).min();
        }

        static int trip(Station o, Station d, Run first) { return (o.idx() * 100 + d.idx()) * 100000 + first.id(); }

        /** Origin and destination of a trip id, or null. */
        Station[] trip(String id) {
            try {
                int n = Integer.parseInt(id.trim()) / 100000;
                Station o = stations.get(n / 100), d = stations.get(n % 100);
                return o == d ? null : new Station[] {o, d};
            } catch (RuntimeException e) {
                return null;
            }
        }

        boolean peak(LocalDateTime t) {
            if (t.getDayOfWeek().getValue() >= DayOfWeek.SATURDAY.getValue()) return false;
            for (String w : recs("fare").get(0)[7].split(",")) {
                String[] p = w.trim().split("-");
                if (!t.toLocalTime().isBefore(LocalTime.parse(p[0])) && t.toLocalTime().isBefore(LocalTime.parse(p[1]))) return true;
            }
            return false;
        }
    }

    // ------------------------------------------------------------------ answers

    /** A one-line XML body: {@code <NameResponse><NameResult xmlns:a xmlns:i>} holding "a:" elements. */
    static final class Xml {
        final StringBuilder b = new StringBuilder();
        final String name;

        Xml(String name) {
            this.name = name;
            b.append('<').append(name).append("Response xmlns=\"http://tempuri.org/\"><").append(name)
                    .append("Result xmlns:a=\"urn:railservice\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        }

        Xml o(String tag) { b.append("<a:").append(tag).append('>'); return this; }
        Xml c(String tag) { b.append("</a:").append(tag).append('>'); return this; }

        /** A leaf element: null gives i:nil, times are local yyyy-MM-dd'T'HH:mm:ss, doubles have 2 decimals. */
        Xml e(String tag, Object v) {
            if (v == null) { b.append("<a:").append(tag).append(" i:nil=\"true\"/>"); return this; }
            String s = v instanceof LocalDateTime t ? t.format(ISO) : v instanceof Double x ? BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP).toPlainString() : v.toString();
            o(tag).b.append(esc(s));
            return c(tag);
        }

        String done() { return b + "</" + name + "Result></" + name + "Response>"; }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replaceAll("[\\r\\n]+", " ");
    }

    static String json(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static double money(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }

    String p(String name) { return q.getOrDefault(name, ""); }
    String t(String text) { return text.replace("{base}", base); }
    Station st(String param) { return d.station(p(param)); }
    int num(String name, int dflt) { try { return Integer.parseInt(p(name).trim()); } catch (RuntimeException e) { return dflt; } }
    LocalDateTime time(String name) { try { return LocalDateTime.parse(p(name).trim().substring(0, 19), ISO); } catch (RuntimeException e) { return null; } }
    String rfc822(LocalDateTime t) { return t.atZone(ZoneId.systemDefault()).format(RFC822); }

    /** A data "when": "<day offset> HH:MM" from today. */
    LocalDateTime when(String s) {
        String[] p = s.trim().split("\\s+");
        return now.toLocalDate().plusDays(Integer.parseInt(p[0].replace("+", ""))).atTime(LocalTime.parse(p[1]));
    }

    /** The answer for a path (lower case, without the leading /service), or null for 404. */
    String route(String path) {
        switch (path) {
            case "/vlinelocations.svc/web/getalllocations": case "/getalllocations": return locations();
            case "/vlineservices.svc/web/getnextprevious5journeys": return next5();
            case "/vlineservices.svc/web/getjourneystops": return journeyStops(false);
            case "/vlineplatformservices.svc/web/getplatformdepartures": return board(true);
            case "/vlineplatformservices.svc/web/getplatformarrivals": return board(false);
            case "/vlineservice.svc/web/getpublishedlivedisruptions": return disruptions(true);
            case "/vlineservice.svc/web/getpublishedplanneddisruptions": return disruptions(false);
            case "/getnext5journeys": return legacyNext5();
            case "/getalllines": return lines();
            case "/getservices": return services();
            case "/getservicestops": return serviceStops();
            case "/getjourneystops": return journeyStops(true);
            case "/gettripfarequote": return fare();
            case "/rss/news": return news();
            case "/twitter/statuses": return tweets();
            default: return path.startsWith("/rss/line/") ? lineFeed(path.substring(10)) : page(path);
        }
    }

    /** Each station once; a:Line lists every line serving it, comma-separated. */
    String locations() {
        Xml x = new Xml("GetAllLocations");
        for (Station s : d.stations)
            x.o("Location").e("GPSLatitude", s.lat()).e("GPSLongitude", s.lon()).e("Line", d.linesAt(s).stream().map(l -> l.name).collect(Collectors.joining(", ")))
                    .e("LocationName", s.name()).e("StopType", "Station").e("VNetStopCode", s.code()).c("Location");
        return x.done();
    }

    /** The next 5 journeys from LocationName to DestinationName, after the previous 5 if asked. */
    List<Journey> around(boolean previous) {
        List<Journey> all = d.journeys(st("LocationName"), st("DestinationName"), now.minusHours(12), now.plusHours(36));
        List<Journey> before = all.stream().filter(j -> j.dep().isBefore(now)).toList();
        List<Journey> pick = new ArrayList<>(previous ? before.subList(Math.max(0, before.size() - 5), before.size()) : List.of());
        all.stream().filter(j -> !j.dep().isBefore(now)).limit(5).forEach(pick::add);
        return pick;
    }

    /** Records of one type for the lines the journeys use. */
    List<String[]> onLines(String type, List<Journey> journeys) {
        Set<String> codes = journeys.stream().flatMap(j -> j.legs().stream()).map(g -> g.run().line().code).collect(Collectors.toSet());
        return d.recs(type).stream().filter(r -> codes.contains(r[1])).toList();
    }

    /** Journey messages of a run: data "jmsg" records for its line on every Nth run. */
    List<String[]> messages(Run r) {
        return d.recs("jmsg").stream().filter(m -> m[1].equals(r.line().code) && r.k() % Integer.parseInt(m[2]) == 0).toList();
    }

    String next5() {
        List<Journey> journeys = around(Boolean.parseBoolean(p("hasPrevious")));
        Xml x = new Xml("GetNextPrevious5Journeys").o("Journeys");
        for (Journey j : journeys) {
            x.o("Journey").o("Legs");
            for (Leg g : j.legs()) leg(x, g);
            x.c("Legs").o("Messages");
            for (Leg g : j.legs())
                for (String[] m : messages(g.run())) x.o("JpMessage").e("Message", t(m[5])).e("SeverityLevelId", m[3]).e("ShowInMobileApp", m[4]).c("JpMessage");
            x.c("Messages").c("Journey");
        }
        x.c("Journeys").o("NotificationMessages");
        for (String[] n : onLines("note", journeys))
            x.o("JpMessage").e("Id", n[2]).e("Message", t(n[5])).e("SeverityLevelId", n[3]).e("MessageURL", t(n[4])).c("JpMessage");
        return x.c("NotificationMessages").e("ServiceIsActive", !journeys.isEmpty()).done();
    }

    void leg(Xml x, Leg g) {
        Run r = g.run();
        Line l = r.line();
        boolean coach = r.coach(), live = l.live && !coach;
        x.o("Leg").e("DepartureTime", g.dep()).e("ArrivalTime", g.arr()).e("Origin", g.from().st().name()).e("Destination", g.to().st().name())
                .e("ServiceIdentifier", r.id()).e("ServiceType", r.type()).e("ServiceDirection", r.up() ? "Up" : "Down").e("ServiceStatus", r.status(now))
                .e("Platform", g.from().platform(r.up())).e("ServiceDestination", r.last().st().name()).e("ServiceDestinationVnetCode", r.last().st().code())
                .e("ConsistType", coach ? "Coach" : l.consist).e("ConsistCount", coach ? 1 : l.cars).e("ConsistVehicles", live ? l.vehicles : null)
                .e("IsLiveConsistInfo", live).e("IsAccessibleAvailable", l.access > 0).e("DesignatedAccessibilitySpaceCount", coach ? 1 : l.access)
                .e("IsBikeAvailable", !coach && l.bikes > 0).e("DesignatedBikeSpaceCount", coach ? 0 : l.bikes);
        for (String[] c : d.recs("campaign"))
            if (!coach && c[1].equals(l.code))
                x.o("ConsistCampaign").e("Name", c[2]).e("Description", c[3]).e("Image", t(c[4])).e("InformationUrl", t(c[5])).c("ConsistCampaign");
        x.c("Leg");
    }

    /** Stops of the journey whose first service and departure match the request (none if no match). */
    String journeyStops(boolean legacy) {
        Xml x = new Xml("GetJourneyStops");
        LocalDateTime at = time("originDepartureTime") != null ? time("originDepartureTime") : now;
        String id = p("originServiceIdentifier").trim();
        Journey j = d.journeys(st("LocationName"), st("DestinationName"), at.minusDays(1), at.plusDays(1)).stream()
                .filter(k -> String.valueOf(k.legs().get(0).run().id()).equals(id))
                .min(Comparator.comparingLong(k -> Math.abs(Duration.between(at, k.dep()).toMinutes()))).orElse(null);
        int seq = 1;
        if (j != null) for (Leg g : j.legs()) {
            List<Stop> stops = g.run().stops();
            for (Stop s : stops.subList(stops.indexOf(g.from()), stops.indexOf(g.to()) + 1)) stop(x, g.run(), s, seq++, s == g.from(), s == g.to(), legacy);
        }
        return x.done();
    }

    /** A stop; the legacy service writes 0001-01-01T00:00:00 where the current one writes i:nil. */
    void stop(Xml x, Run r, Stop s, int seq, boolean first, boolean last, boolean legacy) {
        LocalDateTime none = legacy ? NO_TIME : null;
        x.o("Stop").e("LocationName", s.st().name()).e("LocationID", s.st().id()).e("ServiceIdentifier", r.id()).e("ServiceType", r.type())
                .e("ArrivalTime", first ? none : r.at(s)).e("DepartureTime", last ? none : r.at(s)).e("StopSequence", seq).c("Stop");
    }

    /** Legacy: all stops of a service, today's run or the nearest day's. */
    String serviceStops() {
        Xml x = new Xml("GetServiceStops");
        Run r = d.run(p("serviceIdentifier"), now);
        List<Stop> stops = r == null ? List.of() : r.stops();
        for (int i = 0; i < stops.size(); i++) stop(x, r, stops.get(i), i + 1, i == 0, i == stops.size() - 1, true);
        return x.done();
    }

    /** Departures from (arrivals at) LocationName within the next {@code minutes}, Direction D or U. */
    String board(boolean departures) {
        Xml x = new Xml(departures ? "GetPlatformDepartures" : "GetPlatformArrivals");
        Station s = st("LocationName");
        String dir = p("Direction").toUpperCase(Locale.ROOT);
        LocalDateTime from = now.minusMinutes(departures ? 1 : 5), to = now.plusMinutes(num("minutes", 30));
        List<Leg> rows = new ArrayList<>(); // the leg's from is the asked station, its to the run's end
        if (s != null) for (Line l : d.linesAt(s)) for (boolean up : new boolean[] {false, true}) {
            if (dir.startsWith(up ? "D" : "U")) continue;
            for (Run r : d.runs(l, up, from, to)) {
                LocalDateTime at = r.at(l.stop(s)).plusMinutes(departures ? 0 : delay(l));
                if (!r.cancelled() && (departures ? r.last() : r.first()) != l.stop(s) && !at.isBefore(from) && !at.isAfter(to)) rows.add(new Leg(r, l.stop(s), r.last()));
            }
        }
        rows.sort(Comparator.comparing(Leg::dep));
        for (Leg g : rows) {
            Run r = g.run();
            x.o("PlatformService").e("ServiceIdentifier", r.id()).e("Origin", r.first().st().name()).e("Destination", r.last().st().name())
                    .e("Direction", r.up() ? "Up" : "Down").e("Platform", g.from().platform(r.up()));
            if (departures) {
                x.e("ScheduledDepartureTime", g.dep()).e("ScheduledDestinationArrivalTime", r.end()).e("ServiceStatus", g.dep().isAfter(now) ? "Planned" : "Running");
            } else { // the app shows ScheduledDepartureTime on arrival rows too, so it is the run's start
                LocalDateTime actual = g.dep().plusMinutes(delay(r.line()));
                String status = !actual.isAfter(now) ? "Arrived" : now.isBefore(r.start()) ? "Planned" : "Running";
                x.e("ScheduledDepartureTime", r.start()).e("ScheduledDestinationArrivalTime", g.dep());
                if (!status.equals("Planned")) x.e("ActualDestinationArrivalTime", actual);
                x.e("ServiceStatus", status);
            }
            x.c("PlatformService");
        }
        return x.done();
    }

    /** Live disruptions of the line in force now. */
    List<String[]> live(Line l) {
        return d.recs("live").stream().filter(r -> r[1].equals(l.code) && !when(r[5]).isAfter(now) && when(r[6]).isAfter(now)).toList();
    }

    /** Planned disruptions of the line starting within maxDays; proposed ones only if asked. */
    List<String[]> planned(Line l, int maxDays, boolean proposed) {
        return d.recs("planned").stream().filter(r -> r[1].equals(l.code) && !when(r[2]).isAfter(now.plusDays(maxDays)) && (proposed || !Boolean.parseBoolean(r[4])))
                .toList();
    }

    int delay(Line l) { return live(l).stream().mapToInt(r -> Integer.parseInt(r[4])).max().orElse(0); }

    /** An unknown line gives an empty result. Planned items already ended are still published: the app drops them. */
    String disruptions(boolean isLive) {
        Xml x = new Xml(isLive ? "GetPublishedLiveDisruptions" : "GetPublishedPlannedDisruptions");
        Line l = d.line(p("LineCode"));
        if (l != null && isLive) for (String[] r : live(l))
            x.o("LiveDisruption").e("Title", r[7]).e("Summary", t(r[8])).e("Link", t(r[9])).e("ScheduledEndUtc", when(r[6])).c("LiveDisruption");
        if (l != null && !isLive) for (String[] r : planned(l, num("MaximumDays", 14), Boolean.parseBoolean(p("IncludeProposed"))))
            x.o("PlannedDisruption").e("Title", r[5]).e("Description", t(r[6])).e("Link", t(r[7])).e("ScheduledEndUtc", when(r[3])).c("PlannedDisruption");
        return x.done();
    }

    /** Legacy next 5: flat a:Leg items; the legs of one journey share a SessionTripID. */
    String legacyNext5() {
        List<Journey> journeys = around(false);
        Xml x = new Xml("GetNext5Journeys");
        for (Journey j : journeys) for (Leg g : j.legs())
            x.o("Leg").e("Origin", g.from().st().name()).e("OriginID", g.from().st().id()).e("Destination", g.to().st().name())
                    .e("DepartureTime", g.dep()).e("ArrivalTime", g.arr()).e("ServiceType", g.run().type()).e("ServiceIdentifier", g.run().id())
                    .e("ServiceDirection", g.run().up() ? "Up" : "Down").e("SessionTripID", j.trip()).c("Leg");
        List<String[]> notes = onLines("note", journeys);
        return x.e("NotificationMessage", notes.isEmpty() ? "" : notes.get(0)[5]).e("ServiceIsActive", !journeys.isEmpty()).done();
    }

    /** {colour, icon, text} of the worst live disruption in force, else Green. */
    String[] status(Line l) {
        List<String> order = List.of("green", "blue", "yellow", "orange", "red", "black");
        return live(l).stream().max(Comparator.comparingInt(r -> order.indexOf(r[2].toLowerCase(Locale.ROOT))))
                .map(r -> new String[] {r[2], r[3], r[7]}).orElse(new String[] {"Green", "ok", "Good service"});
    }

    String lines() {
        Xml x = new Xml("GetAllLines");
        for (Line l : d.lines) {
            String[] s = status(l);
            x.o("Line").e("LineCode", l.code).e("LineName", l.name).e("StatusColour", s[0]).e("StatusIcon", s[1]).e("StatusText", s[2]).c("Line");
        }
        return x.done();
    }

    /** Legacy journey planner: every journey leaving on ServiceDepartureDate (yyyy-M-d), one a:Service per leg. */
    String services() {
        Xml x = new Xml("GetServices");
        LocalDate day;
        try {
            String[] ymd = p("ServiceDepartureDate").trim().split("[-T ]");
            day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        } catch (RuntimeException e) {
            return x.done();
        }
        for (Journey j : d.journeys(st("ServiceOrigin"), st("ServiceDestination"), day.atStartOfDay(), day.plusDays(1).atStartOfDay())) {
            int seq = 1;
            for (Leg g : j.legs())
                x.o("Service").e("SessionTripID", j.trip()).e("Sequence", seq++).e("Origin", g.from().st().name()).e("OriginVNetStopCode", g.from().st().code())
                        .e("Destination", g.to().st().name()).e("DestinationVNetStopCode", g.to().st().code()).e("DepartureTime", g.dep()).e("ArrivalTime", g.arr())
                        .e("ServiceType", g.run().type()).e("ServiceIdentifier", g.run().id()).e("IsPeak", d.peak(g.dep())).c("Service");
        }
        return x.done();
    }

    /** Fares per passenger for the asked trip(s); the app multiplies them by its passenger counts. */
    String fare() {
        Xml x = new Xml("GetTripFareQuote");
        boolean isReturn = Boolean.parseBoolean(p("ReturnTrip"));
        Station[] out = d.trip(p("TripID")), back = isReturn ? d.trip(p("ReturnTripID")) : null;
        if (out == null || isReturn && back == null) return x.e("ReturnTrip", isReturn).e("VNETResponse", "Unknown trip").done();
        double[] f = Arrays.stream(d.recs("fare").get(0), 1, 7).mapToDouble(Double::parseDouble).toArray(); // base, per min, off-peak, concession, first, weekend
        double adult = money(f[0] + f[1] * d.minutes(out[0], out[1])), adultOff = money(adult * f[2]), conc = money(adult * f[3]), concOff = money(adultOff * f[3]);
        boolean first = d.via(out[0], out[1]).stream().allMatch(l -> l.firstClass);
        LocalDateTime dep = time("DepartureDateTime") != null ? time("DepartureDateTime") : now;
        LocalDateTime depBack = time("DepartureDateTimeReturn") != null ? time("DepartureDateTimeReturn") : dep;
        boolean weekend = dep.getDayOfWeek().getValue() >= DayOfWeek.SATURDAY.getValue(), weekendBack = depBack.getDayOfWeek().getValue() >= DayOfWeek.SATURDAY.getValue();
        x.e("OriginVNETStopCode", out[0].code()).e("DestinationVNETStopCodes", out[1].code()).e("ReturnTrip", isReturn)
                .e("AdultPeakFare", adult).e("AdultOffPeakFare", adultOff).e("ConcessionPeakFare", conc).e("ConcessionOffPeakFare", concOff).e("ChildFare", concOff)
                .e("FamilyTravellerAdultPeakFare", conc).e("FamilyTravellerAdultOffPeakFare", concOff).e("FamilyTravellerConcessionPeakFare", money(conc * f[3]))
                .e("FamilyTravellerConcessionOffPeakFare", money(concOff * f[3])).e("FamilyTravellerConcessionWeekendFare", Math.min(f[5], concOff))
                .e("PeakFareApplies", d.peak(dep)).e("FamilyTravellerAvailable", weekend).e("FamilyTravellerConcessionWeekendAvailable", weekend).e("FirstClassAvailable", first);
        if (first)
            x.e("AdultPeakFare_FirstClass", money(adult * f[4])).e("AdultOffPeakFare_FirstClass", money(adultOff * f[4])).e("ConcessionPeakFare_FirstClass", money(conc * f[4]))
                    .e("ConcessionOffPeakFare_FirstClass", money(concOff * f[4])).e("FamilyTravellerFare_FirstClass", money(conc * f[4]));
        if (isReturn)
            x.e("PeakFareApplies_Return", d.peak(depBack)).e("FamilyTravellerAvailable_Return", weekendBack)
                    .e("FamilyTravellerConcessionWeekendAvailable_Return", weekendBack).e("FirstClassAvailable_Return", first);
        return x.e("VNETResponse", "OK").done();
    }

    String rss(String title, String items) {
        return "<rss version=\"2.0\"><channel><title>" + esc(title) + "</title><link>" + esc(base) + "</link><description>" + esc(title) + "</description>" + items + "</channel></rss>";
    }

    String item(String title, String link, String text, LocalDateTime date, String guid, String more) {
        return "<item><title>" + esc(title) + "</title><link>" + esc(t(link)) + "</link><description>" + esc(t(text)) + "</description><pubDate>" + rfc822(date)
                + "</pubDate><guid>" + esc(guid) + "</guid>" + more + "</item>";
    }

    String news() {
        return rss("News", d.recs("news").stream().sorted(Comparator.comparing((String[] r) -> when(r[1])).reversed())
                .map(r -> item(r[3], r[4], r[6], when(r[1]), "news-" + when(r[1]).format(ISO), "<category>" + esc(r[2]) + "</category><image>" + esc(t(r[5]))
                        + "</image><source>" + esc(r[2]) + "</source>")).collect(Collectors.joining()));
    }

    /** /rss/line/i is line i mod 5: i 0-4 its live disruptions, 5-9 its planned ones (next 14 days). */
    String lineFeed(String index) {
        int i;
        try { i = Integer.parseInt(index); } catch (RuntimeException e) { return null; }
        if (i < 0 || i >= 2 * d.lines.size()) return null;
        Line l = d.lines.get(i % d.lines.size());
        StringBuilder items = new StringBuilder();
        if (i < d.lines.size()) for (String[] r : live(l)) items.append(item(r[7], r[9], r[8], when(r[5]), l.code + "-live-" + r[7], ""));
        else for (String[] r : planned(l, 14, false)) if (when(r[3]).isAfter(now)) items.append(item(r[5], r[7], r[6], when(r[2]), l.code + "-planned-" + r[5], ""));
        return rss(l.name + " line", items.toString());
    }

    /** Tweets of the line whose name the screen_name contains, else of the main account (*). */
    String tweets() {
        String who = p("screen_name").toLowerCase(Locale.ROOT);
        String code = d.lines.stream().filter(l -> who.contains(l.name.toLowerCase(Locale.ROOT))).map(l -> l.code).findFirst().orElse("*");
        LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        return d.recs("tweet").stream().filter(r -> r[1].equals(code)).sorted(Comparator.comparingInt(r -> Integer.parseInt(r[2]))).map(r -> {
            ZonedDateTime at = hour.minusMinutes(Integer.parseInt(r[2])).atZone(ZoneId.systemDefault());
            return "{\"created_at\":" + json(at.withZoneSameInstant(ZoneOffset.UTC).format(TWEET)) + ",\"id\":" + (at.toEpochSecond() * 10 + d.lines.indexOf(d.line(code)) + 1)
                    + ",\"text\":" + json(r[3]) + "}";
        }).collect(Collectors.joining(",", "[", "]"));
    }

    // -------------------------------------------------------------- web pages and downloads

    String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** Line status and service updates (computed), timetables (links to PDFs), other pages from "page" records. */
    String page(String path) {
        StringBuilder b = new StringBuilder();
        if (path.equals("/timetables")) for (Line l : d.lines)
            b.append("<p><a href=\"/timetables/").append(l.name.toLowerCase(Locale.ROOT)).append(".pdf\">").append(esc(l.name)).append(" timetable (PDF)</a></p>");
        else if (path.equals("/") || path.equals("/line-status") || path.equals("/service-updates")) for (Line l : d.lines) {
            b.append("<h2 id=\"").append(l.code).append("\">").append(esc(l.name)).append(": ").append(esc(status(l)[0] + " - " + status(l)[2])).append("</h2>");
            for (String[] r : live(l)) b.append("<p>").append(esc(r[8])).append("</p>");
            for (String[] r : planned(l, 14, true))
                if (when(r[3]).isAfter(now)) b.append("<p><b>").append(esc(r[5])).append("</b> ").append(when(r[2]).format(ISO)).append(" to ").append(when(r[3]).format(ISO)).append(t(r[6])).append("</p>");
        }
        else return d.recs("page").stream().filter(r -> r[1].equalsIgnoreCase(path)).findFirst().map(r -> html(r[2], t(r[3]))).orElse(null);
        return html(path.equals("/timetables") ? "Timetables" : path.equals("/service-updates") ? "Service updates" : "Line status", b.toString());
    }

    /** A one-page PDF: today's timetable of a line (e.g. ballarat.pdf), else a page naming the file. */
    byte[] pdf(String file) {
        List<String> text = new ArrayList<>(List.of(file + ", " + now.toLocalDate()));
        for (Line l : d.lines) if (file.equalsIgnoreCase(l.name + ".pdf")) {
            text.set(0, l.name + " line timetable for " + now.toLocalDate() + " (c = coach)");
            for (boolean up : new boolean[] {false, true}) {
                List<Run> runs = d.runs(l, up, now, now).stream().filter(r -> r.start().toLocalDate().equals(now.toLocalDate())).toList();
                text.add("From " + runs.get(0).first().st().name() + " to " + runs.get(0).last().st().name() + ":");
                for (int i = 0; i < runs.size(); i += 12)
                    text.add(runs.subList(i, Math.min(i + 12, runs.size())).stream().map(r -> r.start().format(HM) + (r.coach() ? "c" : "")).collect(Collectors.joining("  ")));
            }
        }
        StringBuilder content = new StringBuilder("BT /F1 11 Tf 50 800 Td 15 TL");
        for (String s : text) content.append(" (").append(s.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + (content.length() + 3) + " >>\nstream\n" + content + " ET\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(pdf.length() - xref.length()).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
