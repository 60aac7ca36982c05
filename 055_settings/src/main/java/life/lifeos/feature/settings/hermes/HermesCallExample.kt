/*
 * Builds a localized example of how to call the agent and shows it as selectable text in Compose.
 * The plain function serializes two JSON argument objects and substitutes them into a localized
 * template. One object is empty, for listing; the other names the agent and carries a localized
 * message.
 */
package life.lifeos.feature.settings.hermes

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

@Composable
fun HermesCallExample() {
  SelectionContainer {
    LifeOSText(hermesCallExample(LocalLocalizer.current), style = TextStyle.BodyS)
  }
}

internal fun hermesCallExample(localizer: Localizer): String {
  // An empty JsonObject serializes to {}, so the list placeholder in the template always shows
  // empty braces.
  val listArguments = JsonObject(emptyMap()).toString()
  val callArguments = JsonObject(
    mapOf(
      "agent" to JsonPrimitive("lifeos"),
      "message" to JsonPrimitive(localizer.text(StringKeys.nativeSettingsHermesExampleMessage)),
    ),
  ).toString()
  return localizer.text(
    StringKeys.nativeSettingsHermesCallExample,
    mapOf("listArguments" to listArguments, "callArguments" to callArguments),
  )
}
