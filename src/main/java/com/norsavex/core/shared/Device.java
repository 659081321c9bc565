/*
 * Source-retained int constants naming the device families that DeviceTypeUtils.detectDevice
 * returns, with 0 meaning an unrecognised device.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Device {
	int UNKNOWN	= 0;
	int BRAVIA	= 1;
	int T22		= 2;
	int MT5598	= 3;
	int SHIELD	= 4;
	int REALTEK	= 5;
	int SWISSCOM	= 6;
	int NEXUS	= 7;
	int NOVATEK	= 8;
	int BCM72180 = 9;
	int AMLOGIC	= 10;
}
