/*
 * Renders a currency snapshot as an artifact card. The snapshot and a locale-aware writer are
 * turned into a display face, and a null face falls back to an unavailable surface instead of the
 * card. Otherwise the face's title and caption form the headline, its region text becomes the
 * card's accessibility description, and its pairs are listed below. A pair's source line is shown
 * only when the face does not mark the source as shared.
 */
package life.lifeos.feature.currencyartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.artifacts.ArtifactActionSet
import life.lifeos.core.artifacts.ArtifactActionTarget
import life.lifeos.core.artifacts.ArtifactCardFrame
import life.lifeos.core.artifacts.ArtifactFrameSpec
import life.lifeos.core.artifacts.ArtifactHeadline
import life.lifeos.core.artifacts.ArtifactSurface
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.CurrencySnapshot
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.NumberText

@Composable
public fun CurrencySnapshotView(
    snapshot: CurrencySnapshot,
    origin: ArtifactViewing,
) {
    val localizer = LocalLocalizer.current
    val format = rememberTimeFormat()
    // The face is rebuilt whenever the snapshot, localizer or time format changes, because the
    // date lambda captures the current format and its time zone.
    val face = remember(snapshot, localizer, format) {
        // Days are turned into an instant at the start of that day in the formatter's time zone,
        // because numericDayMonth formats instants rather than dates.
        val writing = CurrencyWriting(
            localizer = localizer,
            numbers = NumberText(localizer),
            day = { day ->
                format.numericDayMonth(day.atStartOfDay(format.timeZone).toInstant())
            },
        )
        CurrencyText.face(snapshot, writing)
    }

    // Returning early skips the headline, the frame spec and the card entirely.
    if (face == null) {
        CurrencyUnavailable()
        return
    }

    val headline = ArtifactHeadline(IconName.COINS, face.title, face.caption)
    // The spec is recreated only when the origin or the headline changes; it carries no card
    // actions.
    val spec = remember(origin, headline) {
        ArtifactFrameSpec(
            target = ArtifactActionTarget(origin),
            headline = headline,
            actions = ArtifactActionSet.None,
        )
    }

    ArtifactCardFrame(
        spec = spec,
        modifier = Modifier.semantics { contentDescription = face.region },
        cover = {},
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = Spacing.step3, end = Spacing.step3, bottom = Spacing.step3),
                verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            ) {
                // A hairline goes only before the second and later pairs, so one pair gets none
                // and three pairs get two.
                face.pairs.forEachIndexed { index, pair ->
                    if (index > 0) Hairline()
                    CurrencyPair(pair, showsSource = !face.sharedSource)
                }
            }
        },
    )
}

@Composable
private fun CurrencyPair(
    pair: CurrencyPairFace,
    showsSource: Boolean,
) {
    // Merging descendants lets accessibility services read the rate, amount and source of one pair
    // as a single item.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { },
        verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
    ) {
        LifeOSText(
            text = pair.rate,
            style = TextStyle.TitleL,
            color = Palette.ink,
        )
        // When a pair has no amount, its line is omitted rather than left blank.
        pair.amount?.let {
            LifeOSText(
                text = it,
                style = TextStyle.BodyS,
                color = Palette.inkSecondary,
            )
        }
        if (showsSource) {
            LifeOSText(
                text = pair.source,
                style = TextStyle.Caption,
                color = Palette.inkMuted,
            )
        }
    }
}

@Composable
private fun CurrencyUnavailable() {
    // The test tag lets UI tests detect the fallback shown for a null face.
    ArtifactSurface(
        modifier = Modifier.testTag("currency-unavailable"),
        content = CurrencySnapshotSlots.unavailableContent,
    )
}
