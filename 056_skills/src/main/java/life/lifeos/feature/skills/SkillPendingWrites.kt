/*
 * Holds a single unsent skill command for the session, so saving replaces any earlier one. Read
 * rebuilds and validates it, and decoding failures become ApiError.Decoding.
 */
package life.lifeos.feature.skills

import java.util.NoSuchElementException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.AccountKey

/** Session-scoped explicit-send intent. */
internal class SkillPendingWrites(private val services: SkillsServices) {
    fun read(): SkillWriteIntent? = services.defaults.string(KEY)?.let {
        try {
            Json.decodeFromString<SkillPendingWrite>(it).intent()
        } catch (error: IllegalArgumentException) {
            throw ApiError.Decoding.of("SkillPendingWrite", error)
        } catch (error: NoSuchElementException) {
            throw ApiError.Decoding.of("SkillPendingWrite", error)
        }
    }

    fun save(intent: SkillWriteIntent) = services.defaults.set(
        Json.encodeToString(SkillPendingWrite(intent.roomId, intent.commandId, intent.arguments)), KEY,
    )

    /**
     * Writing null removes the stored command.
     */
    fun clear() = services.defaults.set(null as String?, KEY)

    private companion object {
        // Unlike per-skill edits, this uses one fixed key, so only one write can be pending.
        val KEY = AccountKey.session("skills.pending.write")
    }
}
