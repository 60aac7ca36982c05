package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Вид уведомления. Известные значения —
 * [Mention], [MissedCall], [TaskDone], [ScenarioFailed]; новые приходят как [Unknown]
 * и не ломают ленту уведомлений.
 */
@Serializable(with = NotificationKindSerializer::class)
public sealed interface NotificationKind {

    /** Serialized value matching the wire contract. */
    public val raw: String

    /** Упоминание. */
    public data object Mention : NotificationKind {
        /**
         * Must match the wire value exactly. of compares case-sensitively, so a renamed or recased
         * value would parse as Unknown.
         */
        override val raw: String = "mention"
    }

    /** Пропущенный звонок. */
    public data object MissedCall : NotificationKind {
        override val raw: String = "missed_call"
    }

    /** Задача выполнена. */
    public data object TaskDone : NotificationKind {
        override val raw: String = "task_done"
    }

    /** Сбой сценария. */
    public data object ScenarioFailed : NotificationKind {
        override val raw: String = "scenario_failed"
    }

    /** Фоллбэк для вида, которого ещё нет в контракте — уведомление всё равно показывается. */
    public data class Unknown(override val raw: String) : NotificationKind

    /**
     * of(x).raw always equals x, so unknown kinds are written back unchanged. A new kind must also
     * be listed in known, or it only ever parses as Unknown.
     */
    public companion object {
        /** Все известные значения в объявленном порядке. */
        public val known: List<NotificationKind> = listOf(
            Mention,
            MissedCall,
            TaskDone,
            ScenarioFailed,
        )

        /** Разбирает [raw]; неизвестное значение сохраняется как [Unknown], не падает. */
        public fun of(raw: String): NotificationKind = known.firstOrNull { it.raw == raw }
            ?: Unknown(raw)
    }
}
