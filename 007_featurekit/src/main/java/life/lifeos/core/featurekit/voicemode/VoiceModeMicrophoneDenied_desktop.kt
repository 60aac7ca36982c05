package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.strings.StringKeys

internal actual val voiceModeMicrophoneDeniedKey: String =
    voiceModeMicrophoneDeniedKeyOf(System.getProperty("os.name").orEmpty())

/**
 * Any name starting with "Mac" gets the Mac text; anything else, even empty, gets the desktop
 * text.
 */
internal fun voiceModeMicrophoneDeniedKeyOf(osName: String): String = if (osName.startsWith("Mac")) {
    StringKeys.nativeVoiceModePermissionMicrophoneDeniedMac
} else {
    StringKeys.nativeVoiceModePermissionMicrophoneDeniedDesktop
}
