/*
 * Models a scope view's admission state as an open set: "open", "draining" and "drained" are
 * singletons. Any other string becomes Unknown, which holds that string unchanged instead of
 * causing a failure.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopeViewAdmissionStateSerializer::class)
sealed interface RuntimeScopeViewAdmissionState {
    val raw: String

    data object Open : RuntimeScopeViewAdmissionState {
        override val raw: String = "open"
    }

    data object Draining : RuntimeScopeViewAdmissionState {
        override val raw: String = "draining"
    }

    data object Drained : RuntimeScopeViewAdmissionState {
        override val raw: String = "drained"
    }

    data class Unknown(override val raw: String) : RuntimeScopeViewAdmissionState

    companion object {
        val known: List<RuntimeScopeViewAdmissionState> = listOf(Open, Draining, Drained)

        /**
         * Looks the string up in known by exact match. For example, of("drained") returns Drained,
         * while of("Drained") falls through to Unknown("Drained").
         */
        fun of(raw: String): RuntimeScopeViewAdmissionState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
