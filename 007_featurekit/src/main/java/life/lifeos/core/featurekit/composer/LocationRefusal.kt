/*
 * Refusals are thrown as exceptions whose message equals the reason code; three are singletons,
 * while Failed builds its code per instance.
 */
package life.lifeos.core.featurekit.composer

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** Every reason no position comes back, with the user-facing [text] and a [reason] code. */
sealed class LocationRefusal(val text: StringKey, val reason: String) : Exception(reason) {
    object Blocked : LocationRefusal(StringKeys.conversationArtifactsAttachmentLocationDenied, "location_blocked")
    object Denied : LocationRefusal(StringKeys.nativeLocationAndroidDenied, "location_denied")
    /**
     * The cause is appended to a fixed prefix, so cause "timeout" gives reason and message
     * "location_failed_timeout".
     */
    class Failed(cause: String) :
        LocationRefusal(StringKeys.conversationArtifactsAttachmentLocationFailed, "location_failed_$cause")
    object Unavailable :
        LocationRefusal(StringKeys.conversationArtifactsAttachmentLocationUnavailable, "location_unavailable")
}
