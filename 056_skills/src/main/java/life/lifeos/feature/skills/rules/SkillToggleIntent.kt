/*
 * Builds a toggle request for one skill from the catalog's current state. The private constructor
 * means instances come only from of.
 */
package life.lifeos.feature.skills.rules

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillItem

/** Request to flip one skill's enabled state through the catalog's toggle command. */
class SkillToggleIntent private constructor(
    val roomId: String,
    val skillId: String,
    val commandId: String,
    val fingerprint: String,
    val arguments: Map<String, JsonElement>,
) {
    /**
     * Each room gets one scope, so room "r1" gives "skill-toggle.r1".
     */
    val scope: String get() = "skill-toggle.$roomId"

    companion object {
        fun of(catalog: NativeSkillCatalog, skill: NativeSkillItem): SkillToggleIntent? {
            // Returns null when the toggle is unavailable or has no command id.
            val commandId = catalog.toggle.commandId?.takeIf { catalog.toggle.available } ?: return null
            val enabled = !skill.enabled
            return SkillToggleIntent(
                roomId = catalog.roomId,
                skillId = skill.id,
                commandId = commandId,
                fingerprint = "${skill.id}:$enabled:${catalog.mutationRevision}",
                arguments = mapOf(
                    "skillId" to JsonPrimitive(skill.id),
                    "enabled" to JsonPrimitive(enabled),
                    "expectedRevision" to JsonPrimitive(catalog.mutationRevision),
                ),
            )
        }
    }
}
