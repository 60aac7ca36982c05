/*
 * Models a secret request's field name as an open set: four known objects plus Unknown, which
 * keeps any other string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = SecretRequestFieldSerializer::class)
sealed interface SecretRequestField {
    /**
     * The wire string; known objects need distinct values so that of maps each one back.
     */
    val raw: String
    data object Email : SecretRequestField {
        override val raw = "email"
    }

    data object BaseUrl : SecretRequestField {
        override val raw = "baseUrl"
    }

    data object Workspace : SecretRequestField {
        override val raw = "workspace"
    }

    data object Scope : SecretRequestField {
        override val raw = "scope"
    }

    /**
     * Holds an unrecognised string verbatim, so a new field round-trips without loss.
     */
    data class Unknown(override val raw: String) : SecretRequestField

    companion object {
        val known: List<SecretRequestField> = listOf(
            Email,
            BaseUrl,
            Workspace,
            Scope,
        )

        /**
         * Matches exactly and case-sensitively against known, e.g. "scope" gives Scope and "token"
         * gives Unknown("token").
         */
        fun of(raw: String): SecretRequestField =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
