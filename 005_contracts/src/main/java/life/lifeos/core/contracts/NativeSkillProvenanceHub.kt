package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The `hub` provenance variant, carrying its identifier. */
@Serializable
data class NativeSkillProvenanceHub(@SerialName("identifier") val identifier: String) : NativeSkillProvenance
