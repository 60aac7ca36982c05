/*
 * Models a diagnostic phase the same way: Replace and Ready carry fixed raw strings, and any other
 * string becomes Unknown holding that string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * 运行时 Scope 诊断观测的诊断阶段开放枚举值。
 *
 * 未知的 phase 保留 raw 字符串，不抛异常。
 */
@Serializable(with = RuntimeScopeDiagnosticPhaseSerializer::class)
sealed interface RuntimeScopeDiagnosticPhase {
    val raw: String

    data object Replace : RuntimeScopeDiagnosticPhase {
        override val raw: String = "replace"
    }

    data object Ready : RuntimeScopeDiagnosticPhase {
        override val raw: String = "ready"
    }

    /** 未知阶段值，保留 raw。 */
    data class Unknown(
        override val raw: String,
    ) : RuntimeScopeDiagnosticPhase

    companion object {
        val known: List<RuntimeScopeDiagnosticPhase> = listOf(Replace, Ready)

        /**
         * Exact match against known, so "READY" becomes Unknown("READY") rather than Ready.
         */
        fun of(raw: String): RuntimeScopeDiagnosticPhase {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
