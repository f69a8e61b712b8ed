package insight.mustache

import java.io.{StringReader, StringWriter}

import com.github.mustachejava.{DefaultMustacheFactory, Mustache}

/**
 * A compiled mustache template; its tags read the vals of the object it renders.
 */
class Template(mustache : Mustache) {
	def render(scope : AnyRef) : String = {
		val writer = new StringWriter
		mustache.execute(writer, scope).flush()
		writer.toString
	}
}

object Template {
	private val Factory = new DefaultMustacheFactory

	def inline(source : String) = new Template(Factory.compile(new StringReader(source), "inline"))
}
