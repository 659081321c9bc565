/*
 * Converts channel type names into integer codes using a fixed table that a static initializer
 * fills once. A null or unknown name returns -1.
 */
package com.eltavan.hbbtv.orb;

import java.util.HashMap;

public class ChanTypeMap {
    static int getHbbtvChanType (String chanType) {
        if (chanType == null) return -1;
        // Several names share one code, for example TYPE_NTSC and TYPE_PAL both map to 0, so the
        // mapping cannot be reversed.
        return mChanMap.getOrDefault(chanType, -1);
    }

    static HashMap<String, Integer> mChanMap = new HashMap<String, Integer>();
    static {
        mChanMap.put("TYPE_OTHER", 41);
        // 00 is an octal literal whose value is 0.
        mChanMap.put("TYPE_NTSC", 00);
        mChanMap.put("TYPE_PAL", 00);
        mChanMap.put("TYPE_DVB_T", 12);
        mChanMap.put("TYPE_DVB_T2", 16);
        mChanMap.put("TYPE_DVB_S", 11);
        mChanMap.put("TYPE_DVB_S2", 15);
        mChanMap.put("TYPE_DVB_C", 10);
        mChanMap.put("TYPE_DVB_C2", 14);
        mChanMap.put("TYPE_ATSC_T", 30);
        mChanMap.put("TYPE_ISDB_T", 22);
        mChanMap.put("TYPE_ISDB_TB", 22);
        mChanMap.put("TYPE_ISDB_S", 21);
        mChanMap.put("TYPE_ISDB_S3", 21);
        mChanMap.put("TYPE_ISDB_C", 20);
    }
}
