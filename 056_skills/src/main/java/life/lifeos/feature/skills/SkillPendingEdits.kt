/*
 * Keeps at most one unsent edit per skill in session storage. Save encodes it as JSON, read
 * decodes it and checks it again against this skill id, and clear removes it.
 */
package life.lifeos.feature.skills

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.AccountKey

/** Session-scoped explicit-send intent for one selected skill. */
internal class SkillPendingEdits(private val services: SkillsServices, private val skillId: String) {
    /**
     * The skill id in the key keeps each skill's pending edit apart.
     */
    private val key = AccountKey.session("skills.pending.edit.$skillId")

    fun read(): SkillEditIntent? = services.defaults.string(key)?.let {
        try {
            Json.decodeFromString<SkillPendingEdit>(it).intent(skillId)
        } catch (error: IllegalArgumentException) {
            throw ApiError.Decoding.of("SkillPendingEdit", error)
        }
    }

    fun save(intent: SkillEditIntent) =
        services.defaults.set(Json.encodeToString(SkillPendingEdit(intent.roomId, intent.edit)), key)

    fun clear() = services.defaults.set(null as String?, key)
}
