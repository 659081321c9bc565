/*
 * Shared constants for track metadata map keys and for integer codes that identify signal kinds,
 * DVB subtitle kinds and teletext page kinds.
 */
package com.eltavan.hbbtv;

public class HbbTvConstantManager {

    public static final String KEY_TRACK_IS_PRIVATE = "is_private";// 0: not data
                                                                   // 1: private data
    public static final String KEY_TRACK_HASCOMPONENTTAG = "has_component_tag";// 0: no
                                                                               // component_tag;
                                                                               // 1: valid
                                                                               // component tag
    public static final String KEY_TRACK_PRIVATETYPE = "privateStreamType";

    /**
     * Signal codes are plain identifiers, not bit flags: 5 shares bits with 1 and 4, so OR-ing
     * them cannot be decoded reliably.
     */
    public static final int SIGNAL_QPSK = 1;
    public static final int SIGNAL_COFDM = 2;
    public static final int SIGNAL_QAM = 4;
    public static final int SIGNAL_ISDBT = 5;
    public static final int SIGNAL_ANALOG = 8;

    /**
     * The high nibble 0x1 marks ordinary DVB subtitles, and the low nibble picks the variant, from
     * 0 (generic) up to 4 (HD).
     */
    public final static int ADB_SUBTITLE_TYPE_DVB = 0x10;
    public final static int ADB_SUBTITLE_TYPE_DVB_4_3 = 0x11;
    public final static int ADB_SUBTITLE_TYPE_DVB_16_9 = 0x12;
    public final static int ADB_SUBTITLE_TYPE_DVB_221_1 = 0x13;
    public final static int ADB_SUBTITLE_TYPE_DVB_HD = 0x14;
    /**
     * Hard-of-hearing codes repeat the same low-nibble variants under high nibble 0x2, so 0x22
     * pairs with 0x12 (16:9).
     */
    public final static int ADB_SUBTITLE_TYPE_DVB_HARD_HEARING = 0x20;
    public final static int ADB_SUBTITLE_TYPE_DVB_HARD_HEARING_4_3 = 0x21;
    public final static int ADB_SUBTITLE_TYPE_DVB_HARD_HEARING_16_9 = 0x22;
    public final static int ADB_SUBTITLE_TYPE_DVB_HARD_HEARING_221_1 = 0x23;
    public final static int ADB_SUBTITLE_TYPE_DVB_HARD_HEARING_HD = 0x24;

    /**
     * Teletext kinds use a separate, consecutive range from 1 to 5, so they overlap none of the
     * subtitle codes above.
     */
    public final static int	ADB_TELETEXT_TYPE_INITIAL = 0x01;
    public final static int	ADB_TELETEXT_TYPE_SUBTITLE = 0x02;
    public final static int	ADB_TELETEXT_TYPE_ADDITIONAL_INFO = 0x03;
    public final static int	ADB_TELETEXT_TYPE_SCHEDULE = 0x04;
    public final static int	ADB_TELETEXT_TYPE_SUBTITLE_HARD_HEARING = 0x05;
}
