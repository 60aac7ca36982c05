/*
 * Turns the capability feed state into quick-action rows and the collapsed console's status line.
 * quickRows sends Video and Image rows through the feed state, with Ready cases going to readyRow,
 * while Brief and Post get fixed hints. statusLine maps Loading and Failed directly and hands
 * Ready to readyStatus. Both Ready helpers decide by checking which media kinds the capability
 * lists.
 */
package life.lifeos.feature.studio.model

import life.lifeos.core.contracts.MediaCapability
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import kotlin.math.roundToInt

/**
 * Failure code that switches the failed status hint to the owner-only message; any other code
 * leaves the hint null.
 */
private const val OWNER_REQUIRED = "media_owner_required"

/** Each QuickAction row's state given capability discovery; brief and post never wait on it. */
public fun quickRows(state: CapabilityFeed.State, actions: List<QuickAction>): List<QuickRow> = actions.map { action ->
    if (!action.needsGeneration) {
        // scenarioHint gives the brief hint for Brief and the post hint for every other action,
        // and only Post reaches that second case here.
        QuickRow(action, Words(scenarioHint(action)), enabled = true)
    } else {
        when (state) {
            CapabilityFeed.State.Loading -> QuickRow(action, Words(StringKeys.studioWorkLoading), enabled = false)
            is CapabilityFeed.State.Failed ->
                QuickRow(action, Words(StringKeys.studioQuickHintUnavailableNow), enabled = false)
            is CapabilityFeed.State.Ready -> readyRow(action, state.capability)
        }
    }
}

private fun scenarioHint(action: QuickAction): StringKey =
    if (action == QuickAction.Brief) StringKeys.studioQuickHintBrief else StringKeys.studioQuickHintPost

private fun readyRow(action: QuickAction, capability: MediaCapability): QuickRow {
    // Only Video and Image reach this helper, so every non-Video action is checked as an image
    // request.
    val kind = if (action == QuickAction.Video) MediaKind.Video else MediaKind.Image
    if (kind !in capability.kinds) {
        return QuickRow(action, Words(StringKeys.studioQuickHintUnavailable), enabled = false)
    }
    val hint = if (kind == MediaKind.Video) {
        // The maximum duration is rounded to the nearest whole second for the hint, so 7.5 becomes
        // 8.
        Words(StringKeys.studioQuickHintVideo, mapOf("seconds" to capability.maxDurationSeconds.roundToInt().toString()))
    } else {
        Words(StringKeys.studioQuickHintImage)
    }
    return QuickRow(action, hint, enabled = true)
}

/**
 * Collapsed-console status shown while capability is loading, unavailable, or partially enabled. Returns null
 * when capability covers both image and video.
 */
public fun statusLine(state: CapabilityFeed.State): StatusLine? = when (state) {
    // Loading has no icon and no retry, and the Failed branch is the only one that sets retry.
    CapabilityFeed.State.Loading -> StatusLine(
        icon = null,
        title = StringKeys.studioStatusLoadingStudio,
        hint = Words(StringKeys.studioStatusHintLoadingStudio),
        retry = false,
    )
    is CapabilityFeed.State.Failed -> StatusLine(
        icon = IconName.ALERT,
        title = StringKeys.studioStatusUnavailableNow,
        hint = ownerOnlyHint(state),
        retry = true,
    )
    is CapabilityFeed.State.Ready -> readyStatus(state.capability)
}

private fun readyStatus(capability: MediaCapability): StatusLine? {
    val image = MediaKind.Image in capability.kinds
    val video = MediaKind.Video in capability.kinds
    // Null means no status line is shown when both kinds are listed, and the else branch below
    // returns early when neither kind is.
    if (image && video) return null
    val hint = when {
        image -> StringKeys.studioStatusHintImageOnly
        video -> StringKeys.studioStatusHintVideoOnly
        else -> return StatusLine(
            icon = IconName.ERROR_CIRCLE,
            title = StringKeys.studioStatusOff,
            hint = Words(StringKeys.studioStatusHintDisabled),
            retry = false,
        )
    }
    return StatusLine(icon = IconName.CHECK_CIRCLE, title = StringKeys.studioStatusReady, hint = Words(hint), retry = false)
}

private fun ownerOnlyHint(failed: CapabilityFeed.State.Failed): Words? =
    if (failed.error.code == OWNER_REQUIRED) Words(StringKeys.studioCapabilityOwnerOnly) else null
