package life.lifeos.core.featurekit.composer

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** Message key for a denied microphone, chosen by the host OS. */
val microphoneDeniedKey: StringKey = microphoneDeniedKeyOf(System.getProperty("os.name").orEmpty())

/**
 * The prefix match is case-sensitive. Any other name, or a missing os.name, gets the desktop key.
 */
fun microphoneDeniedKeyOf(osName: String): StringKey =
    if (osName.startsWith("Mac")) {
        StringKeys.nativeVoiceMicrophoneDeniedMac
    } else {
        StringKeys.nativeVoiceMicrophoneDeniedDesktop
    }
