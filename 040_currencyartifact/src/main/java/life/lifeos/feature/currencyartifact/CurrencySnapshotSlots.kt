/*
 * Holds a ColumnScope composable lambda, stored as a value callers can pass as slot content, that
 * draws one BodyL text line.
 */
package life.lifeos.feature.currencyartifact

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Artifact surface content that shows the currency-unavailable message. */
internal object CurrencySnapshotSlots {
    /**
     * Uses the same string key as CurrencyRenderer's unavailable text, so both messages read
     * alike.
     */
    internal val unavailableContent: @Composable ColumnScope.() -> Unit = {
        LifeOSText(text = text(StringKeys.nativeArtifactsCurrencyUnavailable), style = TextStyle.BodyL, color = Palette.inkSecondary)
    }
}
