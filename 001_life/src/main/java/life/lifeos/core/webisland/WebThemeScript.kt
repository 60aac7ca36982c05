package life.lifeos.core.webisland

/**
 * Скрипты темы для документов эйленда: выбор темы пишется в localStorage под ключом
 * `lifeos:theme`.
 */
public object WebThemeScript {

    /**
     * Stores the theme choice in localStorage; meant to run at document start.
     */
    public fun atDocumentStart(dark: Boolean): String =
        "try{localStorage.setItem(\"lifeos:theme\",\"${choice(dark)}\")}catch(e){}"

    /**
     * Stores the theme choice and stamps `data-theme` on the root element of a loaded page.
     */
    public fun forLoadedPage(dark: Boolean): String =
        "${atDocumentStart(dark)};document.documentElement.dataset.theme=\"${choice(dark)}\";"

    /**
     * Собирает один документ-старт-скрипт из частей: тема и слот сессии.
     * Возвращает null, когда частей нет.
     */
    public fun documentStart(dark: Boolean?, slot: String?): String? {
        // The theme part goes before the slot part, joined by newlines. The theme's try/catch
        // keeps a storage error from stopping the slot code.
        val parts = listOfNotNull(dark?.let(::atDocumentStart), slot)
        return if (parts.isEmpty()) null else parts.joinToString("\n")
    }

    private fun choice(dark: Boolean): String = if (dark) "dark" else "light"
}
