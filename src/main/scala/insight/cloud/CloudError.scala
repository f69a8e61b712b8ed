/*
 * Defines exceptions for not-found, forbidden and user errors, plus helpers that throw them at
 * once.
 */
package insight.cloud

object CloudError {
  case class NotFound() extends RuntimeException
  case class Forbidden(preMessage: Option[String] = None) extends RuntimeException
  case class UserError(header: String, preMessage: String) extends RuntimeException

  /**
   * Each helper throws rather than returns, so its inferred type is Nothing and a call fits
   * anywhere.
   */
  def notFound()                               = throw NotFound()
  def forbidden()                              = throw Forbidden()
  def forbidden(preMessage: String)            = throw Forbidden(Some(preMessage))
  def user(header: String, preMessage: String) = throw UserError(header, preMessage)
}
