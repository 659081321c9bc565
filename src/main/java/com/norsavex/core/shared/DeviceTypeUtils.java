/*
 * Classifies the running device into a Device constant from Build.DEVICE and Build.MODEL. Board
 * platform and region are read as system properties through SystemPropertiesUtils. isFireTv and
 * getCountryId both call detectDevice, which recomputes its answer on every call. getCountryId
 * additionally reads secure settings on T22 devices.
 */
package com.norsavex.core.shared;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

public class DeviceTypeUtils {
	private static final String logTag = "tvsdk_" + DeviceTypeUtils.class.getSimpleName();
	private static final String countryOfPurchaseKey = "CountryOfPurchase";

	/**
	 * Limits the unknown-device warning to one log line per process, however often detectDevice is
	 * called.
	 */
	private static boolean unknownDeviceWarned = false;


	public static @Device int detectDevice() {
		String device = Build.DEVICE;

		// Only this check ignores case; the model prefixes and the switch on device names are
		// case-sensitive.
		if (device.toLowerCase(Locale.ROOT).startsWith("bravia")) {
			return Device.BRAVIA;
		}

		// "AFTSHN" has to be tested before the plain "AFT" prefix, which also matches it and would
		// classify the device as T22.
		if (Build.MODEL.startsWith("AFTSHN")) {
			return Device.AMLOGIC;
		}

		if (Build.MODEL.startsWith("AFT")) {
			return Device.T22;
		}

		// Exact device names; anything not listed falls to UNKNOWN.
		switch (device) {
			case "balto_eu":
				return Device.MT5598;

			case "darcy":
			case "foster":
			case "mdarcy":
				return Device.SHIELD;

			case "fugu":
				return Device.NEXUS;

			case "f511":
				return Device.BCM72180;

			case "RealtekATV":
				return Device.REALTEK;

			case "IP1400":
			case "IP2000":
				return Device.SWISSCOM;

			case "n00015":
			case "MB250":
				return Device.NOVATEK;

			default:
				if (!unknownDeviceWarned) {
					Log.w(logTag, "Detected unknown type of device: " + device);
					unknownDeviceWarned = true;
				}
				return Device.UNKNOWN;
		}
	}

	/**
	 * Fire TV models (Build.MODEL "AFT...") are detected as T22, or AMLOGIC for "AFTSHN".
	 */
	public static boolean isFireTv() {
		int device = detectDevice();
		return device == Device.T22 || device == Device.AMLOGIC;
	}


	/**
	 * The full model name of the device (Build.MODEL), e.g. "AFTSHN" where detectDevice() checks a prefix.
	 */
	public static String fullModelName() {
		return Build.MODEL;
	}


	/**
	 * This method is deprecated.
	 *
	 * @return always 0
	 */
	@Deprecated
	public static int maxAVDecoderResources() {
		return 0;
	}


	public static String boardName() {
		return SystemPropertiesUtils.get("ro.board.platform");
	}


	/**
	 * Returns the country ID of the device.
	 *
	 * @param context Context required to read secure Settings
	 * @return Country of purchase on T22 devices if set, otherwise {@link #regionCode()}
	 */
	public static String getCountryId(Context context) {
		// On T22 devices the country of purchase stored in the secure settings overrides regionCode()
		if (DeviceTypeUtils.detectDevice() == Device.T22) {
			// check if we know where this device was purchased
			String countryOfPurchase = Settings.Secure.getString(context.getContentResolver(), countryOfPurchaseKey);
			// A null or empty setting falls through to regionCode.
			if (countryOfPurchase != null && !countryOfPurchase.isEmpty()) {
				return countryOfPurchase;
			}
		}

		// in other cases or in case first condition is not met, retrieve country code from system properties
		return regionCode();
	}


	/**
	 * Returns region code based on system property "ro.product.region".
	 *
	 * @return Region code
	 */
	public static String regionCode() {
		return SystemPropertiesUtils.get("ro.product.region");
	}

}
