/*
 * Stand-in for the departure feed at http://depature-api.example, which can't be had here; the app
 * reaches it as its http proxy (http.proxyHost 127.0.0.1, http.proxyPort). It answers
 * /tools/mvv/v4/?station=N&results=R&type=T from its own timetable, stubs/timetable.txt (one line a
 * row: name, S or RB, minutes between trains, then "station:minutes from the first station"), the
 * app's stations and the clock (or the system property feed.time, HH:MM), from 2 minutes ago on.
 * /tools/mvv/v4/stoerung/ serves the notices of the file that a user edits, stubs/stoerungen.txt or
 * the system property stoerungen (one "trainnumber;date;time;title" a line); a notice delays the
 * journeys of its line by 10 minutes.
 */
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {
	private static final int DELAY = 10;
	private static final String MUNICH = "8098263";

	/** Starts the stand-in on http.proxyPort, once for the whole JVM. */
	public static synchronized void start() throws IOException {
		if (System.getProperty("feed.started") != null) return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", exchange -> {
			String answer;
			if (exchange.getRequestURI().getPath().endsWith("/stoerung/")) {
				answer = stoerungen();
			} else {
				Map<String, String> query = new HashMap<>();
				for (String pair : exchange.getRequestURI().getQuery().split("&")) {
					query.put(pair.split("=")[0], pair.split("=")[1]);
				}
				answer = depature(query.get("station"), Integer.parseInt(query.get("results")), Integer.parseInt(query.get("type")));
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("feed.started", "true");
	}

	/** The journeys from the station, by wait; type is a mask: 1 S-Bahn, 2 regional trains. */
	public static String depature(String station, int results, int type) throws IOException {
		Map<String, String> names = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get("src/main/res/raw/stations.txt"))) {
			names.put(line.split(";")[0], line.split(";")[1]);
		}
		Map<String, String> notices = new HashMap<>();
		for (String[] notice : notices()) {
			notices.put(notice[0], notice[3]);
		}
		String fixed = System.getProperty("feed.time");
		LocalTime time = fixed == null ? LocalTime.now() : LocalTime.parse(fixed);
		int now = time.getHour() * 60 + time.getMinute();
		List<Object[]> journeys = new ArrayList<>();
		for (String row : Files.readAllLines(Paths.get("stubs/timetable.txt"))) {
			String[] fields = row.split(" ");
			if (((fields[1].equals("S") ? 1 : 2) & type) == 0) continue;
			int period = Integer.parseInt(fields[2]);
			String title = notices.get(fields[0].replaceAll("\\D", ""));
			int delay = title == null ? 0 : DELAY;
			for (int platform = 1; platform <= 2; platform++) {
				List<String> route = new ArrayList<>(Arrays.asList(fields).subList(3, fields.length));
				if (platform == 2) Collections.reverse(route);
				int at = 0;
				while (at < route.size() - 1 && !route.get(at).startsWith(station + ":")) at++;
				if (at == route.size() - 1) continue;
				int offset = Math.abs(minutes(route.get(at)) - minutes(route.get(0)));
				String toMunich = route.subList(at + 1, route.size()).toString().contains(MUNICH + ":") ? "1" : "0";
				String destination = names.get(route.get(route.size() - 1).split(":")[0]);
				for (int departure = now - 2 + Math.floorMod(offset - now + 2, period); departure < now + 120; departure += period) {
					int wait = departure + delay - now;
					journeys.add(new Object[] { wait, "<journey>\n<time>" + String.format("%02d:%02d", Math.floorMod(departure, 1440) / 60, Math.floorMod(departure, 60))
							+ "</time>\n<wait>" + wait + "</wait>\n<type>" + fields[1] + "</type>\n<line>" + fields[0] + "</line>\n<destination>" + destination
							+ "</destination>\n<toMunich>" + toMunich + "</toMunich>\n<platform>" + platform + "</platform>\n<additionaltime>" + (delay > 0 ? delay : "")
							+ "</additionaltime>\n<description>" + (title == null ? "" : title) + "</description>\n</journey>\n" });
				}
			}
		}
		journeys.sort((a, b) -> (Integer) a[0] - (Integer) b[0]);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<depature>\n");
		for (Object[] journey : journeys.subList(0, Math.min(results, journeys.size()))) {
			xml.append(journey[1]);
		}
		return xml.append("</depature>\n").toString();
	}

	static String stoerungen() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stoerungen>\n");
		for (String[] notice : notices()) {
			xml.append("<stoerung>\n<title>" + notice[3] + "</title>\n<time>" + notice[2] + "</time>\n<date>" + notice[1]
					+ "</date>\n<trainnumber>" + notice[0] + "</trainnumber>\n<update>0</update>\n</stoerung>\n");
		}
		return xml.append("</stoerungen>\n").toString();
	}

	private static List<String[]> notices() throws IOException {
		File file = new File(System.getProperty("stoerungen", "stubs/stoerungen.txt"));
		List<String[]> notices = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath())) {
			if (!line.trim().isEmpty()) notices.add(line.replace("&", "&amp;").replace("<", "&lt;").split(";", 4));
		}
		return notices;
	}

	private static int minutes(String stop) {
		return Integer.parseInt(stop.split(":")[1]);
	}
}
