/*
 * Renders the Telegram search screen from two sources: the local chat matches and a global search
 * split into people and message sections. TelegramSearchContent collects the model, global-search
 * and preview state, asks for previews of the matched dialogs, and passes a SearchResults bundle
 * with retry callbacks to SearchPage. SearchResultsList optionally adds an offline notice above
 * Results. Results picks either a lazy list of sections or a centered empty state. Each section
 * builder maps a Section state (Idle, Loading, Ready or Failed) to result rows, a skeleton or a
 * failure banner.
 */
package life.lifeos.feature.telegram.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramMessageHit
import life.lifeos.core.contracts.TelegramPeerHit
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.connection.ReloadOnRecovery
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.telegramMediaKey
import life.lifeos.core.telegram.telegramRowLine

/** The saved-messages chat gets the saved avatar; any other chat its own. */
internal fun SearchLook.chatAvatar(dialog: TelegramDialog): AvatarContent =
    if (dialog.saved == true) AvatarContent.Saved else avatar(dialog.photo, dialog.title, dialog.peer)

/** Telegram search screen: collects the search state and renders the search page. */
@Composable
internal fun TelegramSearchContent(
    account: TelegramAccountClient,
    model: TelegramSearchModel,
    actions: SearchActions,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below started, so these
    // values can lag until the screen is visible again.
    val chats by model.chats.state.collectAsStateWithLifecycle()
    val global by model.global.state.collectAsStateWithLifecycle()
    val previews by account.previews.previews.collectAsStateWithLifecycle()
    val l = LocalLocalizer.current
    // Ask the preview worker for the previews of the matched dialogs.
    val rows = chats.dialogs
    // Keyed on the dialog list, the effect restarts whenever the matches change and requests
    // previews for every index; an empty match list requests nothing.
    LaunchedEffect(rows) { if (rows.isNotEmpty()) account.previews.look(rows, rows.indices) }
    // The lambda captures the current previews, so rows rebuilt after a recomposition show preview
    // lines that arrived since.
    val rowLine = { d: TelegramDialog -> telegramRowLine(l, d, null, previews) }
    val look = SearchLook(rowLine, account::avatarOf)
    // Reload once the connection recovers.
    ReloadOnRecovery(chats.saved) { model.recovered() }
    SearchPage(
        SearchResults(chats, global, look, SearchRetries(model.global::retryPeople, model.global::retryMessages)),
        actions,
        model::choose,
    )
}

/** Search results; when the chat matches are saved (offline) ones, an offline notice
 * sits above them. */
@Composable
internal fun SearchResultsList(results: SearchResults, actions: SearchActions) {
    // Live (not saved) matches render directly, without the extra column or notice.
    if (!results.chats.saved) {
        Results(results, actions)
        return
    }
    Column(Modifier.fillMaxSize()) {
        InlineStatus(
            text(StringKeys.nativeTelegramSearchOffline),
            Modifier.fillMaxWidth()
                .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
                .testTag("telegram-search-offline"),
            InlineStatusTone.Info,
        )
        // weight(1f) gives the results the height left under the notice, so the lazy list fills
        // the rest of the column instead of being measured unbounded.
        Box(Modifier.weight(1f)) { Results(results, actions) }
    }
}

@Composable
private fun Results(results: SearchResults, actions: SearchActions) {
    // The list shows if any part still has something to show. Chat matches exist or are loading.
    // People are Loading, Failed or non-empty Ready. Messages are anything but an empty Ready.
    // Example: kind Chats with no matches and not loading, people Idle, messages Ready and empty
    // gives the empty state. With messages Idle instead, the list is shown but its sections draw
    // nothing.
    val global = results.global
    // Chat matches are shown only for the chats search kind.
    val chatMatches = if (global.kind == SearchKind.Chats) results.chats.dialogs else emptyList()
    // No chat matches, and none still loading.
    val chatsSettled = chatMatches.isEmpty() &&
        (global.kind != SearchKind.Chats || !results.chats.loading)
    if (!chatsSettled || global.people.isPending() || !global.messages.isEmptyReady()) {
        val fmt = rememberTimeFormat()
        LazyColumn(Modifier.fillMaxSize().testTag("telegram-search-results")) {
            if (chatMatches.isNotEmpty()) {
                sectionHeader(StringKeys.telegramListSearchChats)
                val chatItem = DialogItemContent(chatMatches, fmt, results, actions)
                // The "chat-", "peer-" and "msg-" key prefixes keep item keys from colliding
                // across sections in the one LazyColumn.
                items(chatMatches.size, key = { "chat-${chatMatches[it].peer}" }) { index -> with(chatItem) { invoke(index) } }
            }
            peopleSection(global.people, results, actions)
            messagesSection(global.messages, results, actions)
        }
        return
    }
    // Centered empty state.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Reached only once chats, people and messages have all settled with nothing to show.
        EmptyState(icon = IconName.SEARCH, title = text(StringKeys.telegramListSearchNothing),
            testId = "telegram-search-nothing",
            message = text(StringKeys.nativeTelegramListSearchHint))
    }
}

/** Settled with no results. */
private fun <Item> Section<Item>.isEmptyReady() = this is Section.Ready && items.isEmpty()

/** True unless the section is idle or settled with no results. */
private fun <Item> Section<Item>.isPending() = this !is Section.Idle && !isEmptyReady()

