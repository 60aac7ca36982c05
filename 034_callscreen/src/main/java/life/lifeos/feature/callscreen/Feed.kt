/*
 * Names the remote and local video feeds; other returns the opposite feed.
 */
package life.lifeos.feature.callscreen

internal enum class Feed {
    Remote, Local;
    val other: Feed get() = if (this == Remote) Local else Remote
}
