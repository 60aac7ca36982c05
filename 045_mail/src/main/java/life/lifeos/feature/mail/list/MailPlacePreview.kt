package life.lifeos.feature.mail.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.featurekit.sources.ChatPlace
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.overview.MailOverview

/** The Mail surface bound to one place: the inbox of that [ChatPlace]'s folder. */
@Composable
fun MailPlacePreview(
    services: MailServices,
    overview: MailOverview,
    place: ChatPlace,
) {
    // The surface backdrop with [MailInboxPreview]'s inbox inside, drawn as content on that surface.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surface)
            .testTag("mail-place-preview"),
    ) {
        CompositionLocalProvider(LocalOnSurface provides true) {
            MailInboxPreview(services, overview, place.folder)
        }
    }
}

/**
 * A read-only inbox of [folder], or of the overview's account when no folder is given.
 * Paints nothing until an account and a ready list are at hand.
 */
@Composable
fun MailInboxPreview(
    services: MailServices,
    overview: MailOverview,
    folder: String?,
) {
    val overviewState by overview.state.collectAsStateWithLifecycle()
    // The folder doubles as the account id; with neither a folder nor an account, return before
    // composing anything.
    val accountId = folder ?: overviewState.account?.id ?: return
    val shown = rememberInbox(services, overview, accountId) ?: return
    // Labels belong to the overview's account, so they are shown only when that account is the one
    // previewed.
    val labels = overviewState.labels.takeIf { overviewState.account?.id == accountId }.orEmpty()
    Column(modifier = Modifier.fillMaxSize()) {
        // The preview is inert: every folder bar and row callback is a no-op.
        MailFolderBar(
            labels = labels,
            choice = MailListChoice("INBOX", MailListFilter(), MailSearch(), {}, {}),
        )
        MailThreadsPane(
            ThreadsPane(shown, ListKind.Inbox, null, ""),
            ThreadsActions(ListActions({}, {}, {}), {}, {}),
        )
    }
}

/** The place's inbox list: the account feed's ready inbox, else the copy [MailListShelf] restores from disk. */
@Composable
private fun rememberInbox(
    services: MailServices,
    overview: MailOverview,
    accountId: String,
): MailThreadFeed.State? {
    val inbox = remember { MailListFilter().threads("INBOX", null) }
    val feed = remember(accountId) { overview.feeds.of(accountId) }
    val live by feed.state.collectAsStateWithLifecycle()
    // Keyed on accountId so a copy restored for another account is never shown.
    val stored = remember(accountId) { mutableStateOf<MailThreadFeed.State?>(null) }
    // The live feed counts only when it holds this exact inbox query and is ready.
    val inMemory = live.takeIf { it.query == inbox && it.phase == MailThreadFeed.Phase.Ready }
    // Keyed on whether the live list is usable, so the disk read runs only when it is not. If the
    // disk holds no copy, stored stays null and nothing paints.
    LaunchedEffect(accountId, inMemory == null) {
        if (inMemory == null) {
            stored.value = MailListShelf(services.disk, accountId).restore(query = inbox)
                ?.let {
                    MailThreadFeed.State(
                        query = inbox,
                        threads = it.value.threads,
                        phase = MailThreadFeed.Phase.Ready,
                        pages = it.value.pages,
                        savedAt = it.savedInstant,
                    )
                }
        }
    }
    // A ready live list wins over the disk copy, even a copy restored earlier.
    return inMemory ?: stored.value
}
