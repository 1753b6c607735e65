// Stand-in for the game's pack server: serves a folder over HTTP on 127.0.0.1 (GET, HEAD), logging
// each request line.
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class PackServer implements HttpHandler
{
	private File mFolder;
	private HttpServer mServer;

	/**
	 * Each request runs on its own daemon thread, so a client that leaves a body unread holds up no
	 * other request.
	 */
	public PackServer(File folder, int port) throws IOException
	{
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "PackServer");
			t.setDaemon(true);
			return t;
		}));
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		System.out.println("PackServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol());
		File file = new File(mFolder, exchange.getRequestURI().getPath());
		if (!file.isFile())
		{
			exchange.sendResponseHeaders(404, -1);
		}
		else
		{
			boolean head = exchange.getRequestMethod().equals("HEAD");
			exchange.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
			exchange.sendResponseHeaders(200, head ? -1 : file.length());
			if (!head)
			{
				Files.copy(file.toPath(), exchange.getResponseBody());
			}
		}
		exchange.close();
	}

	/**
	 * args: folder, port.
	 */
	public static void main(String[] args) throws IOException
	{
		new PackServer(new File(args[0]), Integer.parseInt(args[1]));
	}
}
