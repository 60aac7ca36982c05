/*
 * Tests how a chat-list row line is built from a dialog's last message, typing state and fetched
 * previews, and how the store keeps or refuses an account's snapshots. The row tests go through
 * Localizer.telegramRowLine with a small English catalog. The store test runs TelegramStore over a
 * real TelegramDisk backed by a temporary SnapshotCache. Unconfined dispatchers make the disk's
 * launched wipes and io blocks run inline, so each assertion sees their effect straight away.
 */
package life.lifeos.core.telegram

import java.nio.file.Files
import java.time.Instant
import kotlin.coroutines.CoroutineContext
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramDialogSource
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMessagePreview
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.contracts.TelegramServiceInfo
import life.lifeos.core.contracts.TelegramTyping
import life.lifeos.core.contracts.TelegramTypingAction
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.Catalog
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.SnapshotCache
import life.lifeos.core.sync.SourceStorage

class TelegramRulesTest {
    /**
     * Only the keys these tests read are in the catalog; a key that is missing comes back as its
     * own name, as the unknown-service case relies on.
     */
    private val localizer = Localizer(
        CatalogLocale.En,
        Catalog(
            mapOf(
                CatalogLocale.En to Catalog.parse(
                    """
                    telegramRowYou = You
                    telegramMediaPhoto = Photo
                    telegramListTypingTyping = typing…
                    telegramServiceUserLeft = {actor} left the group
                    """.trimIndent(),
                ),
            ),
        ),
    )

    /**
     * Message id 7 and the dialog's peer chat-1 together form the TelegramPreviewKey used below.
     * The service flag is true exactly when serviceInfo is given.
     */
    private fun preview(text: String, outgoing: Boolean = false, media: TelegramMediaKind? = null, service: TelegramServiceInfo? = null) =
        TelegramMessagePreview(
            id = 7, media = media, outgoing = outgoing, senderName = "Ann", sentAt = "2024-05-01T10:00:00Z",
            service = service != null, serviceInfo = service, text = text,
        )

    /**
     * Group is the default kind because only group rows show a sender name; User rows show none.
     */
    private fun dialog(last: TelegramMessagePreview?, kind: TelegramPeerKind = TelegramPeerKind.Group) = TelegramDialog(
        archived = false, canSend = true, kind = kind, lastMessage = last, markedUnread = false, muted = false,
        peer = "chat-1", pinned = false, source = TelegramDialogSource.Account, title = "Team", unreadCount = 0,
        unreadMentions = 0, unreadReactions = 0,
    )

    /**
     * An empty TelegramPreviews means no preview has been fetched yet.
     */
    private fun line(dialog: TelegramDialog, previews: TelegramPreviews = TelegramPreviews(), typing: TelegramTyping? = null) =
        localizer.telegramRowLine(dialog, typing, previews)

    @Test
    fun rowTextShowsTypingSenderCollapsedTextPreviewsAndServiceLines() {
        // The typing event is for chat-1, the same peer as the dialog, so it replaces the message
        // text.
        val typing = TelegramTyping(TelegramTypingAction.Typing, "2024-05-01T10:00:05Z", "chat-1", "Bob", "user-2")
        assertEquals(TelegramRowLine("Bob", "typing…", typing = true), line(dialog(preview("hi")), typing = typing))
        // In a User dialog the typing line carries no sender even though the event names Bob.
        assertEquals(TelegramRowLine(null, "typing…", typing = true), line(dialog(preview("hi"), TelegramPeerKind.User), typing = typing))

        // Whitespace runs collapse; group rows name the sender, own messages read as "You".
        assertEquals(TelegramRowLine("Ann", "see you there"), line(dialog(preview("see\n\n  you there "))))
        assertEquals(TelegramRowLine("You", "ok"), line(dialog(preview("ok", outgoing = true))))
        assertEquals(TelegramRowLine(null, "ok"), line(dialog(preview("ok"), TelegramPeerKind.User)))
        // A dialog without a last message yields an empty line with no sender.
        assertEquals(TelegramRowLine(null, ""), line(dialog(null)))

        // A blank text waits for its preview, then shows it, or the media label when it came back empty.
        val photo = dialog(preview("", media = TelegramMediaKind.Photo))
        // A blank photo message with no fetched preview shows nothing yet, not even the sender.
        assertEquals(TelegramRowLine(null, ""), line(photo))
        val key = TelegramPreviewKey("chat-1", 7)
        // Once a preview exists under (chat-1, 7), its text is shown and the group sender comes
        // back.
        assertEquals(TelegramRowLine("Ann", "at the lake"), line(photo, TelegramPreviews(mapOf(key to "at the lake"))))
        // An empty fetched preview falls back to the media label from the catalog.
        assertEquals(TelegramRowLine("Ann", "Photo"), line(photo, TelegramPreviews(mapOf(key to ""))))

        // Service rows carry no sender; an unknown service kind falls back to the generic label.
        val left = TelegramServiceInfo(kind = "user_left", users = emptyList())
        // With an empty user list the actor is the message's sender, Ann.
        assertEquals(TelegramRowLine(null, "Ann left the group"), line(dialog(preview("", service = left))))
        // new_thing has no label of its own, and the generic key is not in this catalog, so its
        // name is the text.
        assertEquals("telegramMessageService", line(dialog(preview("", service = left.copy(kind = "new_thing")))).text)
    }

    @Test
    fun storeKeepsAnAccountsSnapshotsOnlyWhileTheAccountIsConnected() = runBlocking {
        // The cache writes to a fresh temporary directory, so no state carries over between runs.
        val logger = Logger("test", MemoryLogSink())
        val storage = object : SourceStorage {
            override val cache = SnapshotCache(Files.createTempDirectory("telegram-test").toFile(), logger)
            override val io: CoroutineContext = Dispatchers.Unconfined
            override val now: () -> Instant = { Instant.now() }
        }
        val disk = TelegramDisk(storage, CoroutineScope(Dispatchers.Unconfined), TelegramLocalMedia.None)
        // The store writes through this disk for account acc.
        val store = TelegramStore(disk, ChosenOwner("acc"))
        val status = TelegramAccountStatus(accountId = "acc", live = true, push = false, state = TelegramAccountState.Connected, synced = true, unreadChats = 2)

        // since() gives the ticket that keepOverview checks before writing.
        store.keepOverview(status, emptyList(), store.since())
        assertEquals(2, assertNotNull(store.overview()).value.status.unreadChats)
        // A disconnect pauses the account: its snapshots go and nothing is written until it connects again.
        val before = store.since()
        store.pause()
        // Refused twice over: the account is paused and its ticket comes from before the wipe.
        store.keepOverview(status, emptyList(), before)
        assertNull(store.overview())
        // Reconnecting only lifts the pause; the cleared snapshots are not restored.
        disk.noticed("acc", TelegramAccountState.Connected)
        assertNull(store.overview())
        // A fresh ticket taken after the reconnect writes again.
        store.keepOverview(status, emptyList(), store.since())
        assertNotNull(store.overview())
        // Forgetting everything wipes every account, and a ticket from before cannot write it back.
        val stale = store.since()
        // forgetAll also clears paused, so only the stale ticket keeps this write out.
        disk.forgetAll()
        store.keepOverview(status, emptyList(), stale)
        assertNull(store.overview())
    }
}
