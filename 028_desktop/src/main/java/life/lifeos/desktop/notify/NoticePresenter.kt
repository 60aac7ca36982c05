package life.lifeos.desktop.notify

/**
 * Порт доставки системного уведомления. [show] просит показать или заменить уведомление,
 * [withdraw] снимает висящее.
 */
interface NoticePresenter {

    /** Показывает [notice]. */
    fun show(notice: DesktopNotice)

    /** Снимает висящее уведомление. */
    fun withdraw()

    /** Снимает одно уведомление чата [roomId]; по умолчанию ничего не делает. */
    fun dismiss(roomId: String) {}
}
