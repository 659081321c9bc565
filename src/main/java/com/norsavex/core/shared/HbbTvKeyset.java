/*
 * Defines one bit per group of remote keys and a single static test, isKeyInKeyset, that maps an
 * Android key code to its group and checks that group's bit in a caller's mask. Keys that fit no
 * fixed group are accepted only when the OTHER bit is set and the code is listed in the caller's
 * otherKeys array.
 */
package com.norsavex.core.shared;

import android.view.KeyEvent;

public class HbbTvKeyset
{
    /**
     * Each group owns one bit, so masks combine with |; for example RED | NAVIGATION is 1 + 16 =
     * 17.
     */
    public static final int HBBTV_KEY_RED = 1 << 0;
    public static final int HBBTV_KEY_GREEN = 1 << 1;
    public static final int HBBTV_KEY_YELLOW = 1 << 2;
    public static final int HBBTV_KEY_BLUE = 1 << 3;
    public static final int HBBTV_KEY_NAVIGATION = 1 << 4;
    public static final int HBBTV_KEY_VCR = 1 << 5;
    public static final int HBBTV_KEY_SCROLL = 1 << 6;
    public static final int HBBTV_KEY_INFO = 1 << 7;
    public static final int HBBTV_KEY_NUMERIC = 1 << 8;
    public static final int HBBTV_KEY_ALPHA = 1 << 9;
    public static final int HBBTV_KEY_OTHER = 1 << 10;
    /**
     * ALL sets bits 0 to 9, which is 1023, and leaves out OTHER (1024), so a mask equal to ALL
     * still returns false for every key that reaches the final branch.
     */
    public static final int HBBTV_KEY_ALL = HBBTV_KEY_RED | HBBTV_KEY_GREEN | HBBTV_KEY_YELLOW |
            HBBTV_KEY_BLUE     | HBBTV_KEY_NAVIGATION | HBBTV_KEY_VCR |
            HBBTV_KEY_SCROLL   | HBBTV_KEY_INFO    | HBBTV_KEY_NUMERIC |
            HBBTV_KEY_ALPHA;

    /**
     * Branches are checked in order and the first group that contains the key decides the result
     * from that group's bit alone, for example KEYCODE_5 with mask 256 gives true and with mask 1
     * gives false.
     */
    public static boolean isKeyInKeyset(int androidKey, int hbbTvKeyset, int[] otherKeys)
    {
        // This range test relies on Android's KEYCODE_0 through KEYCODE_9 being consecutive
        // values.
        if ((androidKey >= KeyEvent.KEYCODE_0
                && androidKey <= KeyEvent.KEYCODE_9))
        {
            return (hbbTvKeyset & HBBTV_KEY_NUMERIC) != 0;
        }
        else if ((androidKey >= KeyEvent.KEYCODE_A
                && androidKey <= KeyEvent.KEYCODE_Z))
        {
            // KEYCODE_A through KEYCODE_Z are also consecutive, so every letter key shares the
            // single ALPHA bit.
            return (hbbTvKeyset & HBBTV_KEY_ALPHA) != 0;
        }
        else if (androidKey == KeyEvent.KEYCODE_PROG_RED)
        {
            return (hbbTvKeyset & HBBTV_KEY_RED) != 0;
        }
        else if (androidKey == KeyEvent.KEYCODE_PROG_GREEN)
        {
            return (hbbTvKeyset & HBBTV_KEY_GREEN) != 0;
        }
        else if (androidKey == KeyEvent.KEYCODE_PROG_YELLOW)
        {
            return (hbbTvKeyset & HBBTV_KEY_YELLOW) != 0;
        }
        else if (androidKey == KeyEvent.KEYCODE_PROG_BLUE)
        {
            return (hbbTvKeyset & HBBTV_KEY_BLUE) != 0;
        }
        else if (androidKey == KeyEvent.KEYCODE_DPAD_LEFT
                || androidKey == KeyEvent.KEYCODE_DPAD_RIGHT
                || androidKey == KeyEvent.KEYCODE_DPAD_UP
                || androidKey == KeyEvent.KEYCODE_DPAD_DOWN
                || androidKey == KeyEvent.KEYCODE_DPAD_CENTER
                || androidKey == KeyEvent.KEYCODE_ENTER
                || androidKey == KeyEvent.KEYCODE_BACK)
        {
            // ENTER and BACK are grouped with the D-pad keys here, so clearing NAVIGATION blocks
            // them too.
            return (hbbTvKeyset & HBBTV_KEY_NAVIGATION) != 0;
        }
        else if (androidKey == KeyEvent.KEYCODE_MEDIA_STOP
                || androidKey == KeyEvent.KEYCODE_MEDIA_PLAY
                || androidKey == KeyEvent.KEYCODE_MEDIA_PAUSE
                || androidKey == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || androidKey == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || androidKey == KeyEvent.KEYCODE_MEDIA_REWIND
                || androidKey == KeyEvent.KEYCODE_MEDIA_NEXT
                || androidKey == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        {
            // All eight media transport keys share the VCR bit; none can be enabled on its own.
            return (hbbTvKeyset & HBBTV_KEY_VCR) != 0;
        }
        else if (androidKey == KeyEvent.KEYCODE_PAGE_UP
                || androidKey == KeyEvent.KEYCODE_PAGE_DOWN)
        {
            return (hbbTvKeyset & HBBTV_KEY_SCROLL) != 0;
        }
        else if (androidKey == KeyEvent.KEYCODE_INFO)
        {
            return (hbbTvKeyset & HBBTV_KEY_INFO) != 0;
        }
        else
        {
            // otherKeys is read only when the OTHER bit is set, so it may be null otherwise but
            // must be non-null when the bit is set; an empty array simply yields false. Example:
            // KEYCODE_MENU with mask 1024 and otherKeys containing KEYCODE_MENU returns true.
            if ((hbbTvKeyset & HBBTV_KEY_OTHER) != 0)
            {
                for (int otherKey : otherKeys)
                {
                    if (otherKey == androidKey)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * The class has no instance state; all use goes through its static members.
     */
    HbbTvKeyset() {}
}
