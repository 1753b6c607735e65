// Stand-in for Facebook's Graph API on this machine: me/friends (two friends), <id>/feed posts (kept in
// mPosts as "id: message") and the token exchange; a request without access_token is refused (404).
// Run: java socialserver.GraphServer <port>
package socialserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphServer extends LoopbackServer
{
	public final List<String> mPosts = new CopyOnWriteArrayList<String>();

	public GraphServer(int port) throws IOException
	{
		super(port);
	}

	protected String answer(String path, Map<String, String> params)
	{
		if (path.equals("/oauth/access_token"))
		{
			return "access_token=" + params.get("fb_exchange_token") + "x&expires=5184000";
		}
		// A request without access_token gets 404 and {"error":"not found"} here, unlike the Graph
		// API, which answers 400 with an OAuthException error.
		if (params.get("access_token") == null)
		{
			return null;
		}
		if (path.equals("/me/friends"))
		{
			return "{\"data\":[{\"name\":\"Ann Lee\",\"id\":\"1001\"},{\"name\":\"Bob Ray\",\"id\":\"1002\"}]}";
		}
		if (path.endsWith("/feed"))
		{
			mPosts.add(path.split("/")[1] + ": " + params.get("message"));
			return "{\"id\":\"" + path.split("/")[1] + "_" + mPosts.size() + "\"}";
		}
		return null;
	}

	public static void main(String[] args) throws IOException
	{
		new GraphServer(Integer.parseInt(args[0]));
	}
}
