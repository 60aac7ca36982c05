package life.lifeos.feature.telegram.topics

import life.lifeos.core.featurekit.telegram.TopicManager

/**
 * The create-topic affordance's tap: asks the [manager] to create a topic.
 */
class CreateTopicAction(
    private val manager: TopicManager,
) : () -> Unit {
    /**
     * Each invocation forwards exactly one create call to the manager.
     */
    override fun invoke() {
        manager.create()
    }
}
