/*
 * Like and view counts for a publication, held as text.
 */
package life.lifeos.core.designsystem

class PublicationCounts(val likes: String, val views: String)
