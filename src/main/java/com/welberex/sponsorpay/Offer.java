/*
 * Holds the id and title of one offer, read once. The constructor is package-private, so only code
 * in this package, such as Rewarder, builds offers.
 */
package com.welberex.sponsorpay;

import org.w3c.dom.Element;

// One offer of SponsorPay's offers list: the attributes of its <offer> element
public class Offer
{
	public final String mId;
	public final String mTitle;

	Offer(Element offer)
	{
		mId = offer.getAttribute("id");
		mTitle = offer.getAttribute("title");
	}
}
