/*
 * Stand-in for the outside page service that renders a tracker profile page as plain text. It
 * answers GET /showText.aspx?strURL=<profile address> for the players in stubs/players.txt and
 * gives 404 for anyone else. Run it from the project root: java stubs/TextPageService.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class TextPageService
{
	private static final String NBSP = "\u00A0";

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Page service on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the service on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException
	{
		List<String> players = Files.readAllLines(Paths.get("stubs", "players.txt"), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/showText.aspx", exchange ->
		{
			String page = page(players, exchange.getRequestURI().getRawQuery());
			byte[] body = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The page for the profile address in strURL, or null when it names no known player. */
	private static String page(List<String> players, String query)
	{
		if (query == null || !query.startsWith("strURL="))
		{
			return null;
		}
		// The address comes encoded twice: "https%253A//..." is "https://..." after two decodes.
		String address = URLDecoder.decode(URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		// The path is /tft/profile/riot/<server>/<name>/overview, where the name may hold spaces
		String[] path = URI.create(address.replace(" ", "%20")).getPath().split("/");
		if (path.length != 7 || !address.contains("/tft/profile/riot/") || !path[6].equals("overview"))
		{
			return null;
		}
		for (String line : players)
		{
			String[] f = line.split(";");
			if (!line.startsWith("#") && f[0].equalsIgnoreCase(path[4]) && f[1].equalsIgnoreCase(path[5]))
			{
				int wins = Integer.parseInt(f[6]);
				int losses = Integer.parseInt(f[8]);
				int matches = wins + losses;
				// The stats go in a <pre> block, whose text keeps its non-breaking spaces.
				return "<html><body><pre>"
						+ "Tier " + f[2] + " Tier progress: " + f[3] + "% (" + f[4] + "%)\n"
						+ "Points " + f[5] + "\n"
						+ "Wins" + NBSP + " " + wins + NBSP + " " + f[7] + "%\n"
						+ "Losses" + NBSP + " " + losses + NBSP + " " + f[9] + "%\n"
						+ "Win % " + Math.round(wins * 100f / matches) + "% " + f[10] + "%\n"
						+ "Matches Played" + NBSP + " " + matches + NBSP + " " + f[11] + "%\n"
						+ "Overview</pre></body></html>";
			}
		}
		return null;
	}
}
