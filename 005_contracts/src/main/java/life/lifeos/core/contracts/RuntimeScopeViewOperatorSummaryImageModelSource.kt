/*
 * Open set of image model sources: two known singletons plus Unknown, which holds any other raw
 * string, all serialized through a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopeViewOperatorSummaryImageModelSourceSerializer::class)
sealed interface RuntimeScopeViewOperatorSummaryImageModelSource {
    /**
     * raw is the serialized text, and each known value needs a distinct one for of to tell them
     * apart.
     */
    val raw: String
    data object Global : RuntimeScopeViewOperatorSummaryImageModelSource {
        override val raw: String = "global"
        override fun toString() = "Global"
    }
    data object ScopeOverride : RuntimeScopeViewOperatorSummaryImageModelSource {
        override val raw: String = "scopeOverride"
        override fun toString() = "ScopeOverride"
    }
    data class Unknown(override val raw: String) : RuntimeScopeViewOperatorSummaryImageModelSource
    companion object {
        /**
         * A new known value must be listed here, or of decodes its raw as Unknown.
         */
        val known: List<RuntimeScopeViewOperatorSummaryImageModelSource> = listOf(Global, ScopeOverride)
        // Unrecognised raw values are kept as Unknown instead of failing.
        fun of(raw: String): RuntimeScopeViewOperatorSummaryImageModelSource =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
