package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Face-recognition status of a person.
 *
 * Open set: values not in [known] are kept as [Unknown] with their raw
 * wire value.
 */
@Serializable(with = PersonFaceRecognitionStatusSerializer::class)
public sealed interface PersonFaceRecognitionStatus {
    /** Server wire value. */
    public val raw: String

    public data object Off : PersonFaceRecognitionStatus {
        override val raw: String = "off"

        override fun toString(): String = "Off"
    }

    public data object Pending : PersonFaceRecognitionStatus {
        override val raw: String = "pending"

        override fun toString(): String = "Pending"
    }

    public data object Granted : PersonFaceRecognitionStatus {
        override val raw: String = "granted"

        override fun toString(): String = "Granted"
    }

    public data object Declined : PersonFaceRecognitionStatus {
        override val raw: String = "declined"

        override fun toString(): String = "Declined"
    }

    /**
     * Keeps the wire value as received, so an unrecognised status encodes back unchanged.
     * Unknown("off") built by hand never equals Off; of never builds it, since known matches
     * first.
     */
    public data class Unknown(
        override val raw: String,
    ) : PersonFaceRecognitionStatus

    /**
     * A new status object must also be listed in known, or of decodes its value as Unknown.
     */
    public companion object {
        /** Known statuses only, `Unknown` is not included. */
        public val known: List<PersonFaceRecognitionStatus> = listOf(Off, Pending, Granted, Declined)

        /** Maps a wire value to the matching status or an open `Unknown`. */
        public fun of(raw: String): PersonFaceRecognitionStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
