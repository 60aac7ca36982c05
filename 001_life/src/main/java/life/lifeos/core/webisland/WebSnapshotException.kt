package life.lifeos.core.webisland

/**
 * Ошибка снимка веб-страницы эйленда с причиной [reason].
 */
class WebSnapshotException(
    val reason: String,
    cause: Throwable? = null,
) : Exception(reason, cause)
