/*
 * One notice section; title is null for text before any framed title.
 */
package life.lifeos.core.notices

data class NoticeSection(
    val title: String?,
    val paragraphs: List<String>,
)
