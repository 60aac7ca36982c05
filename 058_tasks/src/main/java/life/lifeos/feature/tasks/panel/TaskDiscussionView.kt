/*
 * Shows a task's discussion as a scrolling list of notes above a message composer, driven by the
 * state flow of TaskDiscussionModel. TaskDiscussionView collects that state and starts the first
 * load when no snapshot exists. It also scrolls the list to the newest note. notes turns the state
 * into list items: a failure banner, a loading or empty placeholder, a button for older notes, and
 * the messages. DiscussionComposer edits the draft and sends it. Every suspending model call is
 * launched in the one scope from rememberCoroutineScope, so those calls are cancelled when the
 * view leaves composition.
 */
package life.lifeos.feature.tasks.panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ComposerButton
import life.lifeos.core.designsystem.ComposerFrame
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * The line range handed to the composer text field, from one line up to five.
 */
private val COMPOSER_LINES = 1..5

@Composable
fun TaskDiscussionView(model: TaskDiscussionModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Null when there is no snapshot or no messages. It keys the scroll effect below, so the
    // effect reruns only when the last note changes.
    val newestId = state.snapshot?.messages?.lastOrNull()?.id

    // Keyed on the model, so this runs once per model instance. It reads state.value directly and
    // skips reload when a snapshot is already held.
    LaunchedEffect(model) { if (model.state.value.snapshot == null) model.reload() }
    // New notes land at the bottom edge — reading follows them.
    LaunchedEffect(newestId) {
        if (newestId != null) {
            // Targets the last index of the list as currently laid out. With 12 items it scrolls
            // to index 11, and coerceAtLeast turns the -1 of an empty list into 0. Loading older
            // notes adds items at the top but leaves the newest id unchanged, so it causes no
            // scroll.
            listState.animateScrollToItem(
                (listState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0),
            )
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        LifeOSText(
            text(StringKeys.conversationTaskDiscussionHint),
            modifier = Modifier.fillMaxWidth().readableColumn()
                .padding(
                    start = Spacing.step4, top = Spacing.step1,
                    end = Spacing.step4, bottom = Spacing.step2,
                ),
            style = TextStyle.LabelL,
            color = Palette.inkMuted,
        )
        // weight(1f) gives the list all the height left between the hint and the composer.
        // Alignment.Bottom in spacedBy packs a short list against the composer instead of the top.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(
                start = Spacing.step4, top = Spacing.step2,
                end = Spacing.step4, bottom = Spacing.step4,
            ),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.Bottom),
        ) {
            notes(state, model, scope)
        }
        DiscussionComposer(
            state,
            model,
            onSend = { scope.launch { model.send() } },
        )
    }
}

/**
 * Items are emitted in this order: the failure banner, then either the loading placeholder or,
 * once a snapshot exists, the older button, the empty placeholder and the messages.
 */
private fun LazyListScope.notes(
    state: TaskDiscussionModel.State,
    model: TaskDiscussionModel,
    scope: CoroutineScope,
) {
    state.failure?.let { failure ->
        readable("failure") {
            Banner(
                text = LocalLocalizer.current.message(failure),
                testId = "task-discussion-retry",
                tone = BannerTone.Error,
                action = BannerAction(
                    title = text(StringKeys.conversationTaskDiscussionRetry),
                    testId = "task-discussion-retry-action",
                    onClick = { scope.launch { model.reload() } },
                ),
            )
        }
    }
    val snapshot = state.snapshot
    // Without a snapshot, only the banner or the loading placeholder can appear. Loading is
    // suppressed while a failure is shown, and the return skips every later item.
    if (snapshot == null) {
        if (state.failure == null) {
            readable("loading") {
                Box(Modifier.testTag("task-discussion-loading")) { TaskDiscussionPlaceholders.opening() }
            }
        }
        return
    }
    // The button appears only while snapshot.olderThan is set. It shows as busy while
    // state.loadingOlder is true.
    if (snapshot.olderThan != null) {
        readable("older") {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                LifeOSButton(
                    title = text(StringKeys.conversationTaskDiscussionOlder),
                    testId = "task-discussion-older",
                    kind = ButtonKind.Text,
                    size = ButtonSize.Compact,
                    busy = state.loadingOlder,
                    onClick = { scope.launch { model.loadOlder() } },
                )
            }
        }
    }
    if (snapshot.messages.isEmpty()) {
        readable("empty") {
            Box(Modifier.testTag("task-discussion-empty")) { TaskDiscussionPlaceholders.empty() }
        }
    }
    // Messages are keyed by id, so Compose keeps item identity when notes are added at either end.
    items(
        snapshot.messages,
        key = { it.id },
    ) { message ->
        Box(modifier = Modifier.readableColumn()) {
            // The room id comes from the model's scope, not from the message.
            TaskNote(message, model.scope.roomId)
        }
    }
}

// A keyed list item held to the readable column width.
private fun LazyListScope.readable(key: String, content: @Composable () -> Unit) {
    item(key = key) {
        Box(modifier = Modifier.readableColumn()) { content() }
    }
}

@Composable
private fun DiscussionComposer(
    state: TaskDiscussionModel.State,
    model: TaskDiscussionModel,
    onSend: () -> Unit,
) {
    // A send failure appears in the plates slot apart from the input row. The send button is
    // enabled only when state.canSend is true, and each text change goes to model.edit.
    ComposerFrame(
        null,
        modifier = Modifier.readableColumn(),
        plates = {
            state.sendFailure?.let { failure ->
                InlineStatus(
                    text = LocalLocalizer.current.message(failure),
                    modifier = Modifier.testTag("task-discussion-send-error"),
                    tone = InlineStatusTone.Error,
                )
            }
        },
        row = {
            val inputLabel = text(StringKeys.conversationTaskDiscussionComposerLabel)
            LifeOSTextField(
                placeholder = inputLabel,
                text = state.draft,
                onTextChange = model::edit,
                testId = "task-discussion-input",
                modifier = Modifier.weight(1f),
                kind = TextFieldKind.Capsule,
                lines = COMPOSER_LINES,
            )
            ComposerButton(
                icon = IconName.PAPER_PLANE,
                action = ChatAction(
                    label = text(StringKeys.chatComposerSend),
                    testId = "task-discussion-send",
                    perform = onSend,
                ),
                accent = true,
                enabled = state.canSend,
            )
        },
    )
}
