package life.lifeos.feature.conversation.logic

import life.lifeos.core.designsystem.icons.IconName

/** Кнопка-подсказка, как её показывает лента: название, иконка и move. */
data class ShownSuggestion(val id: String, val label: String, val icon: IconName?, val move: SuggestionMove)
