package life.lifeos.feature.conversation.logic

import kotlinx.serialization.json.JsonElement

/** Исход разбора аргументов slash-команды: принятые значения или отказ с ошибкой. */
internal sealed interface SlashArguments {
  /** Аргументы приняты: [values] — значения по именам. */
  data class Parsed(val values: Map<String, JsonElement>) : SlashArguments

  /** Аргументы отклонены с [error]. */
  data class Refused(val error: SlashArgumentError) : SlashArguments
}
