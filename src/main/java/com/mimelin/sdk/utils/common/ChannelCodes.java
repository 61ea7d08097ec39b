/*
 * A single process-wide static value, null until some code assigns it.
 */
package com.mimelin.sdk.utils.common;

/**
 * Pay-type code of the channel last used in the payment centre.
 */
public class ChannelCodes {

	public static String channelSequence;
}
