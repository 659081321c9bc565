/*
 * Translates Android key codes into key name strings for a TV browser, using a static lookup table
 * filled once when the class loads. Callers pass a key code to getTvBrowserKeyName and get the
 * matching name, or an empty string for any key not in the table. Several keys share one name, so
 * the mapping is many-to-one and cannot be reversed to a single key code.
 */
package com.eltavan.hbbtv.orb;

import android.util.SparseArray;
import android.view.KeyEvent;

public class KeyName {
	/**
	 * Keyed by KeyEvent code and filled only by the static block below.
	 */
	static SparseArray<String> KeyNameMap = new SparseArray<String>();
	static {
		KeyNameMap.put(KeyEvent.KEYCODE_PROG_RED,"ColorF0Red");
		KeyNameMap.put(KeyEvent.KEYCODE_PROG_GREEN,"ColorF1Green");
		KeyNameMap.put(KeyEvent.KEYCODE_PROG_YELLOW,"ColorF2Yellow");
		KeyNameMap.put(KeyEvent.KEYCODE_PROG_BLUE,"ColorF3Blue");
		KeyNameMap.put(KeyEvent.KEYCODE_DPAD_UP,"ArrowUp");
		KeyNameMap.put(KeyEvent.KEYCODE_DPAD_DOWN,"ArrowDown");
		KeyNameMap.put(KeyEvent.KEYCODE_DPAD_LEFT,"ArrowLeft");
		KeyNameMap.put(KeyEvent.KEYCODE_DPAD_RIGHT,"ArrowRight");
		KeyNameMap.put(KeyEvent.KEYCODE_ENTER,"Enter");
		// The D-pad center key also yields "Enter", so a remote's select press and a keyboard
		// Enter produce the same name.
		KeyNameMap.put(KeyEvent.KEYCODE_DPAD_CENTER,"Enter");
		// Backspace and the system Back key both yield "BrowserBack".
		KeyNameMap.put(KeyEvent.KEYCODE_DEL,"BrowserBack");
		KeyNameMap.put(KeyEvent.KEYCODE_BACK,"BrowserBack");
		KeyNameMap.put(KeyEvent.KEYCODE_0,"Digit0");
		KeyNameMap.put(KeyEvent.KEYCODE_1,"Digit1");
		KeyNameMap.put(KeyEvent.KEYCODE_2,"Digit2");
		KeyNameMap.put(KeyEvent.KEYCODE_3,"Digit3");
		KeyNameMap.put(KeyEvent.KEYCODE_4,"Digit4");
		KeyNameMap.put(KeyEvent.KEYCODE_5,"Digit5");
		KeyNameMap.put(KeyEvent.KEYCODE_6,"Digit6");
		KeyNameMap.put(KeyEvent.KEYCODE_7,"Digit7");
		KeyNameMap.put(KeyEvent.KEYCODE_8,"Digit8");
		KeyNameMap.put(KeyEvent.KEYCODE_9,"Digit9");
		KeyNameMap.put(KeyEvent.KEYCODE_MEDIA_STOP,"MediaStop");
		KeyNameMap.put(KeyEvent.KEYCODE_MEDIA_PLAY,"MediaPlay");
		KeyNameMap.put(KeyEvent.KEYCODE_MEDIA_PAUSE,"MediaPause");
		KeyNameMap.put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,"MediaFastForward");
		KeyNameMap.put(KeyEvent.KEYCODE_MEDIA_REWIND,"MediaRewind");
		KeyNameMap.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,"MediaPlayPause");
		// Escape yields "Exit", which is a separate name from "BrowserBack".
		KeyNameMap.put(KeyEvent.KEYCODE_ESCAPE,"Exit");
		// Keyboard letter shortcuts for the color and media keys
		KeyNameMap.put(KeyEvent.KEYCODE_R, "ColorF0Red");
		KeyNameMap.put(KeyEvent.KEYCODE_G, "ColorF1Green");
		KeyNameMap.put(KeyEvent.KEYCODE_Y, "ColorF2Yellow");
		KeyNameMap.put(KeyEvent.KEYCODE_B, "ColorF3Blue");
		KeyNameMap.put(KeyEvent.KEYCODE_S, "MediaStop");
		KeyNameMap.put(KeyEvent.KEYCODE_P, "MediaPlay");
		KeyNameMap.put(KeyEvent.KEYCODE_Z, "MediaPause");
		KeyNameMap.put(KeyEvent.KEYCODE_F, "MediaFastForward");
		KeyNameMap.put(KeyEvent.KEYCODE_X, "MediaRewind");
	}
	
	static String getTvBrowserKeyName(int keyCode) {
		// An unmapped code returns the empty-string default rather than null. For example,
		// KEYCODE_A was never put, so it gives "".
		return KeyNameMap.get(keyCode,"");
	}
}
