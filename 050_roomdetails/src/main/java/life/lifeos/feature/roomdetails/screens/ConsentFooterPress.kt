package life.lifeos.feature.roomdetails.screens

import life.lifeos.feature.roomdetails.model.DmHistoryConsentModel

/**
 * Нажатие кнопки подвала экрана согласия отдаётся прямо модели согласия.
 */
suspend fun consentFooterPress(
    model: DmHistoryConsentModel,
    button: FooterButton,
    state: DmHistoryConsentModel.State,
) {
    // The button's action runs against the view taken from the given state.
    model.press(button.action, state.view)
}
