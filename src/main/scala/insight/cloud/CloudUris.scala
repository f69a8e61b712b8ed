package insight.cloud

object CloudUris {
  /**
   * Both formats start with "//", so the URI keeps the scheme of the current page.
   */
  val LocalFormat = "//local.portal.example:9000/%s"
  val ProdFormat  = "//portal.example/%s"
}

/** Provides absolute URIs for the cloud service */
trait CloudUris {
  def environment: Environment

  /** The absolute URI for the given path on the cloud service. */
  def cloudUri(path: String): String = {
    if (environment == Environment.Local) {
      CloudUris.LocalFormat.format(path)
    } else {
      CloudUris.ProdFormat.format(path)
    }
  }
}
