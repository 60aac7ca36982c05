/*
 * Picks the microphone-denied message key once, from the os.name system property.
 */
package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

internal val voiceModeMicrophoneDeniedKey: StringKey =
    voiceModeMicrophoneDeniedKeyOf(System.getProperty("os.name").orEmpty())

/**
 * The prefix check is case-sensitive, and an empty name, as from a missing property, gets the
 * desktop key.
 */
internal fun voiceModeMicrophoneDeniedKeyOf(osName: String): StringKey = if (osName.startsWith("Mac")) {
    StringKeys.nativeVoiceModePermissionMicrophoneDeniedMac
} else {
    StringKeys.nativeVoiceModePermissionMicrophoneDeniedDesktop
}
