package insight.mustache

/**
 * A view that renders itself to HTML; the akkautils marshallers send it as text/html.
 */
trait Renderable {
	def render() : String
}
