package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * How the outbound SSH connection authenticates. The fourth `Unknown`
 * data class carries the forward-compatibility escape hatch.
 */
@Serializable(with = SshEgressTargetViewAuthMethodSerializer::class)
sealed interface SshEgressTargetViewAuthMethod {
    /** The wire string. */
    val raw: String

    /** Platform key. */
    data object PlatformKey : SshEgressTargetViewAuthMethod {
        /**
         * Wire strings must stay unique and unchanged, because of returns the first known value
         * with an equal raw, so a renamed value decodes as Unknown.
         */
        override val raw: String = "platform-key"
    }
    /** Uploaded key. */
    data object UploadedKey : SshEgressTargetViewAuthMethod {
        override val raw: String = "uploaded-key"
    }
    /** Password. */
    data object Password : SshEgressTargetViewAuthMethod {
        override val raw: String = "password"
    }

    /** Forward-compatibility escape hatch for an unrecognized auth method. */
    data class Unknown(override val raw: String) : SshEgressTargetViewAuthMethod

    /**
     * of never fails: an unrecognized string becomes Unknown holding it unchanged. Build values
     * through of, since Unknown("password") does not equal Password.
     */
    companion object {
        /** The known values, in catalog order. */
        val known: List<SshEgressTargetViewAuthMethod> = listOf(
            PlatformKey, UploadedKey, Password,
        )

        /** Decode a wire value into the typed form. */
        fun of(raw: String): SshEgressTargetViewAuthMethod = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
