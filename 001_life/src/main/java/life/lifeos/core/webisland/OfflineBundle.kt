package life.lifeos.core.webisland

import java.io.File

/**
 * 离线页资源：入口文件 [index] 与资源根目录 [root]。
 */
data class OfflineBundle(val index: File, val root: File)
