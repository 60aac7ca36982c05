package life.lifeos.desktop.notify

/**
 * Запуск дочерних процессов, вынесенный за порт, чтобы его можно было подменить в тестах.
 */
interface NoticeProcesses {

    /** Запускает [command] и возвращает дескриптор процесса. */
    fun start(command: List<String>): Process

    /** Выполняет [task], дожидаясь его завершения. */
    fun await(task: () -> Unit)
}
