package life.lifeos.core.telegram

import java.time.Instant

import life.lifeos.core.contracts.TelegramFolder

/**
 * Состояние экрана диалогов.
 *
 * `view`, т. е. то, что на экране, получается из этих полей, а не хранится отдельно.
 */
data class TelegramDialogFeedState(
    /** Вкладка, которая выбрана сейчас. */
    val place: TelegramDialogPlace = TelegramDialogPlace.All,
    /** То, что показываем, и синхронизировано ли оно. */
    val list: TelegramDialogList? = null,
    val folders: List<TelegramFolder> = emptyList(),
    /** Ответ сервера о том, живые ли данные. До первого ответа неизвестно. */
    val live: Boolean? = null,
    val loadingMore: Boolean = false,
    /** Почему нет того, что показывать. */
    val failure: TelegramReadFailure? = null,
    /** Почему не дозагрузилось следующее окно. Список при этом остаётся. */
    val moreFailure: TelegramReadFailure? = null,
    /** Почему не пришли папки. */
    val foldersFailure: TelegramReadFailure? = null,
    /** Когда снимок был сохранён. */
    val savedAt: Instant? = null,
) {
    /**
     * Что пользователь видит. Ошибка выигрывает у загрузки только тогда, когда списка
     * вовсе нет; пустой, но ещё не синхронизированный список показывается как загрузка.
     */
    val view: TelegramDialogView
        get() {
            // Read once so the null check narrows one value for every branch below.
            val shown = list
            return when {
                // Without a list, only failure can replace Loading; moreFailure and foldersFailure
                // never change the view.
                shown == null -> failure?.let(TelegramDialogView::Failed) ?: TelegramDialogView.Loading
                // Rows win even before sync and even when failure is set.
                shown.dialogs.isNotEmpty() -> TelegramDialogView.Rows(shown.dialogs)
                shown.synced -> TelegramDialogView.Empty
                else -> TelegramDialogView.Loading
            }
        }
}
