package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.strings.StringKeys

/** state-bearing controller for publishing an artifact as a site */
@Stable
class SiteControls(
    internal val origin: ArtifactViewing,
    internal val sites: SitePublishing,
    private val effects: SiteEffects,
) {
    /** the prompt on the screen, if any */
    var question by mutableStateOf<SiteQuestion?>(null)
        private set

    /** a publish was actually sent since the last question was raised */
    internal var sent by mutableStateOf(false)
        private set

    /** one command surface: taps route here against the view they were rendered from.
     *  `when` is exhaustive, so adding a SiteAction means answering it here. */
    fun perform(
        action: SiteAction,
        view: SiteView,
    ) {
        when (action) {
            SiteAction.Reload -> {
                sites.load(origin.roomId, true)
            }

            SiteAction.Publish -> {
                // Reset so that sent only reflects publishes made after this question was raised.
                sent = false
                question = SiteQuestion.Publish(sites.choice(origin.roomId, origin.artifact))
            }

            SiteAction.Withdraw -> {
                // the site kept in the question is the one confirming withdraws
                question = (view.phase as? SitePhase.Published)?.site?.let { SiteQuestion.Withdraw(site = it) }
            }

            SiteAction.Retry -> {
                // Only Unconfirmed, or Refused carrying a resend, is sent again; any other command
                // makes Retry a no-op.
                when (val command = view.command) {
                    is SiteCommand.Unconfirmed -> sites.send(origin.roomId, origin.artifact, command.resend)
                    is SiteCommand.Refused -> command.resend?.let { sites.send(origin.roomId, origin.artifact, it) }
                    else -> Unit
                }
            }

            // This does nothing unless the view is Published with a link URL.
            SiteAction.CopyLink -> {
                (view.phase as? SitePhase.Published)?.link?.url?.let(effects::copy)
            }

            SiteAction.ShareLink -> {
                (view.phase as? SitePhase.Published)?.link?.url?.let(effects.presenter::shareLink)
            }
        }
    }

    /** raises a question and clears the sent flag */
    internal fun ask(asked: SiteQuestion) {
        sent = false
        question = asked
    }

    /** withdraws the site held by a pending withdrawal question, then closes the question */
    fun confirm() {
        (question as? SiteQuestion.Withdraw)?.let { sites.withdraw(origin.roomId, origin.id, it.site) }
        // The question is closed even when it was not a withdrawal, so confirming a publish
        // question just dismisses it.
        question = null
    }

    /** sends the chosen publish */
    internal fun publish(choice: SiteChoice) {
        // The flag is set before the publish is handed off, so it is already true however that
        // call turns out.
        sent = true
        sites.publish(origin.roomId, origin.artifact, choice)
    }

    /** sends again what the current command carries, if it carries anything */
    internal fun retry(view: SiteView) {
        when (val command = view.command) {
            is SiteCommand.Unconfirmed -> sites.send(origin.roomId, origin.artifact, command.resend)
            is SiteCommand.Refused -> command.resend?.let { sites.send(origin.roomId, origin.artifact, it) }
            else -> Unit
        }
    }

    internal fun reload() {
        // The refusal for this artifact is cleared first, so the reload starts without the old
        // refused command.
        sites.clearRefusal(origin.id)
        sites.load(origin.roomId, true)
    }

    /** clears the question and the sent flag */
    fun dismiss() {
        question = null
        sent = false
    }
}

/**
 * Projects the site state of the viewed artifact: loads and watches its room, and combines the
 * room's site load with any command issued for the artifact.
 */
@Composable
public fun rememberSiteView(origin: ArtifactViewing, sites: SitePublishing): SiteView {
    val rooms by sites.rooms.collectAsStateWithLifecycle()
    val commands by sites.commands.collectAsStateWithLifecycle()

    // Load runs before watch in one coroutine; a new room id cancels this effect and starts both
    // again.
    LaunchedEffect(origin.roomId) {
        sites.load(origin.roomId)
        sites.watch(origin.roomId)
    }

    // The phase is looked up by room id, but the command by the viewing's own id.
    val view = SiteView(
        phase = SitePhase.of(rooms[origin.roomId], origin.artifact),
        command = commands[origin.id],
    )

    // Follows a pending publication, once per client request.
    val pending = view.phase as? SitePhase.Pending
    // The key is null whenever the phase is not Pending, so the effect then does nothing;
    // recompositions with the same request id never restart the follow.
    LaunchedEffect(pending?.publication?.clientRequestId) {
        pending?.let { sites.follow(origin.roomId, origin.artifact, it.publication) }
    }

    return view
}

/** Remembers the site controls for the viewed artifact, rebuilt when any of their inputs change. */
@Composable
public fun rememberSiteControls(
    origin: ArtifactViewing,
    sites: SitePublishing,
    presenter: ArtifactPresenter,
): SiteControls {
    val clipboard = rememberClipboardCopy()
    // A new clipboard also rebuilds the controls, so SiteEffects never holds a stale one.
    return remember(origin, sites, presenter, clipboard) {
        SiteControls(origin, sites, SiteEffects(presenter, clipboard))
    }
}

/** Shows the open site question, if any: the publish sheet or the withdraw confirmation. */
@Composable
public fun SiteQuestionDialog(
    controls: SiteControls,
    name: String,
) {
    // Composes nothing while no question is open.
    val question = controls.question ?: return
    val localizer = LocalLocalizer.current
    val cancel = DialogAction(localizer.text(StringKeys.commonCancel), "site-question-cancel", controls::dismiss)

    when (question) {
        is SiteQuestion.Publish -> SitePublishSheet(controls, question, name)

        is SiteQuestion.Withdraw -> ConfirmDialog(
            text = DialogText(
                message = localizer.text(
                    StringKeys.nativeArtifactsSiteWithdrawQuestion,
                    mapOf("name" to question.site.name),
                ),
            ),
            confirm = DialogAction(
                title = localizer.text(StringKeys.nativeArtifactsSiteWithdrawConfirm),
                testId = "site-withdraw-confirm",
                onClick = controls::confirm,
                destructive = true,
            ),
            cancel = cancel,
        )
    }
}

/** Reports the share action as hidden by the platform whenever [hidden] becomes true. */
@Composable
public fun ReportHiddenShare(hidden: Boolean, presenter: ArtifactPresenter) {
    // Keyed on the flag, so the report fires once each time it turns true, including first
    // composition; staying true never repeats it and turning false reports nothing.
    LaunchedEffect(hidden) {
        if (hidden) {
            presenter.reportHidden(mapOf(ArtifactAction.Share to ArtifactActionGap.Platform))
        }
    }
}
