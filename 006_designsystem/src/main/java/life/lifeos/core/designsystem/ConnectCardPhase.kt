package life.lifeos.core.designsystem

/**
 * Фаза карточки подключения: ровно ОДНА из трёх, а не три bool'а.
 *
 * Фаза `Request` несёт собственное CTA [Request.connect]; `Connecting` событий не имеет
 * вовсе; `Connected` имеет [Connected.account]/[Connected.rights]/[Connected.configure],
 * которых нет ни у одной другой фазы.
 */
sealed interface ConnectCardPhase {
    /** До подключения: [trust] — пояснение, [connect] — CTA подключения. */
    class Request(val trust: String, val connect: ChatAction) : ConnectCardPhase

    /** Подключение идёт; вместо CTA показывается [hint]. */
    class Connecting(val hint: String) : ConnectCardPhase

    /**
     * The phase after connecting. It has no connect CTA or hint, but it alone carries the account,
     * rights and configure action.
     */
    class Connected(
        val account: SummaryDetail,
        val rights: SummaryRights,
        val configure: ChatAction,
    ) : ConnectCardPhase
}
