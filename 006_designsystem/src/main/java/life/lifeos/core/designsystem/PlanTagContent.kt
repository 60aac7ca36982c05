/*
 * Holds a plan tag's label and its PlanTagTone, both fixed once built.
 */
package life.lifeos.core.designsystem

class PlanTagContent(val label: String, val tone: PlanTagTone)
