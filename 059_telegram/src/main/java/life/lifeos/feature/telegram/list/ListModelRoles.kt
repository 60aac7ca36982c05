package life.lifeos.feature.telegram.list

import life.lifeos.core.featurekit.models.ModelKey
import life.lifeos.core.featurekit.models.ScreenModelStore

/**
 * The per-account model key the chat-list screen uses, derived once per screen-model generation.
 * When the active account is known ([accountId] != null), [role] is the per-account key and
 * [releaseEarlier] is a no-op. While the id is null, the key is an `earliest-<generation>`
 * placeholder; [releaseEarlier] then releases each of the earlier generations' placeholders, so the
 * null phase leaves nothing behind.
 */
class ListModelRoles(private val accountId: String?, private val generation: Int) {
    val role: String = of(generation)

    fun releaseEarlier(store: ScreenModelStore) {
        // With generation 3 and no account, releases earliest-0 to earliest-2 and keeps
        // earliest-3, the current role.
        if (accountId == null) repeat(generation) { past -> store.release(ModelKey(null, of(past))) }
    }

    /**
     * A known account ignores the generation, so every generation shares one key.
     */
    private fun of(at: Int) = "telegram-list-${accountId ?: "earliest-$at"}"
}
