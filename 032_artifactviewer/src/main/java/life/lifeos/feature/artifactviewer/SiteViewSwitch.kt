/*
 * Draws a raised pill-shaped row that holds a segmented control over every SiteDevice entry,
 * followed by whatever trailing content the caller passes in. It also draws a separate compact
 * publish icon button. The row keeps no selection state of its own: it shows the `device` it is
 * given and reports taps through `onSelect`, so the caller must feed the new choice back in. The
 * publish button checks the view's actions with sharing turned off. It draws nothing when the bar
 * already carries publishing or when Publish is not among the offered items.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.artifacts.SiteAction
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The Safe HTML dialog's device viewport switch plus its optional trailing actions,
 * laid out in one raised pill-shaped row.
 */
@Composable
internal fun SiteViewSwitch(
    device: SiteDevice,
    onSelect: (SiteDevice) -> Unit,
    modifier: Modifier = Modifier,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    val localizer = LocalLocalizer.current
    // The label is read here, outside the semantics lambda, and becomes the content description
    // for the whole device control.
    val groupDescription =
        localizer.text(StringKeys.conversationSafeHtmlDeviceLabel)
    Row(
        modifier =
            modifier
                .surface(SurfaceTone.Raised, shape = PillShape)
                .padding(Spacing.step1)
                .testTag("safe-html-controls"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tabs follow the declaration order of SiteDevice.entries, each labelled with its
        // localized titleKey. `device` should be one of these entries.
        SegmentedControl(
            items =
                SiteDevice.entries.map { viewport ->
                    TabItem(viewport, localizer.text(viewport.titleKey))
                },
            selection = device,
            onSelect = onSelect,
            testId = "safe-html-dialog-device",
            modifier =
                Modifier
                    .width(LayoutMetrics.xl9 + LayoutMetrics.xl3)
                    .semantics { contentDescription = groupDescription },
        )
        // Trailing content runs last in the same RowScope, so it sits after the fixed-width
        // control.
        trailing()
    }
}

/** The publish button, shown when the view offers publishing and the bar doesn't carry it. */
@Composable
internal fun SitePublishCircle(site: SitePublication) {
    val actions = site.view.actions(canShare = false)
    // Returning early emits nothing at all, so the padding stays out of the layout too.
    if (site.publishInBar || SiteAction.Publish !in actions.items) return
    // The busy spinner shows only while Publish is the action the view reports as busy.
    IconButton(
        icon = IconName.GLOBE,
        label =
            text(StringKeys.conversationSiteActionPublish),
        testId = "safe-html-dialog-publish",
        onClick = { site.controls.perform(SiteAction.Publish, site.view) },
        kind = IconButtonKind.FilledCompact,
        busy = actions.busy == SiteAction.Publish,
        modifier = Modifier.padding(start = Spacing.step1),
    )
}
