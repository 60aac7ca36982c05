/*
 * Selection of an image region as a rectangle: x and y, plus width and height, all Double.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class VerifiedArtifactContextSelectionImage(val height: kotlin.Double, val width: kotlin.Double, val x: kotlin.Double, val y: kotlin.Double) : VerifiedArtifactContextSelection