/**
 * The header key is derived from the string key's value, so each section header gets its own
 * stable key.
 */
private fun LazyListScope.sectionHeader(key: StringKey) {
    item(key = "head-${key.value}") { SectionHeader(text(key)) }
}

private fun LazyListScope.peopleSection(
    s: Section<TelegramPeerHit>, results: SearchResults, actions: SearchActions,
) {
    // An idle section or a settled empty one adds nothing to the list, not even its header.
    if (s is Section.Idle || s.isEmptyReady()) return
    sectionHeader(StringKeys.telegramListSearchGlobal)
    when (s) {
        is Section.Ready -> items(s.items, key = { "peer-${it.peer}" }) { hit ->
            PeopleRow(hit, results.look, PeerHitOpen(actions, hit))
        }
        Section.Loading -> item(key = "people-loading") { Searching("telegram-search-people-loading") }
        is Section.Failed -> item(key = "people-failed") {
            Failure(s, results.retries.people, "telegram-search-people-failed")
        }
        // Never reached because of the early return above; the branch keeps the when exhaustive.
        Section.Idle -> {}
    }
}

private fun LazyListScope.messagesSection(
    s: Section<TelegramMessageHit>, results: SearchResults, actions: SearchActions,
) {
    if (s is Section.Idle || s.isEmptyReady()) return
    sectionHeader(StringKeys.telegramListSearchMessages)
    when (s) {
        is Section.Ready -> items(s.items, key = { "msg-${it.peer}-${it.message.id}" }) { hit ->
            MessageRow(hit, results.look, MessageHitOpen(actions, hit))
        }
        Section.Loading -> item(key = "messages-loading") { Searching("telegram-search-messages-loading") }
        is Section.Failed -> item(key = "messages-failed") {
            Failure(s, results.retries.messages, "telegram-search-messages-failed")
        }
        Section.Idle -> {}
    }
}

/** A person/channel result row. */
@Composable
private fun PeopleRow(hit: TelegramPeerHit, look: SearchLook, onOpen: () -> Unit) {
    // An empty subtitle becomes null, so ListRow gets no subtitle at all.
    val sub = peopleSub(hit).ifEmpty { null }
    ListRow(hit.title, "telegram-search-person", onOpen,
        sub = sub, leading = RowLeading.Avatar(look.avatar(hit.photo, hit.title, hit.peer)))
}

/** A person/channel result's `@address` plus member/subscriber count — channels
 * count subscribers, chats members. Empty when Telegram supplies neither, so
 * [PeopleRow] shows no subtitle. */
@Composable
private fun peopleSub(hit: TelegramPeerHit): String {
    val members = hit.members
    // listOfNotNull drops the missing parts before joining. Example: username "abc" on a channel
    // with members 120 gives "@abc · " followed by the subscribers text for 120. With no username
    // and null members the result is "".
    return listOfNotNull(
        hit.username?.let { "@$it" },
        when {
            // A null count omits the count part entirely, whatever the peer kind.
            members == null -> null
            hit.kind == TelegramPeerKind.Channel ->
                text(StringKeys.telegramListSearchSubscribers, mapOf("count" to members))
            else -> text(StringKeys.telegramListSearchMembers, mapOf("count" to members))
        },
    ).joinToString(" · ")
}

/** A message hit: chat title over the sender prefix and the message text, or for
 * media without text its file name or media kind. */
@Composable
private fun MessageRow(hit: TelegramMessageHit, look: SearchLook, onOpen: () -> Unit) {
    val message = hit.message
    // Example: senderName "Ann" gives the prefix "Ann: ". A null sender gives no prefix.
    val sender = message.senderName?.let { "$it: " } ?: ""
    // Empty text falls back to the file name, then to the localized media kind. A media message
    // with no text and no file name shows only its kind label.
    val body = message.text.ifEmpty { message.fileName ?: text(telegramMediaKey(message.media)) }
    ListRow(hit.title, "telegram-search-message", onOpen,
        leading = RowLeading.Avatar(look.avatar(hit.photo, hit.title, hit.peer)),
        sub = sender + body, subLines = 1)
}

/** A global-search section's in-flight state: a row skeleton, announced politely
 * to accessibility services. */
@Composable
internal fun Searching(testId: String) {
    RowSkeletons(
        text(StringKeys.telegramListSearchSearching),
        Modifier.testTag(testId).semantics(mergeDescendants = false) {
            liveRegion = LiveRegionMode.Polite
        },
        rows = 3,
    )
}

/** A failed global section: a failure banner (a warning when the section may retry,
 * an error otherwise) plus a retry button where the section may retry. */
@Composable
private fun Failure(section: Section.Failed, retry: () -> Unit, testId: String) {
    Column(
        Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step1),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        Banner(
            text(StringKeys.nativeTelegramListSearchFailed), testId,
            tone = if (section.mayRetry) BannerTone.Warning else BannerTone.Error,
        )
        // The retry button appears only when mayRetry is true, and it calls the section's retry
        // callback from SearchRetries.
        if (section.mayRetry) {
            LifeOSButton(
                text(StringKeys.telegramListSearchRetryFull), "$testId-retry", retry,
                kind = ButtonKind.Outline, size = ButtonSize.Compact, icon = IconName.REFRESH,
                enabled = true,
            )
        }
    }
}
