package life.lifeos.core.designsystem

/** Найденная ссылка в тексте: подпись, адрес и позиция конца совпадения. */
internal class LinkMatch(val label: String, val url: String, val end: Int)
