package life.lifeos.desktop.notify

/** Жизненный цикл наблюдения за уведомлениями: [start] запускает, [stop] останавливает. */
interface NoticeWatch {

    /** Запускает наблюдение. */
    fun start()

    /** Останавливает наблюдение. */
    fun stop()
}
