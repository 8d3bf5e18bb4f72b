/*
 * Event object carrying a single private ip string.
 */
package com.prinero.auvilink.event;

public class WifiEvent {
	private String ip;
}
