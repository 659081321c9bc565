/*
 * Integer identifiers for platform profiles, kept as constants in a class whose private
 * constructor prevents any instance. The values 0 to 13 run without gaps in the order declared,
 * while UNKNOWN is set apart at 100.
 */
package com.norsavex.core.shared;

public class HbbTvPlatformProfile
{
    private HbbTvPlatformProfile() {}

    public static final int PLATFORM_PROFILE_HBBTV_1_5 = 0;
    public static final int PLATFORM_PROFILE_HBBTV_TDT_HYBRIDA = 1;
    public static final int PLATFORM_PROFILE_HBBTV_2_0 = 2;
    public static final int PLATFORM_PROFILE_FREEVIEW_2017 = 3;
    public static final int PLATFORM_PROFILE_HBBTV_2_0_1 = 4;
    public static final int PLATFORM_PROFILE_TIVUON = 5;
    public static final int PLATFORM_PROFILE_FREEVIEW_2018 = 6;
    public static final int PLATFORM_PROFILE_HBBTV_2_0_2 = 7;
    public static final int PLATFORM_PROFILE_FREEVIEW_2019 = 8;
    public static final int PLATFORM_PROFILE_FREEVIEW_2020 = 9;
    public static final int PLATFORM_PROFILE_FREEVIEW_2021 = 10;
    public static final int PLATFORM_PROFILE_HBBTV_2_0_3 = 11;
    public static final int PLATFORM_PROFILE_TIVUON_2020 = 12;
    public static final int PLATFORM_PROFILE_FREEVIEW_2022 = 13;
    /**
     * Sits outside the 0 to 13 run, so a range check over the listed profiles does not include it.
     */
    public static final int PLATFORM_PROFILE_UNKNOWN = 100;
}
