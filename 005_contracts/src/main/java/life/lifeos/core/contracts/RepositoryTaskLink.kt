package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Link between a task and a repository resource. */
@Serializable
public data class RepositoryTaskLink(
  @SerialName("accessible")
  public val accessible: Boolean,
  @SerialName("codeLocation")
  public val codeLocation: RepositoryLinkedCodeLocation? = null,
  @SerialName("id")
  val id: String,
  @EncodeDefault
  @SerialName("nativeUrl")
  public val nativeUrl: String? = null,
  @SerialName("resource")
  public val resource: RepositoryResourceRef,
  @SerialName("revision")
  public val revision: Long,
  @Serializable(RepositoryTaskRefSerializer::class)
  @SerialName("task")
  public val task: RepositoryTaskRef,
  @SerialName("taskLocation")
  public val taskLocation: RepositoryTaskLocation? = null,
  @SerialName("taskNativeUrl")
  public val taskNativeUrl: String? = null,
  @SerialName("taskSourceLabel")
  public val taskSourceLabel: String? = null,
  @SerialName("taskTitle")
  public val taskTitle: String? = null,
  @EncodeDefault
  @SerialName("title")
  public val title: String? = null,
)
