/*
 * Names the three tones a plan tag can take: Reel, Post, Story.
 */
package life.lifeos.core.designsystem

enum class PlanTagTone { Reel, Post, Story }
