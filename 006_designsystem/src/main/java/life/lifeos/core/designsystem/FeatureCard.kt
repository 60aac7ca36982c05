package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A list card of feature/benefit rows, each a leading icon and a line of text.
 * A convenience over [FeatureListOfItems] for the common icon+text shape.
 *
 * @param items The rows, each `{ text, icon }`.
 */
@Composable
fun FeatureCard(
    items: List<FeatureCardItem>,
    modifier: Modifier = Modifier,
) {
    // Each row becomes a FeatureListItem with its icon passed explicitly, so the CHECK default
    // never applies here.
    FeatureList(
        items = items.map { FeatureListItem(text = it.text, icon = it.icon) },
        modifier = modifier,
    )
}
