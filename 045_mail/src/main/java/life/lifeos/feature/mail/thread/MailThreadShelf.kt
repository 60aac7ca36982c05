package life.lifeos.feature.mail.thread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.MailThread
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.sync.SourceSnapshot
import life.lifeos.feature.mail.store.MailDisk
import life.lifeos.feature.mail.store.MailPlace
import life.lifeos.feature.mail.store.MailStoredThread

/**
 * Where thread bodies live once fetched.
 */
class MailThreadShelf(private val disk: MailDisk, accountId: String, threadId: String) {

    private val place: MailPlace = MailPlace.thread(accountId, threadId)

    suspend fun restore(): SourceSnapshot<MailStoredThread>? =
        disk.read(place, MailStoredThread.serializer())

    /**
     * Store the largest representation that fits.
     *
     * Nothing is written without a ticket; a thread that does not fit even with
     * every text cut to nothing is dropped from disk instead.
     */
    suspend fun keep(thread: MailThread, ticket: Long?) {
        // Without a ticket the call returns early: nothing is written and any stored copy stays.
        val ticket = ticket ?: return
        // Fitting may encode the thread many times, so it runs on the Default dispatcher.
        val stored = withContext(Dispatchers.Default) { fitted(thread) }
        if (stored != null) disk.write(place, MailStoredThread.serializer(), stored, ticket)
        else drop()
    }

    suspend fun drop() {
        disk.remove(place)
    }

    companion object {
        /**
         * Largest encoded size of one stored thread.
         */
        const val LIMIT_BYTES = 256 * 1024

        /**
         * The thread as is if it fits; otherwise without HTML bodies; otherwise
         * with texts cut to the longest common length that still fits.
         */
        fun fitted(thread: MailThread): MailStoredThread? {
            if (fits(MailStoredThread(thread))) return MailStoredThread(thread)

            val htmlOnline = thread.messages.filter { it.html != null }.map { it.id }
            val plain = thread.copy(messages = thread.messages.map { it.copy(html = null) })
            if (fits(MailStoredThread(plain, htmlOnline))) return MailStoredThread(plain, htmlOnline)

            val longest = plain.messages.maxOfOrNull { it.text?.length ?: 0 } ?: 0

            // Texts cut to [limit] chars, with the ids of the messages that were cut.
            fun cut(limit: Int): MailStoredThread = MailStoredThread(
                trimmed(plain, limit),
                htmlOnline,
                plain.messages.filter { (it.text?.length ?: 0) > limit }.map { it.id },
            )

            // If even empty texts exceed the limit, no cut can fit; keep then drops the stored
            // copy.
            if (!fits(cut(0))) return null

            // Binary search for the largest cut that still fits.
            var fitting = 0
            var over = longest
            while (over - fitting > 1) {
                val middle = (fitting + over) / 2
                if (fits(cut(middle))) {
                    fitting = middle
                    continue
                }
                over = middle
            }
            return cut(fitting)
        }

        private fun trimmed(thread: MailThread, limit: Int): MailThread =
            thread.copy(messages = thread.messages.map { message ->
                val text = message.text
                if (text == null || text.length <= limit) {
                    message
                } else {
                    // Once a trailing high surrogate is dropped, a cut text may hold limit - 1
                    // chars.
                    val cut = text.take(limit)
                    // Never leave half of a surrogate pair at the end.
                    message.copy(text = if (cut.lastOrNull()?.isHighSurrogate() == true) cut.dropLast(1) else cut)
                }
            })

        /**
         * The limit counts UTF-8 bytes, not chars: 262,144 bytes, and non-ASCII text takes several
         * bytes per char.
         */
        private fun fits(stored: MailStoredThread): Boolean =
            contractJson.encodeToString(MailStoredThread.serializer(), stored).encodeToByteArray().size <= LIMIT_BYTES
    }
}
