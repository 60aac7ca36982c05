/*
 * Pairs each call-record outcome with two string keys, the base key first and its Video-suffixed
 * key second, built once in a shared module-internal object.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.strings.StringKeys

/** Call record wordings, each with a plain and a video variant. */
internal object Wordings {
    val missed: CallWording = CallWording(
        StringKeys.conversationCallRecordMissed,
        StringKeys.conversationCallRecordMissedVideo,
    )
    val unanswered: CallWording = CallWording(
        StringKeys.conversationCallRecordUnanswered,
        StringKeys.conversationCallRecordUnansweredVideo,
    )
    val declined: CallWording = CallWording(
        StringKeys.conversationCallRecordDeclined,
        StringKeys.conversationCallRecordDeclinedVideo,
    )
    /**
     * Refused keeps its own key pair, apart from declined, so the two outcomes can be worded
     * differently.
     */
    val refused: CallWording = CallWording(
        StringKeys.conversationCallRecordRefused,
        StringKeys.conversationCallRecordRefusedVideo,
    )
}
