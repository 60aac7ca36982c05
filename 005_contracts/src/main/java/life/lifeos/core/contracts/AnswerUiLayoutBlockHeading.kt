/*
 * Serializable heading layout block with required text and a numeric level that defaults to null
 * when omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class AnswerUiLayoutBlockHeading(
  public val level: Double? = null,
  public val text: String,
) : AnswerUiLayoutBlock
