/*
 * Public fields with no logic; the strings start null and the ints 0 until the update check fills
 * them.
 */
package com.mimelin.sdk.data;

/**
 * Update check result as AppUpdateManager fills it from the server's reply.
 */
public class UpdateInfo {
	public String title;
	public String content;
	public String url;
	public String gameVersion;
	public int forceUpdate;
	public int status;
	public int versionTimes;
}
