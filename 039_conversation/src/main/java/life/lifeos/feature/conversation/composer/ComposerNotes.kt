/*
 * Renders the stack of notices above the message composer from ComposerModel state that is
 * collected with lifecycle awareness. ComposerNotes reads composer.status and shows, in a fixed
 * top-to-bottom order: the send-failure banner (with an optional open-settings action and a
 * recheck on resume), the video-compression banner, slash-command output and failure, the
 * agent-roster failure, the uncertain-send recovery, and finally at most one editing or reply
 * context bar. Every dismiss, retry, discard and cancel calls straight back into ComposerModel or
 * its slash and mentions parts. The notes keep no state of their own beyond remembered helpers and
 * a coroutine scope for the agent retry.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ReplyPreview
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.composer.LocationPermission
import life.lifeos.core.featurekit.device.SettingsPage
import life.lifeos.core.featurekit.device.rememberMicrophoneAccess
import life.lifeos.core.featurekit.device.rememberSystemSettings
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.header.PinText

/**
 * The composer's notes: its banners, the slash-command surfaces, the group-agent
 * note, the uncertain-send recovery and the editing / reply context bar.
 */
@Composable
internal fun ComposerNotes(composer: ComposerModel) {
    // Collection pauses while the lifecycle is below STARTED, and every new status snapshot
    // recomposes all of the notes below.
    val status by composer.status.collectAsStateWithLifecycle()
    // The close label is resolved once here so the banner's dismiss action can reuse it.
    val dismiss = text(StringKeys.commonClose)
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        val failure = status.failure
        if (failure != null) {
            // A failure without a permission gets no settings action. If settingsAction returns
            // null because the device has no app-permissions page, the banner still shows, just
            // without that action.
            val settings = status.settings?.let { settingsAction(composer, it) }
            // PermissionReturn stays in composition only while a permission-related failure is
            // shown, so its resume observer goes away once the failure is dismissed.
            if (status.settings != null) {
                PermissionReturn(composer)
            }
            Banner(
                failure,
                testId = "composer-send-error",
                modifier = Modifier,
                tone = BannerTone.Error,
                action = settings,
                dismiss =
                    BannerAction(
                        title = dismiss,
                        testId = "composer-send-error-action",
                        onClick = composer::dismissFailure,
                    ),
            )
        }
        // This check does not depend on the failure, so a failure banner and the compression
        // banner can appear together.
        if (status.compressing) {
            Banner(
                text(StringKeys.nativeAttachmentVideoCompressing),
                testId = "composer-video-compressing",
                modifier = Modifier,
                tone = BannerTone.Info,
            )
        }
        CommandNotes(composer)
        AgentsNote(composer)
        // Only the presence of the uncertain value matters here. UncertainNote reads its actions
        // from composer, and status.sending drives the busy state of its check button.
        val uncertain = status.uncertain
        if (uncertain != null) {
            UncertainNote(composer, status.sending)
        }
        when {
            // The branches are tried in order, so editing takes priority: with both editing and
            // replyTo set, only the editing bar appears.
            status.editing != null ->
                ContextBar(
                    ContextBarContent(
                        title = text(StringKeys.conversationMessageDraftsEditing),
                        snippet = status.editing!!.text,
                        cancelLabel = text(StringKeys.commonCancel),
                    ),
                    composer::cancelContext,
                )
            // The snippet is an excerpt of the replied-to message, built with the current
            // localizer. The bar's title is the author's display name.
            status.replyTo != null ->
                ContextBar(
                    ContextBarContent(
                        title = status.replyTo!!.author.displayName,
                        snippet = PinText.excerpt(status.replyTo!!, LocalLocalizer.current),
                        cancelLabel = text(StringKeys.conversationMessageDraftsCancelReply),
                    ),
                    composer::cancelContext,
                )
        }
    }
}

/**
 * The slash-command surfaces: a finished command's output (with its dismiss) and
 * a command failure.
 */
@Composable
private fun CommandNotes(composer: ComposerModel) {
    // Slash-command state comes from its own flow, so these banners update independently of
    // composer.status.
    val snapshot by composer.slash.state.collectAsStateWithLifecycle()
    val hide = text(StringKeys.conversationComposerHide)
    // Output and failure are checked separately. Both can be visible at once, with the output
    // above the failure.
    snapshot.output?.let { output ->
        Banner(
            output,
            testId = "command-output",
            modifier = Modifier,
            tone = BannerTone.Info,
            dismiss =
                BannerAction(hide, "command-output-close", onClick = composer.slash::dismissOutput),
        )
    }
    // This shares the "hide" label with the output banner but dismisses through a separate method,
    // so closing one leaves the other in place.
    snapshot.failure?.let { failure ->
        Banner(
            failure,
            testId = "slash-command-error",
            modifier = Modifier,
            tone = BannerTone.Error,
            dismiss =
                BannerAction(
                    hide,
                    "slash-command-error-action",
                    onClick = composer.slash::dismissFailure,
                ),
        )
    }
}

/**
 * The group-agent roster failure, with a retry.
 */
