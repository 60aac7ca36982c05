/*
 * Decides where a frame navigation goes. A lifeos-page: key found in pages opens that page, and a
 * URL that ExternalLink accepts opens externally, but each only with a user gesture; anything else
 * is blocked. Only data: URLs count as allowed resources.
 */
package life.lifeos.core.webisland

internal object HtmlFramePolicy {
  fun navigation(url: String, pages: Map<String, String>, userGesture: Boolean): HtmlFrameNavigation =
    when {
      url.startsWith("lifeos-page:") -> {
        val path = pages[url.substringAfter(':')] ?: return HtmlFrameNavigation.Block
        if (userGesture) HtmlFrameNavigation.Page(path) else HtmlFrameNavigation.Block
      }
      else ->
        ExternalLink.of(url)?.takeIf { userGesture }?.let { HtmlFrameNavigation.External(it) }
          ?: HtmlFrameNavigation.Block
    }

  fun allowsResource(url: String): Boolean = url.startsWith("data:", ignoreCase = true)
}
