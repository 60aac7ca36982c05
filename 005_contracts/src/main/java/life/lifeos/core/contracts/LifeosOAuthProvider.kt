/*
 * Models OAuth providers as an open set: each known provider is a singleton object carrying its
 * wire string in raw, and Unknown wraps any other string. The companion's known list and of form
 * the lookup path from a string back to a value, which the serializer named in the annotation
 * uses. An unrecognised string is kept rather than rejected, so Unknown(raw).raw gives back the
 * same text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Поставщик OAuth.
 *
 * Открытый список: [Unknown] хранит строковое значение, которого нет среди известных
 * поставщиков этой сборки клиента.
 */
@Serializable(with = LifeosOAuthProviderSerializer::class)
sealed interface LifeosOAuthProvider {
    /**
     * The exact, case-sensitive string that of matches on; two known providers must not share one,
     * or of would only ever return the first in known.
     */
    val raw: String

    data object Google : LifeosOAuthProvider {
        override val raw: String = "google"
    }

    data object Microsoft : LifeosOAuthProvider {
        override val raw: String = "microsoft"
    }

    data object Yandex : LifeosOAuthProvider {
        override val raw: String = "yandex"
    }

    data object Linear : LifeosOAuthProvider {
        override val raw: String = "linear"
    }

    data object Atlassian : LifeosOAuthProvider {
        override val raw: String = "atlassian"
    }

    data object Plane : LifeosOAuthProvider {
        override val raw: String = "plane"
    }

    data object Trello : LifeosOAuthProvider {
        override val raw: String = "trello"
    }

    data object Bitrix24 : LifeosOAuthProvider {
        override val raw: String = "bitrix24"
    }

    data object Threads : LifeosOAuthProvider {
        override val raw: String = "threads"
    }

    data object Figma : LifeosOAuthProvider {
        override val raw: String = "figma"
    }

    data object MetaInstagram : LifeosOAuthProvider {
        override val raw: String = "meta_instagram"
    }

    data object Facebook : LifeosOAuthProvider {
        override val raw: String = "facebook"
    }

    data object Whatsapp : LifeosOAuthProvider {
        override val raw: String = "whatsapp"
    }

    data object Yookassa : LifeosOAuthProvider {
        override val raw: String = "yookassa"
    }

    data object Slack : LifeosOAuthProvider {
        override val raw: String = "slack"
    }

    data object Stripe : LifeosOAuthProvider {
        override val raw: String = "stripe"
    }

    data object Avito : LifeosOAuthProvider {
        override val raw: String = "avito"
    }

    data object Amocrm : LifeosOAuthProvider {
        override val raw: String = "amocrm"
    }

    data object Hh : LifeosOAuthProvider {
        override val raw: String = "hh"
    }

    /**
     * Holds a string that matched no known provider; being a data class, two Unknown values with
     * the same raw compare equal.
     */
    data class Unknown(override val raw: String) : LifeosOAuthProvider

    companion object {
        /** Все известные поставщики, кроме [Unknown]. */
        val known: List<LifeosOAuthProvider> =
            listOf(
                Google,
                Microsoft,
                Yandex,
                Linear,
                Atlassian,
                Plane,
                Trello,
                Bitrix24,
                Threads,
                Figma,
                MetaInstagram,
                Facebook,
                Whatsapp,
                Yookassa,
                Slack,
                Stripe,
                Avito,
                Amocrm,
                Hh,
            )

        /**
         * Scans known in order with exact equality, so of("slack") returns Slack while of("Slack")
         * returns Unknown("Slack"); a new object left out of known would likewise come back
         * wrapped in Unknown.
         */
        fun of(raw: String): LifeosOAuthProvider = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
