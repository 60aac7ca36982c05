/*
 * Describes one footer button: label key, test id, a nullable consent action and a button kind
 * that defaults to Primary.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.strings.StringKey
import life.lifeos.feature.roomdetails.model.DmHistoryConsentModel

class FooterButton(
    val key: StringKey,
    val testId: String,
    val action: DmHistoryConsentModel.Action?,
    val kind: ButtonKind = ButtonKind.Primary,
)
