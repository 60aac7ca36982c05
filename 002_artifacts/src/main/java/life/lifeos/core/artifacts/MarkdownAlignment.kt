/*
 * Enumerates start, center and end alignment for markdown layout.
 */
package life.lifeos.core.artifacts

enum class MarkdownAlignment { Start, Center, End }
