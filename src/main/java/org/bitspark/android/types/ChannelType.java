/*
 * Enum with a single channel kind, TV.
 */
package org.bitspark.android.types;

public enum ChannelType {
    TV
}
