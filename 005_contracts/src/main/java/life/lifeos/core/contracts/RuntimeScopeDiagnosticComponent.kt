/*
 * Models a diagnostic component as an open set: eight singleton objects each carry a fixed raw
 * string, any other string is kept in Unknown, and the companion's lookup turns raw strings back
 * into values for the serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * 运行时 Scope 诊断组件的开放枚举值。
 *
 * 未知的 raw 会落到 [Unknown] 并原样保留。
 */
@Serializable(with = RuntimeScopeDiagnosticComponentSerializer::class)
sealed interface RuntimeScopeDiagnosticComponent {
    /**
     * The string each value is identified by; for Unknown it is exactly the string that was looked
     * up, so it survives a round trip unchanged.
     */
    val raw: String

    data object Runtime : RuntimeScopeDiagnosticComponent {
        override val raw: String = "runtime"
    }

    data object Prepare : RuntimeScopeDiagnosticComponent {
        override val raw: String = "prepare"
    }

    data object Frontdoor : RuntimeScopeDiagnosticComponent {
        override val raw: String = "frontdoor"
    }

    data object Browser : RuntimeScopeDiagnosticComponent {
        override val raw: String = "browser"
    }

    data object Display : RuntimeScopeDiagnosticComponent {
        override val raw: String = "display"
    }

    data object NetworkGuard : RuntimeScopeDiagnosticComponent {
        override val raw: String = "network-guard"
    }

    data object ManagementIngress : RuntimeScopeDiagnosticComponent {
        override val raw: String = "management-ingress"
    }

    data object Other : RuntimeScopeDiagnosticComponent {
        override val raw: String = "other"
    }

    /** 未知组件值，保留 raw。 */
    data class Unknown(
        override val raw: String,
    ) : RuntimeScopeDiagnosticComponent

    companion object {
        /**
         * Lookup table for of; a new singleton left out of this list would come back from of as
         * Unknown with its own raw string.
         */
        val known: List<RuntimeScopeDiagnosticComponent> = listOf(
            Runtime,
            Prepare,
            Frontdoor,
            Browser,
            Display,
            NetworkGuard,
            ManagementIngress,
            Other,
        )

        /**
         * Matching is exact and case-sensitive, so "Runtime" yields Unknown("Runtime"), not
         * Runtime.
         */
        fun of(raw: String): RuntimeScopeDiagnosticComponent {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
