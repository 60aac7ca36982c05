/*
 * Serializable availability flag whose command id and reason may be omitted, both defaulting to
 * null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class NativeSkillCatalogToggle(val available: Boolean, val commandId: String? = null, val reason: String? = null)
