package life.lifeos.core.telegram

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.KSerializer
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.contracts.TelegramFolder
import life.lifeos.core.contracts.TelegramMessagePage
import life.lifeos.core.sync.OpeningTicket
import life.lifeos.core.sync.SnapshotKind

/**
 * Снимки Telegram-данных на диске, по account id владельца.
 */
class TelegramStore(
    private val disk: TelegramDisk,
    private val owner: TelegramStoreOwner,
) {
    /** Поколение владельца; тикеты прошлого поколения на диск не пишут. */
    private val generation = AtomicInteger()

    /** Право на запись: владелец, штемп и поколение, в котором тикет выдан. */
    class Ticket(val accountId: String?, val stamp: Long, val generation: Int)

    fun ownerId(): String? = owner.confirmed()

    /** Тикет по дате открытия или, без неё, по штемпу диска; без даты тикета нет. */
    fun since(opening: OpeningTicket? = null): Ticket? {
        val stamp = opening?.since() ?: disk.ticket() ?: return null
        return Ticket(owner.confirmed(), stamp, generation.get())
    }

    fun opening(): OpeningTicket = OpeningTicket(disk::ticket)

    /** `true`, если диск не подтверждает снимок previews на этот штемп;
     *  без известного владельца — ни один аккаунт. */
    fun previewsClearedSince(stamp: Long): Boolean {
        val s = owner.assumedNow() ?: return !disk.admitsAll(stamp)
        return !disk.admits(s, PREVIEWS, previewsName(), stamp)
    }

    suspend fun overview(): Restored<TelegramStoredOverview>? =
        restore(OVERVIEW, "", TelegramStoredOverview.serializer())

    suspend fun keepOverview(status: TelegramAccountStatus, folders: List<TelegramFolder>, ticket: Ticket?) {
        if (status.state != TelegramAccountState.Connected || ticket == null) return
        val accountId = status.accountId ?: ticket.accountId ?: owner.confirmed() ?: return
        keep(ticket, accountId, OVERVIEW, "", TelegramStoredOverview.serializer(), TelegramStoredOverview(status.copy(failure = null), folders))
    }

    suspend fun list(place: TelegramDialogPlace): Restored<TelegramDialogList>? =
        restore(DIALOGS, placeName(place), TelegramStoredList.serializer())?.let { stored ->
            Restored(stored.value.list(), stored.savedAt, stored.owner)
        }

    suspend fun keepList(place: TelegramDialogPlace, list: TelegramDialogList, ticket: Ticket?): Boolean =
        keep(ticket, ticket?.accountId ?: owner.confirmed(), DIALOGS, placeName(place), TelegramStoredList.serializer(), TelegramStoredList.of(list))

    suspend fun dropList(place: TelegramDialogPlace) = drop(DIALOGS, placeName(place))

    suspend fun chat(target: TelegramFeedTarget): Restored<TelegramMessageFeedState>? =
        restore(CHAT, target.key, TelegramMessagePage.serializer())?.let { stored ->
            val page = stored.value
            Restored(
                TelegramMessageFeedState(
                    dialog = page.dialog,
                    messages = page.messages,
                    hasOlder = page.hasOlder,
                    topic = page.topic,
                    savedAt = stored.savedAt,
                    owner = stored.owner,
                ),
                stored.savedAt,
                stored.owner,
            )
        }

    suspend fun keepChat(target: TelegramFeedTarget, state: TelegramMessageFeedState, ticket: Ticket?) {
        val dialog = state.dialog ?: return
        if (state.messages.any { it.protected }) {
            // Лента с защищёнными сообщениями на диск не пишется; прежний снимок удаляется.
            drop(CHAT, target.key)
            return
        }
        // На диск идут только последние сообщения; если что-то отрезано,
        // у страницы остаются более старые.
        val recent = TelegramFeedJoin.recent(state.messages, CHAT_MESSAGES)
        val hasOlder = state.hasOlder || recent.size < state.messages.size
        val page = TelegramMessagePage(dialog, hasOlder, false, recent, null, emptyList(), emptyList(), state.topic)
        val accountId = ticket?.accountId ?: owner.confirmed()
        keep(ticket, accountId, CHAT, target.key, TelegramMessagePage.serializer(), page)
    }

    suspend fun dropChat(target: TelegramFeedTarget) = drop(CHAT, target.key)

    suspend fun previews(): Restored<TelegramStoredPreviews>? {
        val stored = restore(PREVIEWS, previewsName(), TelegramStoredPreviews.serializer()) ?: return null
        val hidden = protectedChats(stored.owner)
        return Restored(stored.value.without(hidden), stored.savedAt, stored.owner)
    }

    suspend fun keepPreviews(previews: TelegramStoredPreviews, ticket: Ticket?) {
        val accountId = ticket?.accountId ?: owner.confirmed() ?: return
        val hidden = protectedChats(accountId)
        // Список защищённых чатов сохраняется раньше previews, если на диске его ещё нет.
        if (hidden.isNotEmpty() && !protectedOnDisk(accountId)) {
            keepProtected(ticket, accountId, hidden)
        }
        keep(ticket, accountId, PREVIEWS, previewsName(), TelegramStoredPreviews.serializer(), previews.without(hidden))
    }

    suspend fun protectedChats(): Set<String> =
        owner.assumed()?.let { protectedChats(it) } ?: emptySet()

    suspend fun protect(peer: String, ticket: Ticket?) {
        val accountId = ticket?.accountId ?: owner.confirmed() ?: return
        val hidden = protectedChats(accountId)
        // Чат уже защищён и список на диске — делать нечего.
        if (!hidden.add(peer) && protectedOnDisk(accountId)) return
        keepProtected(ticket, accountId, hidden)
        // Из обоих снимков previews убирается защищённый чат.
        val shelf = disk.shelf(accountId) ?: return
        for (slot in listOf("", MIXED_PREVIEWS)) {
            val stored = shelf.read(PREVIEWS, slot, TelegramStoredPreviews.serializer())?.value ?: continue
            if (stored.texts.any { it.peer == peer }) {
                keep(ticket, accountId, PREVIEWS, slot, TelegramStoredPreviews.serializer(), stored.without(hidden))
            }
        }
    }

    private suspend fun keepProtected(ticket: Ticket?, accountId: String, peers: Collection<String>) {
        val saved = keep(
            ticket,
            accountId,
            PROTECTED,
            "",
            TelegramStoredProtected.serializer(),
            TelegramStoredProtected(peers.sorted()),
        )
        // Штемп защиты отмечается только после удачной записи.
        if (saved && ticket != null) disk.protectedSaved(accountId, ticket.stamp)
    }

    /** Список защищённых чатов есть на диске под сохранённым штемпом. */
    private fun protectedOnDisk(accountId: String): Boolean {
        val stamp = disk.protectedStamp(accountId) ?: return false
        return disk.admits(accountId, PROTECTED, "", stamp)
    }

    /** Защищённые чаты аккаунта; при первом обращении дополняются снимком с диска. */
    private suspend fun protectedChats(accountId: String): MutableSet<String> {
        val known = disk.protectedChats(accountId)
        if (disk.protectedLoaded(accountId)) return known
        // Штемп берётся до чтения снимка.
        val stamp = disk.ticket()
        val shelf = disk.shelf(accountId) ?: return known
        val loaded = shelf.read(PROTECTED, "", TelegramStoredProtected.serializer())?.value ?: return known
        known.addAll(loaded.peers)
        disk.markProtectedLoaded(accountId)
        stamp?.let { disk.protectedSaved(accountId, it) }
        return known
    }

    private fun placeName(place: TelegramDialogPlace): String =
        when (place) {
            TelegramDialogPlace.All -> "all"
            TelegramDialogPlace.Archive -> "archive"
            is TelegramDialogPlace.Folder -> "folder-${place.id}"
        } + if (owner.withoutId) MIXED else ""

    suspend fun noticed(status: TelegramAccountStatus, ticket: Long?) {
        val accountId = status.accountId ?: owner.confirmed() ?: return
        disk.noticed(accountId, status.state)
        // Без подтверждённого id подключённый аккаунт со своим id отмечается на диске.
        if (!owner.withoutId || status.accountId == null || status.state != TelegramAccountState.Connected) return
        disk.served(accountId, ticket)
    }

    fun pause() {
        owner.confirmed()?.let(disk::pause)
    }

    /** Новое поколение: выданные раньше тикеты больше не пишут в store. */
    fun switched() {
        generation.incrementAndGet()
    }

    private suspend fun <Value> restore(kind: SnapshotKind, name: String, serializer: KSerializer<Value>): Restored<Value>? {
        val accountId = owner.assumed() ?: return null
        if (!disk.writable(accountId)) return null
        val snapshot = disk.shelf(accountId)?.read(kind, name, serializer) ?: return null
        return Restored(snapshot.value, snapshot.savedInstant, accountId)
    }

    private suspend fun <Value> keep(ticket: Ticket?, accountId: String?, kind: SnapshotKind, name: String, serializer: KSerializer<Value>, value: Value): Boolean {
        if (ticket == null || accountId == null) return false
        // Тикет прошлого поколения или закрытый для записи диск — записи нет.
        if (ticket.generation != generation.get() || !disk.writable(accountId)) return false
        // Снимок датируется штемпом тикета.
        return disk.shelf(accountId)?.write(kind, name, serializer, value, ticket.stamp) ?: false
    }

    private suspend fun drop(kind: SnapshotKind, name: String) {
        owner.assumed()?.let { disk.shelf(it)?.remove(kind, name) }
    }

    companion object {
        private const val MIXED = "-mixed"
        const val SNAPSHOT_PAGES = 3
        const val CHAT_MESSAGES = 100
        const val CHATS = 50

        private val OVERVIEW = SnapshotKind("overview")
        private val DIALOGS = SnapshotKind("dialogs")
        private val CHAT = SnapshotKind("chat", CHATS)
        private val PREVIEWS = SnapshotKind("previews")
        private val PROTECTED = SnapshotKind("protected")
        private const val MIXED_PREVIEWS = "mixed"
    }

    private fun TelegramStoredPreviews.without(peers: Set<String>) =
        if (peers.isEmpty()) this else TelegramStoredPreviews(texts.filter { it.peer !in peers })

    private fun previewsName(): String = if (owner.withoutId) MIXED_PREVIEWS else ""
}
