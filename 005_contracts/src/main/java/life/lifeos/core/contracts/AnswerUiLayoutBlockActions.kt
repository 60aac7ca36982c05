/*
 * Serializable layout block holding a list of AnswerUiButton entries as one AnswerUiLayoutBlock.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class AnswerUiLayoutBlockActions(
  public val buttons: List<AnswerUiButton>,
) : AnswerUiLayoutBlock
