/*
 * onCreate puts the app name into the text and wires the button. The name is captured as a final
 * local so the click handler can reuse it in the subject. The activity finishes as soon as it
 * hands the mail off and does not wait for it to be sent.
 */
package com.welberex.subscriber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welberex.R;

/**
 * Subscribes the player to the news of the app named by the extra "Application Name": the button
 * hands a subscription e-mail to the address of the setting subscriber_address to the mail app.
 */
public class SubscriberActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriber);
		final String appName = getIntent().getStringExtra("Application Name");
		((TextView) findViewById(R.id.subscriber_text)).setText(getString(R.string.subscriber_text, appName));
		findViewById(R.id.subscriber_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// ACTION_SENDTO with a mailto: URI lets only apps that handle mail answer the
				// intent.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.subscriber_address)));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subscriber_subject, appName));
				startActivity(intent);
				finish();
			}
		});
	}
}
