/*
 * Models a chat member's role as an open set: three fixed roles, each keyed by a raw string, plus
 * Unknown, which holds any other string. TelegramChatRoleSerializer decodes through of and encodes
 * through raw, so an unrecognised role never fails to decode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Роль участника чата. Нераспознанные значения сохраняются в [Unknown].
 */
@Serializable(with = TelegramChatRoleSerializer::class)
public sealed interface TelegramChatRole {
    public val raw: String

    public data object Creator : TelegramChatRole {
        override val raw: String = "creator"
    }

    public data object Admin : TelegramChatRole {
        override val raw: String = "admin"
    }

    public data object Member : TelegramChatRole {
        override val raw: String = "member"
    }

    /**
     * Keeps the exact incoming string, so it encodes back unchanged.
     */
    public data class Unknown(override val raw: String) : TelegramChatRole

    public companion object {
        public val known: List<TelegramChatRole> =
            listOf(Creator, Admin, Member)

        /**
         * Matching is exact and case-sensitive. For example, "admin" gives Admin, while "Admin"
         * gives Unknown("Admin").
         */
        public fun of(raw: String): TelegramChatRole =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