@Composable
private fun AgentsNote(composer: ComposerModel) {
    val agents by composer.mentions.agents.collectAsStateWithLifecycle()
    // With no roster error, nothing is rendered and the function returns before any scope is
    // remembered.
    val error = agents.error ?: return
    val scope = rememberCoroutineScope()
    val retry =
        BannerAction(
            title = text(StringKeys.conversationComposerRetry),
            testId = "group-agents-retry",
            icon = IconName.REFRESH,
        ) {
            // The room is read from composer.surroundings() at click time, not at composition
            // time, so the retry targets the room that is current when the button is pressed.
            scope.launch { composer.mentions.loadAgents(composer.surroundings().room) }
        }
    // The error value is inserted into the localized message under the "reason" key.
    Banner(
        text(StringKeys.conversationComposerAgentsFailed, mapOf("reason" to error)),
        testId = "group-agents-failed",
        modifier = Modifier,
        tone = BannerTone.Error,
        action = retry.beside(),
    )
}

/**
 * The action that opens the OS page where a revoked [permission] can be
 * re-enabled. When the device refuses to open it, a warning is logged and an
 * error toast is shown. Null when this target has no such page to offer.
 */
@Composable
private fun settingsAction(composer: ComposerModel, permission: PermissionSettings): BannerAction? {
    // The app-permissions page is checked on every composition. On a device without that page, the
    // function returns null.
    val system = rememberSystemSettings()
    if (!system.has(SettingsPage.AppPermissions)) {
        return null
    }
    // The failure text is resolved up front so the click handler only has to pass a ready string
    // to the toast.
    val failed = text(StringKeys.commonOpenSettingsFailed)
    return BannerAction(
        title = text(StringKeys.commonOpenSettings),
        testId = "composer-open-settings",
    ) {
        // The log key is built from permission.log; for example, a log value of "mic" would give
        // "mic_settings_unavailable". The room id is also attached, and the toast appears only
        // when opening the page fails.
        if (!system.open(SettingsPage.AppPermissions)) {
            composer.services.logger.warning(
                "${permission.log}_settings_unavailable",
                mapOf("room" to composer.roomId, "reason" to "settings_page_refused"),
            )
            composer.services.toasts.show(failed, ToastCenter.Kind.Error)
        }
    }
}

/**
 * Re-decides the revoked permission each time the screen resumes, e.g. when the
 * user comes back from the OS settings page, so granting it dismisses the prompt.
 */
@Composable
private fun PermissionReturn(composer: ComposerModel) {
    // The result callback is empty because this access object is only queried through granted(),
    // never used to request the permission.
    val microphone = rememberMicrophoneAccess {}
    // This runs on every ON_RESUME while it is composed, including the return from the OS settings
    // page.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // recheckPermission supplies the permission it asked about, and the lambda answers whether
        // that permission is granted now. If locationDevice is null, the in check is false, so
        // Location counts as not granted.
        composer.recheckPermission { asked ->
            when (asked) {
                PermissionSettings.Microphone -> microphone.granted()
                PermissionSettings.Location ->
                    composer.locationDevice?.permission() in GRANTED_LOCATION
            }
        }
    }
}

/**
 * The location permissions that count as granted: either precision suffices.
 */
private val GRANTED_LOCATION = setOf(LocationPermission.Precise, LocationPermission.Approximate)

/**
 * The uncertain-send recovery: a check (retry) and a discard action. The check
 * takes [sending] as its busy state.
 */
@Composable
private fun UncertainNote(composer: ComposerModel, sending: Boolean) {
    // This label becomes the column's content description, so assistive technology announces the
    // recovery controls as one labelled group.
    val boundary = text(StringKeys.chatSendRecoveryLabel)
    Column(
        modifier =
            Modifier.padding(horizontal = Spacing.step1).semantics {
                contentDescription = boundary
            },
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        // The unconfirmed message takes a nested localized string as its "subject" parameter.
        StatusLine(
            text(
                StringKeys.chatSendRecoveryUnconfirmed,
                mapOf("subject" to text(StringKeys.chatSendRecoveryMessage)),
            ),
            tone = StatusLineTone.Error,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.Top,
        ) {
            // The check button shows busy while status.sending is true, giving feedback while a
            // retry is in flight.
            LifeOSButton(
                text(StringKeys.chatSendRecoveryCheck),
                testId = "send-recovery-check",
                onClick = composer::retryUncertain,
                kind = ButtonKind.Secondary,
                size = ButtonSize.Compact,
                busy = sending,
            )
            // Discard has no busy state, so it stays usable while a check is in progress.
            LifeOSButton(
                text(StringKeys.chatSendRecoveryDiscard),
                testId = "send-recovery-discard",
                onClick = composer::dismissUncertain,
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
            )
        }
    }
}

/**
 * The "replying to …" / "editing" context bar, built on the designsystem
 * [ReplyPreview] with a cancel action.
 */
@Composable
private fun ContextBar(content: ContextBarContent, onCancel: () -> Unit) {
    // The editing bar and the reply bar share one cancel test id, and both cancel through the
    // onCancel they are given, which is composer::cancelContext in each case.
    ReplyPreview(
        title = content.title,
        text = content.snippet,
        dismiss =
            ChatAction(
                label = content.cancelLabel,
                testId = "composer-context-cancel",
                perform = onCancel,
            ),
    )
}
