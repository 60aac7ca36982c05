package life.lifeos.feature.conversation.logic

import life.lifeos.core.featurekit.TaskViewFocus
import life.lifeos.core.navigation.CreateAgentRoute
import life.lifeos.core.navigation.Navigator

/** Выполнение [SuggestionMove]: переход на создание агента или открытие вида задач. */
internal class ScreenMoves(
  /** Навигатор берётся лениво, в момент выполнения move. */
  private val navigator: () -> Navigator?,
  private val views: TaskViewFocus,
) {
  fun open(move: SuggestionMove) {
    when (move) {
      // If the navigator is null when the move runs, nothing happens.
      SuggestionMove.OpenAgentCreate -> navigator()?.push(CreateAgentRoute)
      // Расписания — вид «scheduled» в задачах.
      SuggestionMove.OpenTasksScheduled -> views.open(SCHEDULED)
      // The other moves act on the message and are run where it is shown.
      else -> Unit
    }
  }

  private companion object {
    const val SCHEDULED = "scheduled"
  }
}
