/*
 * Stand-in for Last.fm's and Amazon's web services: a web server on localhost that answers
 * album.search, album.getinfo and ItemSearch in their XML formats from stubs/catalogue.txt, and
 * serves each cover as a JPEG of one solid colour. point() sets the app's settings to it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class WebServices {
	private HttpServer mServer;
	private String mUrl;

	/**
	 * Lines of service|artist|album, the service being amazon, lastfm or both.
	 */
	private List<String> mCatalogue;

	public WebServices(int port) throws IOException {
		mCatalogue = Files.readAllLines(Paths.get("stubs/catalogue.txt"));
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/2.0/", exchange -> lastFm(exchange, query(exchange)));
		mServer.createContext("/onca/xml", exchange -> amazon(exchange, query(exchange)));
		mServer.createContext("/cover/", this::cover);
		mServer.start();
		mUrl = "http://localhost:" + mServer.getAddress().getPort();
	}

	/**
	 * Points the app's settings at this server.
	 */
	public void point() {
		System.setProperty("lastfm.url", mUrl + "/2.0/");
		System.setProperty("amazon.url", mUrl + "/onca/xml");
	}

	public void stop() {
		mServer.stop(0);
	}

	private void lastFm(HttpExchange exchange, Map<String, String> query) throws IOException {
		StringBuilder xml = new StringBuilder();
		// No API key is checked here, though Last.fm rejects requests that lack a valid one.
		boolean search = "album.search".equals(query.get("method"));
		int limit = search ? Integer.parseInt(query.get("limit")) : 0;
		for (String[] album : find("lastfm", search ? query.get("album") : query.get("artist") + " " + query.get("album"))) {
			if (search ? limit-- > 0 : album[1].equalsIgnoreCase(query.get("artist"))
					&& album[2].equalsIgnoreCase(query.get("album"))) {
				String cover = mUrl + "/cover/lastfm/" + URLEncoder.encode(album[1] + album[2], "UTF-8");
				xml.append("<album><name>" + esc(album[2]) + "</name><artist>" + esc(album[1]) + "</artist><image size=\"small\">"
						+ cover + "_s.jpg</image><image size=\"extralarge\">" + cover + ".jpg</image></album>");
			}
		}
		if (search) {
			send(exchange, "<lfm status=\"ok\"><results><albummatches>" + xml + "</albummatches></results></lfm>");
		} else {
			send(exchange, xml.length() > 0 ? "<lfm status=\"ok\">" + xml + "</lfm>"
					: "<lfm status=\"failed\"><error code=\"6\">Album not found</error></lfm>");
		}
	}

	/**
	 * The request's key, signature and search index are ignored, whereas Amazon's service rejects
	 * requests that are not signed.
	 */
	private void amazon(HttpExchange exchange, Map<String, String> query) throws IOException {
		StringBuilder xml = new StringBuilder("<ItemSearchResponse><Items>");
		for (String[] album : find("amazon", query.get("Keywords"))) {
			xml.append("<Item><LargeImage><URL>" + mUrl + "/cover/amazon/" + URLEncoder.encode(album[1] + album[2], "UTF-8")
					+ ".jpg</URL></LargeImage><ItemAttributes><Artist>" + esc(album[1]) + "</Artist><Title>"
					+ esc(album[2]) + "</Title></ItemAttributes></Item>");
		}
		send(exchange, xml + "</Items></ItemSearchResponse>");
	}

	/**
	 * A JPEG of one colour, chosen by the cover's path.
	 */
	private void cover(HttpExchange exchange) throws IOException {
		// Each cover is a 64 by 64 image of one colour, not an album's real artwork.
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			image.setRGB(i % 64, i / 64, Color.HSBtoRGB(exchange.getRequestURI().getPath().hashCode() / 1000f, 0.7f, 0.9f));
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		exchange.sendResponseHeaders(200, jpeg.size());
		exchange.getResponseBody().write(jpeg.toByteArray());
		exchange.close();
	}

	/**
	 * The service's albums whose artist and name hold each word of the query.
	 */
	private List<String[]> find(String service, String words) {
		List<String[]> found = new ArrayList<String[]>();
		for (String line : mCatalogue) {
			String[] album = line.split("\\|");
			boolean match = album.length == 3 && (album[0].equals(service) || album[0].equals("both"));
			for (String word : words.toLowerCase().split("\\W+")) {
				match &= (album[1] + " " + album[2]).toLowerCase().contains(word);
			}
			if (match) {
				found.add(album);
			}
		}
		return found;
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
		}
		return query;
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}

	private static void send(HttpExchange exchange, String xml) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		exchange.close();
	}
}
