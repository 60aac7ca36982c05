/*
 * Renders the final card for a group call that has ended, centered inside the caller's modifier.
 * The call supplies the avatar stamp through groupFaces, the room title, the localized stage text
 * and the needsSettings flag. The surface supplies only the logger and the dismiss action handed
 * to EndedControls. Everything stacks in one column, so the controls always sit below the stage
 * text.
 */
package life.lifeos.feature.callscreen.group

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CallTileShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.feature.callscreen.EndedControlIds
import life.lifeos.feature.callscreen.EndedControlState
import life.lifeos.feature.callscreen.EndedControls

/**
 * Both control ids are fixed strings shared by every call, and they go into each EndedControlState
 * built below.
 */
private val IDS =
    EndedControlIds(
        settings = "group-call-open-settings",
        dismiss = "group-call-dismiss",
    )

/** Terminal group call card with the ended controls. */
@Composable
public fun GroupCallEnded(
    call: GroupCall,
    surface: GroupCallSurface,
    modifier: Modifier,
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // Padding is applied after surface, so the step5 inset lies inside the flat tile
        // background. The width cap stops the card at modalWidthS on wide screens and lets it fill
        // narrower ones.
        Column(
            Modifier.widthIn(max = Metrics.modalWidthS).fillMaxWidth()
                .surface(SurfaceTone.Flat, CallTileShape).padding(Spacing.step5),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AvatarStamp(
                content = groupFaces(call),
                modifier = Modifier.padding(bottom = Spacing.step2),
                size = AvatarSize.Xl,
            )
            // The title is held to one line, so a long room name cannot push the stage text and
            // controls further down.
            LifeOSText(call.roomTitle, TextStyle.TitleL, color = Palette.ink, textAlign = TextAlign.Center, maxLines = 1)
            // Stage text is announced politely by assistive tech as it arrives.
            LifeOSText(
                text = GroupCallText.stage(call, LocalLocalizer.current),
                style = TextStyle.Body,
                color = Palette.danger,
                textAlign = TextAlign.Center,
                modifier =
                    Modifier.testTag("group-call-failure").semantics {
                        liveRegion = LiveRegionMode.Polite
                    },
            )
            // This top padding adds to the column's step2 spacing, which sets the controls further
            // apart than the rows above them.
            Box(Modifier.padding(top = Spacing.step5)) {
                // The state is rebuilt from the current call on each recomposition, so
                // needsSettings follows the call as it changes.
                EndedControls(
                    state =
                        EndedControlState(
                            needsSettings = GroupCallText.needsSettings(call),
                            ids = IDS,
                        ),
                    logger = surface.logger,
                    dismiss = surface.actions::dismiss,
                    true,
                )
            }
        }
    }
}
