/*
 * Returns why a topic name is refused, or null when it is accepted.
 */
package life.lifeos.feature.roomdetails.rules

/** Topic naming rules. */
object TopicName {
    fun refusal(name: String): TopicNameRefusal? = when {
        name.trim().isEmpty() -> TopicNameRefusal.Required
        // Length is measured after trimming, so 80 characters plus surrounding spaces still
        // passes.
        name.trim().length > 80 -> TopicNameRefusal.TooLong
        else -> null
    }
}
