/*
 * Models a repository category as an open set. Seven fixed objects each carry their wire string in
 * raw, and Unknown keeps any other string unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryCategorySerializer::class)
sealed interface RepositoryCategory {
  val raw: String

  data object Code : RepositoryCategory {
    override val raw: String = "code"
  }

  data object Issues : RepositoryCategory {
    override val raw: String = "issues"
  }

  data object Reviews : RepositoryCategory {
    override val raw: String = "reviews"
  }

  data object CiSummary : RepositoryCategory {
    override val raw: String = "ci_summary"
  }

  data object CiLogs : RepositoryCategory {
    override val raw: String = "ci_logs"
  }

  data object Artifacts : RepositoryCategory {
    override val raw: String = "artifacts"
  }

  data object ConfidentialIssues : RepositoryCategory {
    override val raw: String = "confidential_issues"
  }

  /**
   * Keeps an unrecognised string as received in raw.
   */
  data class Unknown(override val raw: String) : RepositoryCategory

  companion object {
    val known = listOf(Code, Issues, Reviews, CiSummary, CiLogs, Artifacts, ConfidentialIssues)

    /**
     * Matching against known is exact and case-sensitive. For example, "ci_logs" gives CiLogs,
     * while "ci-logs" gives Unknown("ci-logs").
     */
    fun of(raw: String): RepositoryCategory = known.firstOrNull { value -> value.raw == raw } ?: Unknown(raw)

  }
}
