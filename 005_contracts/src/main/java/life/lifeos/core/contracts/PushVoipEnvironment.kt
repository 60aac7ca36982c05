/*
 * Models a VoIP push environment the same open way: Development and Production are fixed, and any
 * other string becomes Unknown carrying it unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = PushVoipEnvironmentSerializer::class)
public sealed interface PushVoipEnvironment {
    public val raw: String

    public data object Development : PushVoipEnvironment { override val raw: String = "development" }
    public data object Production : PushVoipEnvironment { override val raw: String = "production" }
    public data class Unknown(override val raw: String) : PushVoipEnvironment

    public companion object {
        public val known: List<PushVoipEnvironment> = listOf(Development, Production)
        /**
         * Empty, padded or differently cased input, such as "Production ", falls to Unknown.
         */
        public fun of(raw: String): PushVoipEnvironment =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
