package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Where a native skill entry came from — discriminated by `kind` on the
 * wire. The `Unknown` fallback preserves the raw JSON.
 */
@Serializable(with = NativeSkillProvenanceSerializer::class)
sealed interface NativeSkillProvenance {
    data object Baked : NativeSkillProvenance
    data object Desired : NativeSkillProvenance
    data object Agent : NativeSkillProvenance
    /** The explicit `unknown` kind. */
    data object UnknownValue : NativeSkillProvenance
    /** Forward-compat escape hatch. */
    data class Unknown(val raw: JsonElement) : NativeSkillProvenance

    /**
     * Points at the hand-written discriminated serializer, so `kind` picks the variant and
     * unrecognised kinds become Unknown instead of failing.
     */
    companion object {
    }
}
