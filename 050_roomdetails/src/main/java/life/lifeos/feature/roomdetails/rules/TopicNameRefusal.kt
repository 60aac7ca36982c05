/*
 * Reasons a topic name is refused: blank after trimming, or longer than 80 characters.
 */
package life.lifeos.feature.roomdetails.rules

enum class TopicNameRefusal {
    Required,
    TooLong,
}
