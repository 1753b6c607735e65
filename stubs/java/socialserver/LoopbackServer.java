// Stand-in base for a web service on this machine (127.0.0.1): records each request as
// "METHOD /path {params}" (query or form body) and answers it through answer(); null answers 404.
package socialserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LoopbackServer implements HttpHandler
{
	public final List<String> mRequests = new CopyOnWriteArrayList<String>();
	private final HttpServer mServer;

	protected LoopbackServer(int port) throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	protected abstract String answer(String path, Map<String, String> params);

	public void handle(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null)
		{
			query = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		}
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		mRequests.add(exchange.getRequestMethod() + " " + path + " " + params);
		String answer = answer(path, params);
		byte[] body = (answer == null ? "{\"error\":\"not found\"}" : answer).getBytes("UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
