package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Открытый enum вида credential. Неизвестное значение хранится в [Unknown], не теряется и не падает
 * ([OpenEnumSerializer]).
 */
@Serializable(with = ExecutionCredentialKindSerializer::class)
sealed interface ExecutionCredentialKind {
    /** Сырой строковый идентификатор из wire-контракта. */
    val raw: String

    /** Сохранение логина. */
    data object SaveLogin : ExecutionCredentialKind { override val raw = "save_login" }

    /** Идентификатор пользователя (login). */
    data object Identifier : ExecutionCredentialKind { override val raw = "identifier" }

    /** Пароль. */
    data object Password : ExecutionCredentialKind { override val raw = "password" }

    /** Код. */
    data object Code : ExecutionCredentialKind { override val raw = "code" }

    /** Сессионная полезная нагрузка. */
    data object SessionPayload : ExecutionCredentialKind { override val raw = "session_payload" }

    /** Секрет. */
    data object Secret : ExecutionCredentialKind { override val raw = "secret" }

    /** Значение, ещё не известное этому словарю. */
    data class Unknown(override val raw: String) : ExecutionCredentialKind

    companion object {
        /**
         * Raw strings here must stay unique, since of() returns the first match. A new object left
         * out of this list decodes as Unknown with the same raw string rather than as itself.
         */
        val known: List<ExecutionCredentialKind> = listOf(
            SaveLogin, Identifier, Password, Code, SessionPayload, Secret,
        )

        /** Разобрать wire-строку; неизвестную — в [Unknown], никогда не бросать. */
        fun of(raw: String): ExecutionCredentialKind = known.find { it.raw == raw } ?: Unknown(raw)

    }
}
