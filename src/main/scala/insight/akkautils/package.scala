/*
 * Supplies implicit Akka HTTP marshallers that turn a Renderable view, alone or paired with a
 * status code, into a UTF-8 HTML response body built from its render output.
 */
package insight

import akka.http.scaladsl.marshalling.{Marshaller, ToResponseMarshaller}
import akka.http.scaladsl.model.{ContentTypes, HttpEntity, HttpResponse, StatusCode}
import insight.mustache.Renderable

package object akkautils {
  implicit val ViewMarshaller : ToResponseMarshaller[Renderable] = {
    Marshaller.withFixedContentType(ContentTypes.`text/html(UTF-8)`) { view =>
      HttpResponse(entity = HttpEntity(ContentTypes.`text/html(UTF-8)`, view.render()))
    }
  }

  /**
   * Pairing lets a route complete with (status, view); the single-view form keeps HttpResponse's
   * default 200 status.
   */
  implicit val StatusCodeWithViewMarshaller : ToResponseMarshaller[(StatusCode, Renderable)] = {
    Marshaller.withFixedContentType(ContentTypes.`text/html(UTF-8)`) { case (code, view) =>
      HttpResponse(code, entity = HttpEntity(ContentTypes.`text/html(UTF-8)`, view.render()))
    }
  }
}
