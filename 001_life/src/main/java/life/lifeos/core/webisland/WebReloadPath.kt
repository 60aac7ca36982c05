package life.lifeos.core.webisland

import life.lifeos.core.network.Contour

/**
 * Обратная трансляция абсолютного life-os URL в относительный путь (путь, запрос, фрагмент).
 * Для URL вне контура или неразборчивого URL возвращает fallback.
 */
fun Contour.reloadPath(currentUrl: String?, fallback: String?): String? {
    val absolute = currentUrl?.let(WebNavigationPolicy::parse) ?: return fallback
    if (!isContourURL(absolute)) return fallback
    // Raw parts keep their percent-encoding; an absent query or fragment adds no "?" or "#".
    return absolute.rawPath.orEmpty() +
        absolute.rawQuery?.let { "?$it" }.orEmpty() +
        absolute.rawFragment?.let { "#$it" }.orEmpty()
}
