/*
 * Pairs a remote image source with its image node for one page.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.RemoteImageSource

class UiPicturePage(val source: RemoteImageSource, val image: UiImageNode)
