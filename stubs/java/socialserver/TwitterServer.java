// Stand-in for Twitter's API on this machine: OAuth request/access tokens (no signature check) and
// statuses/update.json, which keeps each posted text in mStatuses and answers a minimal status.
// Run: java socialserver.TwitterServer <port>
package socialserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TwitterServer extends LoopbackServer
{
	public final List<String> mStatuses = new CopyOnWriteArrayList<String>();

	public TwitterServer(int port) throws IOException
	{
		super(port);
	}

	protected String answer(String path, Map<String, String> params)
	{
		if (path.endsWith("/oauth/request_token"))
		{
			return "oauth_token=request" + mRequests.size() + "&oauth_token_secret=requestsecret&oauth_callback_confirmed=true";
		}
		if (path.endsWith("/oauth/access_token"))
		{
			return "oauth_token=access" + mRequests.size() + "&oauth_token_secret=accesssecret&user_id=1&screen_name=player";
		}
		if (path.endsWith("/statuses/update.json"))
		{
			String text = params.get("status");
			// Every text is accepted and kept, repeats included, unlike Twitter, which refuses a
			// duplicate of a recent status with 403.
			mStatuses.add(text);
			return "{\"id\":" + mStatuses.size() + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"user\":{\"id\":1,\"screen_name\":\"player\"}}";
		}
		return null;
	}

	public static void main(String[] args) throws IOException
	{
		new TwitterServer(Integer.parseInt(args[0]));
	}
}
