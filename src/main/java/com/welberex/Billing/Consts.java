/*
 * PURCHASED is 0 and NONE is 3. A value added to PurchaseState would take 4, a code purchase
 * events already use, so the enum must not grow or be reordered.
 */
package com.welberex.Billing;

/**
 * Billing values. PurchaseState's ordinals go to the native engine (purchase events go on with 4, 5
 * and 6 after them); ResponseCode is the billing service's answer to a request.
 */
public class Consts
{
	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED,
		NONE
	}

	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_DEVELOPER_ERROR
	}
}
