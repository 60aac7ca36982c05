package life.lifeos.core.featurekit.sources

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import life.lifeos.core.observability.Logger

/**
 * The chat tab's current source pick.
 *
 * LifeOS is the fallback: a pick whose source is no longer on offer drops
 * back to it, and a saved pick is only restored once its source shows up.
 */
public class ChatSourceSelection(
    private val logger: Logger,
) {
    private val mutablePick = MutableStateFlow(SourcePick("lifeos"))

    /** The current choice. */
    public val pick: StateFlow<SourcePick> = mutablePick.asStateFlow()

    /**
     * Remembers each source's last folder so switching away and back opens
     * where it was left. Kept in memory only.
     */
    private val lastFolders = mutableMapOf<String, String>()

    /** Picks [source], remembering [folder] as its last folder when one is given. */
    public fun select(
        source: String,
        folder: String? = null,
        account: String? = null,
    ) {
        // A null folder leaves the remembered folder in place, so a later open can still reopen
        // it.
        if (folder != null) {
            lastFolders[source] = folder
        }
        mutablePick.value = SourcePick(source = source, folder = folder, account = account)
    }

    /** Follow a result to its origin in one step. */
    public fun go(place: ChatPlace) {
        select(place.source, place.folder, place.account)
    }

    /**
     * Show [source], reopening its last folder when the source keeps its
     * place and still lists that folder.
     */
    public fun open(
        source: ShownSource,
        account: String? = null,
    ) {
        val remembered = lastFolders[source.id]
        val folder = remembered?.takeIf { id -> source.source.keepsPlace && source.state.folders.any { it.id == id } }
        mutablePick.value = SourcePick(source = source.id, folder = folder, account = account)
    }

    /** Back to LifeOS. A no-op when already there. */
    public fun showLifeos() {
        // Compares only the source, so a LifeOS pick with a folder or account is kept as is.
        if (mutablePick.value.source != "lifeos") {
            mutablePick.value = SourcePick("lifeos")
        }
    }

    /**
     * Back to the plain LifeOS pick.
     *
     * Returns whether it moved the user: `false` means the pick already was
     * the plain LifeOS pick.
     */
    public fun returnToLifeos(): Boolean {
        // Unlike showLifeos, a LifeOS pick carrying a folder or account is replaced and counts as
        // a move.
        if (mutablePick.value == SourcePick("lifeos")) return false
        mutablePick.value = SourcePick("lifeos")
        return true
    }

    /**
     * Make sure the **current pick** is still possible, given the sources now on offer;
     * falls back to LifeOS when it is not.
     */
    public fun reconcile(shown: List<ShownSource>) {
        if (keeps(shown)) return
        val gone = mutablePick.value.source
        logger.warning("chat_source_gone", mapOf("source" to gone))
        mutablePick.value = SourcePick("lifeos")
    }

    /**
     * Like [reconcile], but when the current pick is not on offer it first
     * waits [GONE_PAUSE_MILLIS] before checking again.
     */
    public suspend fun settle(shown: List<ShownSource>) {
        if (keeps(shown)) return
        // The pick may change during this pause. Reconcile rereads the current pick, but checks it
        // against this same list.
        delay(GONE_PAUSE_MILLIS)
        reconcile(shown)
    }

    /** Whether the current pick is LifeOS or one of [shown]. */
    private fun keeps(shown: List<ShownSource>): Boolean {
        val current = mutablePick.value.source
        // LifeOS is always kept, so reconcile never logs or resets a LifeOS pick.
        return current == "lifeos" || shown.any { it.id == current }
    }

    /**
     * Reopen a saved pick once a source list that can hold it appears,
     * waiting at most [RESTORE_WAIT_MILLIS].
     *
     * Nothing is restored if the pick changed while waiting or the saved
     * source never showed up. A saved folder or account the source no longer
     * has is dropped from the restored pick.
     */
    public suspend fun restore(
        saved: SourcePick,
        shown: Flow<List<ShownSource>>,
    ) {
        // The plain LifeOS pick is never restored, even when the current pick differs from it.
        if (saved == SourcePick("lifeos")) return
        val before = mutablePick.value

        // Keeps the newest list seen, so the checks below use it even after a timeout. If nothing
        // was emitted it stays empty and the restore is skipped.
        var last = emptyList<ShownSource>()
        // On timeout the source may still be in the last list without the saved folder or account.
        // It is then restored, narrowed.
        withTimeoutOrNull(RESTORE_WAIT_MILLIS) {
            shown
                .onEach { last = it }
                .first { list -> list.any { source -> source.matches(saved) } }
        }

        // The pick was changed while waiting; leave it alone.
        if (mutablePick.value != before) return

        val source = last.find { it.id == saved.source }
        if (source == null) {
            logger.warning("chat_source_restore_skipped", mapOf("source" to saved.source))
            return
        }

        val folder = saved.folder?.takeIf { source.state.hasPlace(it) }
        val account = saved.account?.takeIf { a -> source.state.accounts.any { it.id == a } }
        // The narrowed pick is still applied below. Only this log records that something was
        // dropped.
        if (folder != saved.folder || account != saved.account) {
            logger.warning("chat_source_restore_narrowed", mapOf("source" to saved.source))
        }

        mutablePick.value = SourcePick(saved.source, folder = folder, account = account)
    }

    /** Whether this source is the pick's and still has the pick's folder
     *  and account, where those are set. */
    private fun ShownSource.matches(
        pick: SourcePick,
    ): Boolean {
        if (id != pick.source) return false
        if (pick.folder != null && !state.hasPlace(pick.folder)) return false
        return pick.account == null || state.accounts.any { it.id == pick.account }
    }

    private companion object {
        /** How long [settle] waits before giving up on a pick that is not on offer. */
        const val GONE_PAUSE_MILLIS: Long = 1_000

        /** The longest [restore] waits for the saved source to appear. */
        const val RESTORE_WAIT_MILLIS: Long = 30_000
    }
}
