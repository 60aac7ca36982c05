/*
 * Text selection: the excerpt, with start, end, startLine and endLine all typed Double.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class VerifiedArtifactContextSelectionText(val end: kotlin.Double, val endLine: kotlin.Double, val excerpt: kotlin.String, val start: kotlin.Double, val startLine: kotlin.Double) : VerifiedArtifactContextSelection
