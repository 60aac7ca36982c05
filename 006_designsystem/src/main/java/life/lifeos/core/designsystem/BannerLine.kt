/*
 * One extra text line of a banner, with its own test id.
 */
package life.lifeos.core.designsystem

class BannerLine(val text: String, val testId: String)
