/*
 * Models password purposes as a sealed interface whose raw string is the serialized form, with
 * PasswordPurposeSerializer handling conversion.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Password purposes. Open enum: unrecognised values map to [Unknown]. */
@Serializable(with = PasswordPurposeSerializer::class)
public sealed interface PasswordPurpose {
    public val raw: String

    public data object Enroll : PasswordPurpose { override val raw: String = "enroll" }
    public data object Reset : PasswordPurpose { override val raw: String = "reset" }
    /**
     * Keeps the unmatched string so it can be encoded back unchanged.
     */
    public data class Unknown(override val raw: String) : PasswordPurpose

    public companion object {
        /**
         * Only values in this list can be matched by of, so a new object missing here decodes as
         * Unknown.
         */
        public val known: List<PasswordPurpose> = listOf(Enroll, Reset)
        public fun of(raw: String): PasswordPurpose =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
