/*
 * Models an argument type as three fixed wire strings plus an Unknown case that keeps any other
 * string, so every value exposes raw; serialization goes through the custom serializer named
 * below.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = NativeChatCommandDescriptorArgumentsValueTypeSerializer::class)
sealed interface NativeChatCommandDescriptorArgumentsValueType {
    /**
     * Exact wire string, which of() compares case-sensitively.
     */
    val raw: kotlin.String

    data object Boolean : NativeChatCommandDescriptorArgumentsValueType {
        override val raw: kotlin.String = "boolean"
    }

    data object Integer : NativeChatCommandDescriptorArgumentsValueType {
        override val raw: kotlin.String = "integer"
    }

    data object String : NativeChatCommandDescriptorArgumentsValueType {
        override val raw: kotlin.String = "string"
    }

    /**
     * As a data class, two Unknown values with equal raw compare equal.
     */
    data class Unknown(override val raw: kotlin.String) : NativeChatCommandDescriptorArgumentsValueType

    companion object {
        /**
         * Lookup table for of(); Unknown is left out, so of("integer") gives Integer while
         * of("float") gives Unknown("float").
         */
        val known: List<NativeChatCommandDescriptorArgumentsValueType> = listOf(
            Boolean,
            Integer,
            String,
        )

        // Unrecognised raw values are kept as Unknown instead of failing.
        fun of(raw: kotlin.String): NativeChatCommandDescriptorArgumentsValueType =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
