// Stand-in for Google's downloader library: a client's binding to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	void connect(Context c);

	void disconnect(Context c);

	Messenger getMessenger();
}
