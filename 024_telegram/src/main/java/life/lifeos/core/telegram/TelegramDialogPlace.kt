package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramFolder

/**
 * Где сейчас открыт список диалогов.
 */
sealed interface TelegramDialogPlace {
    /** Запрос окна этой вкладки, начиная с курсора [before]. */
    fun query(before: String?): TelegramDialogQuery

    /** Все чаты, без фильтра. */
    data object All : TelegramDialogPlace {
        override fun query(before: String?) = TelegramDialogQuery(
            before = before,
        )
    }

    /**
     * Папка Telegram, id от 2.
     */
    data class Folder(val id: Int) : TelegramDialogPlace {
        init {
            // Any id below 2 throws IllegalArgumentException at construction.
            require(id >= 2) { "папка Telegram — id от 2" }
        }

        override fun query(before: String?) = TelegramDialogQuery(
            before = before,
            folder = id,
        )

        /**
         * toIntExact throws ArithmeticException above Int.MAX_VALUE; an id that fits but is below
         * 2 still fails in init.
         */
        companion object {
            /** [TelegramFolder.id] приходит int64; значение вне Int даёт исключение. */
            fun of(folder: TelegramFolder): Folder = Folder(Math.toIntExact(folder.id))
        }
    }

    /**
     * Чаты из архива.
     */
    data object Archive : TelegramDialogPlace {
        /**
         * Archive is a flag rather than a folder id, so no id check applies.
         */
        override fun query(before: String?) = TelegramDialogQuery(
            before = before,
            archived = true,
        )
    }
}
