package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A push notification's reason. The set is open: known reasons are the
 * objects below, and any other raw value is kept as [Unknown] rather than
 * dropped or defaulted.
 */
@Serializable(with = PushReasonSerializer::class)
public sealed interface PushReason {
    public val raw: String

    public data object Message : PushReason { override val raw: String = "message" }
    public data object Answer : PushReason { override val raw: String = "answer" }
    public data object Error : PushReason { override val raw: String = "error" }
    public data object Call : PushReason { override val raw: String = "call" }
    public data object Mention : PushReason { override val raw: String = "mention" }
    public data object Invitation : PushReason { override val raw: String = "invitation" }
    /** The face consent-request push. */
    public data object FaceConsent : PushReason { override val raw: String = "face_consent" }
    /**
     * Build through of, since Unknown("call") never equals Call.
     */
    public data class Unknown(override val raw: String) : PushReason

    public companion object {
        /**
         * A reason object left out of this list always decodes as Unknown.
         */
        public val known: List<PushReason> =
            listOf(Message, Answer, Error, Call, Mention, Invitation, FaceConsent)
        /**
         * Matching is exact and case-sensitive: "Message" yields Unknown("Message"), not Message.
         */
        public fun of(raw: String): PushReason = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
