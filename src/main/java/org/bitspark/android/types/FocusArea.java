/*
 * Enum of six named focus areas.
 */
package org.bitspark.android.types;

public enum FocusArea {
    GROUP, CHANNEL, EPG, SEARCH_BUTTON, GROUP_LIST, SEARCH_PANEL
}
