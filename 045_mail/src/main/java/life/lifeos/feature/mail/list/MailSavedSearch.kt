package life.lifeos.feature.mail.list

import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.MailParticipant
import life.lifeos.core.contracts.MailThread
import life.lifeos.core.contracts.MailThreadSummary
import life.lifeos.feature.mail.ThreadQuery
import life.lifeos.feature.mail.store.MailDisk
import life.lifeos.feature.mail.store.MailPlace
import life.lifeos.feature.mail.store.MailStoredList
import life.lifeos.feature.mail.store.MailStoredThread

/**
 * Serves a search straight from the local store.
 *
 * The corpus is the locally-mirrored copies of the threads this account has at hand, each
 * with the subject, body and addresses that filtering needs. Gmail's index is not
 * replicated, so a search reaches whatever is stored here and not the rest of the inbox.
 *
 * Part of Gmail's query language is honoured: is:unread, is:starred, has:attachment,
 * in: and label: for system labels, and from:, to:, cc:, bcc:, subject:, filename:,
 * deliveredto:, whose value is searched as a plain word.
 */
public class MailSavedSearch(
    private val disk: MailDisk,
) {

    public suspend fun find(
        accountId: String,
        query: ThreadQuery,
    ): List<MailThreadSummary> {
        // The held corpus is reused only for the same account; any other account triggers a fresh
        // read.
        val corpus = held?.takeIf { it.accountId == accountId }?.corpus ?: corpusOf(accountId)
        val parsed = Parsed.of(query.search.orEmpty())
        val inLabel = query.label?.let { label -> folderOf(accountId, label) }

        // Each place named in the search is resolved to its stored folder, so it can be
        // matched against the lists a thread sits in as well as its labels.
        val within = parsed.within.map { place -> folderOf(accountId, place) }

        // Filtering and sorting run off the caller's thread; threads whose last message time does
        // not parse sort last.
        return withContext(Dispatchers.Default) {
            corpus
                .filter { saved ->
                    parsed.matches(saved, inLabel) && within.all { place -> Parsed.holds(saved, place) }
                }
                .sortedByDescending { instant(it.summary.lastMessageAt) }
                .map { it.summary }
        }
    }

    /** Resolves a label to the key its thread list is stored under. */
    private suspend fun folderOf(accountId: String, label: String): Folder {
        val key = disk.keyOf(MailPlace.threads(accountId, label))

        return Folder(label, key)
    }

    /** The corpus, held once it has been read, with the account it belongs to. */
    private var held: Held? = null

    /**
     * A token against a read that resolved after it left: a read that finishes after a
     * newer read or a [forget] does not replace what is held.
     */
    private var generation = 0

    /** The account whose corpus is held, if any. */
    public val heldMailbox: String?
        get() = held?.accountId

    public fun forget(accountId: String) {
        if (held?.accountId == accountId) held = null
        // Bumped even when another account is held, so an in-flight read for the forgotten account
        // cannot store itself afterwards.
        generation++
    }

    private suspend fun corpusOf(accountId: String): List<Saved> {
        // Cleared and bumped before reading, so a find for another account never sees the previous
        // account's corpus and any read already in flight is marked stale.
        held = null
        generation++
        val token = generation

        val corpus = read(accountId)

        // Only keeps the result when no other read or forget started while this one ran; a stale
        // read is still returned to its caller but never becomes the held corpus.
        if (token == generation) held = Held(accountId, corpus)

        return corpus
    }

    private suspend fun read(accountId: String): List<Saved> {
        val lists = disk.all(accountId, MailPlace.THREADS, MailStoredList.serializer()).mapValues { it.value.value }
        val threads = disk.all(accountId, MailPlace.THREAD, MailStoredThread.serializer()).values.map { it.value.thread }

        return withContext(Dispatchers.Default) { joined(lists, threads) }
    }

    private fun joined(
        lists: Map<String, MailStoredList>,
        threads: List<MailThread>,
    ): List<Saved> {
        val summaries = LinkedHashMap<String, MailThreadSummary>()
        val keys = HashMap<String, MutableSet<String>>()

        // The map key here is the store key of each list, which is what Folder.key is later
        // compared against.
        lists.forEach { (label, stored) ->
            stored.threads.forEach { summary ->
                summaries.putIfAbsent(summary.id, summary)

                keys.getOrPut(summary.id) { HashSet() }.add(label)
            }
        }

        val threadById = threads.associateBy { it.id }

        // Ids come from both the stored lists and the stored threads. A list row's summary wins
        // over one built from the thread, and an id with neither a row nor a thread with messages
        // is dropped.
        return (summaries.keys + threadById.keys)
            .distinct()
            .mapNotNull { id ->
                val thread = threadById[id]
                val summary = summaries[id]
                    ?: thread?.let { summaryOf(it) }
                    ?: return@mapNotNull null

                // Labels are the union of the summary's and every message's, so a label on any
                // single message counts.
                val labels = summary.labelIds.orEmpty() + thread?.messages.orEmpty().flatMap { it.labelIds.orEmpty() }

                Saved(
                    summary = summary,
                    thread = thread,
                    lists = keys[id].orEmpty(),
                    labels = labels.toSet(),
                    haystack = haystack(summary, thread),
                )
            }
    }

    private class Held(
        val accountId: String,
        val corpus: List<Saved>,
    )

    private class Folder(
        val label: String,
        val key: String?,
    )

    /** A thread as it sits on disk, with the text that searching runs over pulled out once. */
    private class Saved(
        val summary: MailThreadSummary,
        /** The full thread, or nothing: a lists row knows the subject, but not the body. */
        val thread: MailThread?,
        /** Keys of the stored lists this thread appears in. */
        val lists: Set<String>,
        val labels: Set<String>,
        /** Everything findable in this thread, lowercased, once. */
        val haystack: String,
    )

    private class Parsed(
        val words: List<String>,
        val flags: Set<String>,
        /** The system labels named by in: and label: tokens. */
        val within: Set<String>,
    ) {
        private val unread = flags.contains("is:unread")
        private val starred = flags.contains("is:starred")
        private val attachment = flags.contains("has:attachment")

        /**
         * Everything here is already lowercased - the haystack at the moment it was built,
         * the words at the moment they were parsed - so a match is a plain contains().
         */
        fun matches(
            saved: Saved,
            inLabel: Folder?,
        ): Boolean {
            val summary = saved.summary

            // A thread is in the label if it carries the label name or sits in the list stored
            // under that label's key.
            if (inLabel != null && inLabel.label !in saved.labels && inLabel.key !in saved.lists) return false

            if (unread && !summary.unread && saved.thread?.messages?.any { it.unread } != true) return false
            if (starred && summary.starred != true && STARRED !in saved.labels) return false
            // Needs the full thread; a thread known only from a list row never matches
            // has:attachment.
            if (attachment && saved.thread?.messages?.any { it.attachments.isNotEmpty() } != true) return false

            return words.all { word -> saved.haystack.contains(word) }
        }

        public companion object {
            /**
             * Splits the text into words, flags and places.
             *
             * in: and label: tokens point at a place and are mapped through the system
             * labels; is:unread, is:starred and has:attachment are flags; from:, to: and
             * the other word operators keep only their value, searched as a word.
             */
            public fun of(search: String): Parsed {
                // Lowercased once so matching is plain contains(). Splitting is on whitespace
                // only, so a quoted phrase becomes separate words with their quotes trimmed.
                val tokens = search.lowercase().split(' ', '\t', '\n').filter { it.isNotBlank() }

                val operators = tokens.filter { placeOf(it) != null }

                // Every in: and label: token is removed from the words, even one naming no system
                // label, so "in:work" neither filters nor is searched. Other operators such as
                // "is:important" stay as literal words.
                val words =
                    (tokens - OPERATORS - operators.toSet())
                        .map { wordOf(it).trim('"') }
                        .filter { it.isNotEmpty() }

                val flags =
                    tokens.filter { it in OPERATORS }.toSet()

                val within = operators.mapNotNull { token -> SYSTEM_LABELS[placeOf(token)] }.toSet()

                return Parsed(words, flags, within)
            }

            private fun placeOf(token: String): String? {
                // A token without a colon gives an empty operator, so it is never a place.
                val operator = token.substringBefore(':', missingDelimiterValue = "")
                return when (operator) {
                    "in", "label" -> token.substringAfter(':').trim('"')
                    else -> null
                }
            }

            private fun wordOf(token: String): String {
                val operator = token.substringBefore(':', missingDelimiterValue = "")

                // Only the text after the first colon is kept: "from:a:b" searches "a:b", and
                // "from:" yields nothing and is dropped.
                return if (operator in WORD_OPERATORS) token.substringAfter(':') else token
            }

            public fun holds(
                saved: Saved,
                place: Folder,
            ): Boolean =
                when (place.label) {
                    "UNREAD" -> saved.summary.unread || saved.thread?.messages?.any { it.unread } == true
                    "STARRED" -> saved.summary.starred == true || STARRED in saved.labels
                    else -> place.label in saved.labels || place.key in saved.lists
                }
        }
    }

    private companion object {
        const val STARRED = "STARRED"
        const val UNREAD = "UNREAD"

        /** Longest snippet built for a thread that no stored list holds. */
        const val SNIPPET = 140

        val OPERATORS = setOf("is:unread", "is:starred", "has:attachment")
        val WORD_OPERATORS = setOf("from", "to", "cc", "bcc", "subject", "filename", "deliveredto")
        val SYSTEM_LABELS =
            mapOf(
                "inbox" to "INBOX",
                "sent" to "SENT",
                "draft" to "DRAFT",
                "drafts" to "DRAFT",
                "spam" to "SPAM",
                "trash" to "TRASH",
                "starred" to "STARRED",
                "important" to "IMPORTANT",
                "unread" to "UNREAD",
            )

        /**
         * What a thread is searched by: its subject, who it is from and to, and the writing
         * in it.
         */
        fun haystack(
            summary: MailThreadSummary,
            thread: MailThread?,
        ): String =
            buildString {
                // Fields are joined by newlines, and no parsed word contains one, so a word never
                // matches across two fields.
                append(summary.subject).append('\n').append(summary.snippet)

                summary.participants.forEach { append('\n').append(it.name) }

                thread?.messages.orEmpty().forEach { message ->
                    append('\n').append(message.subject)

                    (listOfNotNull(message.from) + message.to + message.cc).forEach { address ->
                        append('\n').append(address.name.orEmpty()).append(' ').append(address.address)
                    }

                    message.text?.let { append('\n').append(it) }
                }
            }.lowercase()

        /** The row a thread would be, for one that no stored list holds. */
        fun summaryOf(thread: MailThread): MailThreadSummary? {
            // A thread with no messages has no row and is left out of the corpus.
            val last = thread.messages.lastOrNull() ?: return null

            // The snippet has newlines flattened to spaces and is cut to SNIPPET characters.
            return MailThreadSummary(
                id = thread.id,
                labelIds = thread.messages.flatMap { it.labelIds.orEmpty() }.distinct(),
                subject = thread.subject,
                snippet = last.text.orEmpty().replace('\n', ' ').take(SNIPPET),
                participants =
                    thread.messages
                        .mapNotNull { it.from }
                        .distinctBy { it.address }
                        .map { MailParticipant(it.name ?: it.address, false) },
                messageCount = thread.messages.size.toLong(),
                lastMessageAt = last.sentAt,
                unread = thread.messages.any { it.unread },
            )
        }

        /** Parses an ISO-8601 instant, or gives the epoch when it does not parse. */
        fun instant(value: String): Instant = runCatching { Instant.parse(value) }.getOrDefault(Instant.EPOCH)
    }
}
