/*
 * String constants naming service kinds; each value is spelled exactly as its field name.
 */
package com.norsavex.core.shared;

public class ServiceType
{
    public final static String SERVICE_TYPE_OTHER        = "SERVICE_TYPE_OTHER";
    public final static String SERVICE_TYPE_AUDIO_VIDEO  = "SERVICE_TYPE_AUDIO_VIDEO";
    public final static String SERVICE_TYPE_AUDIO        = "SERVICE_TYPE_AUDIO";
    public final static String SERVICE_TYPE_HBBTV_DATA   = "SERVICE_TYPE_HBBTV_DATA";
}
