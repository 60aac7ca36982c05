/*
 * Pairs a footer button's Compose modifier with a boolean lead flag.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.Modifier

internal class FooterButton(val modifier: Modifier, val lead: Boolean)
