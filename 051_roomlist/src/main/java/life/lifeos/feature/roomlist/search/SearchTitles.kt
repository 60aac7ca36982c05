/*
 * Small, stateless Compose pieces used by the search results. They are the three section headers,
 * each a SectionHeader over a catalog string, plus a row with a small spinner for a section still
 * loading and a muted caption for a section that found nothing. They only draw what they are
 * given.
 */
package life.lifeos.feature.roomlist.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SpinnerSize
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

// The heads of the three result sections and the small in-section states.

@Composable
internal fun SearchContactsTitle() = SectionHeader(text(StringKeys.navigationContacts))

@Composable
internal fun SearchRoomsTitle() = SectionHeader(text(StringKeys.searchRoomsLabel))

@Composable
internal fun SearchMessagesTitle() = SectionHeader(text(StringKeys.searchMessagesLabel))

/** A section still searching: a small spinner beside [label]. */
@Composable
internal fun LoadingIndicator(label: String) {
    // The spinner and label sit side by side, centred vertically with a step2 gap between them.
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step2), verticalAlignment = Alignment.CenterVertically) {
        Spinner(size = SpinnerSize.Sm)
        LifeOSText(label, style = TextStyle.CaptionRegular, color = Palette.inkMuted)
    }
}

/** A section that answered with nothing. */
@Composable
internal fun SectionEmpty(message: String) {
    LifeOSText(message, style = TextStyle.CaptionRegular, color = Palette.inkMuted)
}
