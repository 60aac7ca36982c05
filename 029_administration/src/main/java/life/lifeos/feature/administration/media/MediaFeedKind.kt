/*
 * Enumerates two media feed kinds: Stalled and Incidents.
 */
package life.lifeos.feature.administration.media

enum class MediaFeedKind {
    Stalled,

    Incidents,
}
