/*
 * A role is one of three fixed objects or an Unknown that carries any other string. The raw value
 * is the text form, and of turns text back into a role. Serialization goes through
 * OrganizationRoleSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = OrganizationRoleSerializer::class)
sealed interface OrganizationRole {
    val raw: String

    data object Owner : OrganizationRole {
        override val raw = "owner"
    }

    data object Administrator : OrganizationRole {
        override val raw = "administrator"
    }

    data object Member : OrganizationRole {
        override val raw = "member"
    }

    /**
     * Data class equality compares raw, so Unknown("guest") equals another Unknown("guest").
     */
    data class Unknown(
        override val raw: String,
    ) : OrganizationRole

    companion object {
        /**
         * Unknown is left out, so of("owner") returns Owner while of("guest") returns
         * Unknown("guest").
         */
        val known: List<OrganizationRole> =
            listOf(
                Owner,
                Administrator,
                Member,
            )

        // Falls back to Unknown so that roles added later on the server still deserialize.
        fun of(raw: String): OrganizationRole = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
