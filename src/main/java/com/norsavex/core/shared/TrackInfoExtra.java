/*
 * Collects string keys for extra track attributes such as audio description, encoding, language,
 * component tag and PID. Each value repeats the constant's name without the TRACK_INFO_ prefix,
 * mostly in lower case.
 */
package com.norsavex.core.shared;

public class TrackInfoExtra {

    private TrackInfoExtra() {}

    public final static String TRACK_INFO_AUDIO_DESCRIPTION =
        "audio_description";
    /**
     * This key keeps ISO in upper case, so the lower-case pattern of the other keys does not hold
     * for it; changing a value changes the key itself, not just the constant.
     */
    public final static String TRACK_INFO_ISO_639_LANGUAGE_DESCRIPTOR_AUDIO_TYPE =
        "ISO_639_language_descriptor_audio_type";
    public final static String TRACK_INFO_SUPPLEMENTARY_AUDIO_DESCRIPTOR_EDITORIAL_CLASSIFICATION =
        "supplementary_audio_descriptor_editorial_classification";
    public final static String TRACK_INFO_SUPPLEMENTARY_AUDIO_DESCRIPTOR_MIX_TYPE =
        "supplementary_audio_descriptor_mix_type";
    public final static String TRACK_INFO_MIXED_WITH_SUPPLEMENTARY_AUDIO =
        "mixed_with_supplementary_audio";
    public final static String TRACK_INFO_ENCODING =
        "encoding";
    public final static String TRACK_INFO_DOLBY_ATMOS =
        "dolby_atmos";
    public final static String TRACK_INFO_ENCRYPTED =
        "encrypted";
    public final static String TRACK_INFO_HEARING_IMPAIRED =
        "hearing_impaired";
    public final static String TRACK_INFO_LANGUAGE_BCP_47 =
        "language_bcp_47";
    public final static String TRACK_INFO_COMPONENT_TAG =
        "component_tag";
    public final static String TRACK_INFO_PID =
        "pid";
    public final static String TRACK_INFO_SPOKEN_SUBTITLES =
        "spoken_subtitles";
}
