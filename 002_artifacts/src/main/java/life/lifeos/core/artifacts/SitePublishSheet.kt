/*
 * Draws the sheet for publishing an artifact as a site. It reads the room's site list from
 * `controls.sites` and keeps the user's choice of target, either a new site or an existing one, in
 * remembered state. It shows the target field, any refusal text, and one button per available
 * action. Publish sends the chosen target, and every other action goes to `controls.perform`. Once
 * the view reaches `Published` after this sheet has sent, the published sheet is drawn in its
 * place.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.Choice
import life.lifeos.core.designsystem.ChoiceField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * SitePublishSheet — publishing the artifact as a site. The target field names where it goes
 * (a new site or one of the room's sites) and opens [SiteTargetPicker]; the sheet's actions
 * ([SiteView.answerActions]) publish the chosen target, retry or reload. Once a publish sent
 * from here has gone live, the sheet turns into the [SitePublishedSheet].
 */
@Composable
fun SitePublishSheet(
    controls: SiteControls,
    question: SiteQuestion.Publish,
    name: String,
) {
    val origin = controls.origin
    val view = rememberSiteView(origin, controls.sites)
    val published = view.phase as? SitePhase.Published
    // Both conditions are needed: a site that was already published before anything was sent from
    // here still shows the publish form.
    if (controls.sent && published != null) {
        SitePublishedSheet(controls, published, name)
        return
    }
    val localizer = LocalLocalizer.current
    val rooms by controls.sites.rooms.collectAsStateWithLifecycle()
    // Null until the room's site list has loaded as `Ready`. Any other load state leaves the
    // snapshot null.
    val snapshot = (rooms[origin.roomId] as? RoomSitesLoad.Ready)?.snapshot
    // The question's choice, else the one read once the room's sites arrive; a pick replaces both.
    var picked by remember(question) { mutableStateOf<SiteChoice?>(null) }
    // The user's pick wins, then the question's own choice, then one derived from the loaded
    // sites. With no pick, no preset and no loaded sites, `choice` is null.
    val choice = picked ?: question.choice ?: snapshot?.let { SiteChoice.of(it, origin.artifact) }
    var picking by remember(question) { mutableStateOf(false) }
    // Keyed by `controls`, so the sheet gets the same dismiss reference on every recomposition
    // until `controls` changes.
    val onDismiss = remember(controls) { controls::dismiss }
    val actions = view.answerActions()

    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(
            title = text(StringKeys.conversationSiteDialogTitle, mapOf("name" to name)),
            subtitle = view.line(text(StringKeys.conversationSiteDialogChecking), localizer),
        ),
    ) {
        // The side padding follows the surrounding sheet kind and falls back to a plain sheet's
        // gutter when none is provided.
        val gutter = (LocalSheetKind.current ?: SheetKind.Sheet).gutter
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = gutter, end = gutter, top = Spacing.step3),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // Without a known target nothing can be sent yet, so no field is offered.
            if (choice != null) {
                // The value shows the chosen site's name, or the new-site text when the choice has
                // no site.
                ChoiceField(
                    choice = Choice(
                        label = text(StringKeys.conversationSiteDialogTarget),
                        value = choice.site?.name ?: text(StringKeys.conversationSiteDialogNewSite),
                        placeholder = text(StringKeys.conversationSiteDialogNewSite),
                        testId = "site-publish-target",
                    ),
                    onOpen = { picking = true },
                    picker = {
                        SiteTargetPicker(picking, SiteTargetChoice(choice, snapshot?.sites.orEmpty())) { target ->
                            picking = false
                            // A null target, from a picker closed without a choice, closes it and
                            // leaves the current choice in place.
                            if (target != null) picked = target
                        }
                    },
                )
            }
            view.refusal(localizer)?.let { LifeOSText(it, TextStyle.Body, color = Palette.danger) }
            // The first action is drawn as primary and the rest as secondary. Only the action
            // currently in flight shows as busy.
            actions.items.forEachIndexed { index, action ->
                LifeOSButton(
                    title = text(action.titleKey),
                    testId = action.testId,
                    // Publish sends the chosen target; every other action runs as on the card.
                    onClick = {
                        if (action == SiteAction.Publish) choice?.let(controls::publish) else controls.perform(action, view)
                    },
                    kind = if (index == 0) ButtonKind.Primary else ButtonKind.Secondary,
                    busy = actions.busy == action,
                    fullWidth = true,
                    enabled = action != SiteAction.Publish || choice != null,
                )
            }
        }
    }
}
