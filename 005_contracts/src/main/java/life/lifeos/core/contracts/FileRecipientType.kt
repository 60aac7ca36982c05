/*
 * Models recipient types as an open set: four known singletons plus Unknown, which keeps any
 * unrecognised raw string instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FileRecipientTypeSerializer::class)
sealed interface FileRecipientType {
    val raw: String
    data object User : FileRecipientType {
        override val raw: String = "user"
        override fun toString(): String = "User"
    }
    data object Group : FileRecipientType {
        override val raw: String = "group"
        override fun toString(): String = "Group"
    }
    data object Domain : FileRecipientType {
        override val raw: String = "domain"
        override fun toString(): String = "Domain"
    }
    data object Anyone : FileRecipientType {
        override val raw: String = "anyone"
        override fun toString(): String = "Anyone"
    }
    /**
     * Being a data class, two Unknown values with the same raw string are equal.
     */
    data class Unknown(override val raw: String) : FileRecipientType

    companion object {
        private val known = listOf(User, Group, Domain, Anyone)
        /**
         * The match is exact and case-sensitive: "user" gives User, while "User" gives
         * Unknown("User").
         */
        fun of(raw: String): FileRecipientType = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        fun getKnown(): List<FileRecipientType> = known
    }
}
