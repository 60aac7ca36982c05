package life.lifeos.core.push

import life.lifeos.core.contracts.PushConversationSource
import life.lifeos.core.contracts.PushDeviceRegistration
import life.lifeos.core.network.ApiError

/**
 * Narrows a device registration the server refused as invalid: drops the newest conversation
 * source it opens and offers the rest for resubmission.
 */
object PushOpensFallback {
    /** The error code the server sends when it refuses a registration as invalid. */
    const val INVALID_REGISTRATION: String = "invalid_push_registration"

    /** The HTTP status that refusal comes with. */
    private const val BAD_REQUEST: Long = 400

    /** Sources in the order they are dropped, newest first. */
    val NEWEST_FIRST: List<PushConversationSource> =
        listOf(
            PushConversationSource.TelegramTopics,
            PushConversationSource.FaceConsent,
            PushConversationSource.Invitations,
        )

    /**
     * The registration without the newest source it opens, or null when the refusal is not the
     * invalid-registration one or there is no source to drop.
     */
    fun narrowed(
        refusal: ApiError,
        registration: PushDeviceRegistration,
    ): Step? {
        if (refusal !is ApiError.Failure) return null
        val reported = refusal.failure ?: return null
        // Code and status must both match; the same code with another status is not narrowed.
        if (reported.code != INVALID_REGISTRATION ||
            reported.status != BAD_REQUEST
        ) {
            return null
        }
        // Null opens, or opens holding none of the listed sources, leaves nothing to drop.
        val opens = registration.opens ?: return null
        // Only one source is dropped per step: opens of Invitations and TelegramTopics lose
        // TelegramTopics first, and Invitations only after a further refusal.
        val offending = NEWEST_FIRST.firstOrNull { it in opens } ?: return null
        return Step(registration = registration.copy(opens = opens - offending), dropped = offending)
    }

    /** One narrowing step: the registration to resubmit and the source it dropped. */
    data class Step(
        val registration: PushDeviceRegistration,
        val dropped: PushConversationSource,
    ) {
        /**
         * Hyphens in the raw value become underscores, e.g. raw "a-b" gives
         * "push_register_without_a_b".
         */
        val event: String get() = "push_register_without_${dropped.raw.replace('-', '_')}"
    }
}
