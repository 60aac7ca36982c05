/*
 * Serializable wrapper holding an optional agent summary.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes the null default appear in encoded output rather than being omitted.
 */
@Serializable
data class PersonalAgent(@EncodeDefault val agent: AgentSummary? = null)
