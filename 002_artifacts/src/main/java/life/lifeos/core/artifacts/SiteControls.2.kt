package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.strings.StringKeys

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
    val cancel = DialogAction(localizer.text(StringKeys.CommonCancel), "site-question-cancel", controls::dismiss)

    when (question) {
        is SiteQuestion.Publish -> SitePublishSheet(controls, question, name)

        is SiteQuestion.Withdraw -> ConfirmDialog(
            text = DialogText(
                message = localizer.text(
                    StringKeys.NativeArtifactsSiteWithdrawQuestion,
                    mapOf("name" to question.site.name),
                ),
            ),
            confirm = DialogAction(
                text = localizer.text(StringKeys.NativeArtifactsSiteWithdrawConfirm),
                testTag = "site-withdraw-confirm",
                onClick = controls::confirm,
                destructive = true,
            ),
            dismiss = cancel,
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
