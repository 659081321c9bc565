/*
 * Mutable holder whose public fields a caller fills in directly before passing the object on.
 * Nothing here checks the fields, so any combination of values is accepted.
 */
package com.norsavex.core.shared;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Media component preferences of a view: which audio to play, preferred audio and subtitle
 * languages, subtitles and time-shift synchronisation. ViewBase flattens it into the host call,
 * so it does not cross a binder itself. The defaults select normal audio only, no subtitles and
 * no language preference.
 */
public class MediaComponentsPreferences {

    public enum AudioSelection {
        NORMAL_AUDIO,
        AUDIO_DESCRIPTIONS
    }

    /**
     * Type of the associated audio service, passed to the browser as its int value.
     */
    public enum AssociatedAudioServiceType {
        /**
         * The only constant; getValue gives the browser 0 for it.
         */
        UNSPECIFIED(0);

        private final int value;

        AssociatedAudioServiceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An EnumSet can hold both entries at once, for example normal audio together with audio
     * descriptions.
     */
    public Set<AudioSelection> audioSelection = EnumSet.of(AudioSelection.NORMAL_AUDIO);
    /**
     * The lists start empty rather than null, so callers can add to them directly.
     */
    public List<String> preferredAudioLanguages = new ArrayList<>();
    public boolean enableSubtitles;
    public List<String> preferredSubtitlesLanguages = new ArrayList<>();
    public boolean timeShiftSynchronized;
    public AssociatedAudioServiceType associatedAudioServiceType = AssociatedAudioServiceType.UNSPECIFIED;
    /**
     * Mix level of the associated audio in dB; 0 leaves the level unchanged.
     */
    public int associatedAudioMixLeveldB;
}
