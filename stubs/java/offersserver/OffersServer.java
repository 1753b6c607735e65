// Stand-in for the offer, reward and analytics servers (Flurry rewards, SponsorPay, Welberex): loopback HTTP answering
// the text set per path, signed as SponsorPay signs when a key is given; keeps each request's URI in mRequests.
// Run: java -cp <classes> offersserver.OffersServer 18660 (answers 404 until told what to say)
package offersserver;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OffersServer implements HttpHandler
{
	public final List<String> mRequests = new CopyOnWriteArrayList<String>();
	private final Map<String, String[]> mAnswers = new ConcurrentHashMap<String, String[]>();
	private final HttpServer mServer;

	public OffersServer(int port) throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public static void main(String[] args) throws IOException
	{
		new OffersServer(Integer.parseInt(args[0]));
	}

	public void answer(String path, String body, String signKey)
	{
		mAnswers.put(path, new String[] { body, signKey == null ? null : AbstractResponse.sign(body, signKey) });
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		mRequests.add(exchange.getRequestURI().toString());
		String[] answer = mAnswers.get(exchange.getRequestURI().getPath());
		byte[] body = answer == null ? new byte[0] : answer[0].getBytes("UTF-8");
		if (answer != null && answer[1] != null)
		{
			exchange.getResponseHeaders().add("Signature", answer[1]);
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public void stop()
	{
		mServer.stop(0);
	}
}
