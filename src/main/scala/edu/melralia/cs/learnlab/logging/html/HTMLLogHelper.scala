package edu.melralia.cs.learnlab.logging.html

trait HTMLLogHelper {
  /**
   * The directory in which this log writes files
   */
  def dir: String

  /**
   * Write the given HTML to the log
   */
  protected def writeHTML(string: String): Unit

  /**
   * A helper method for writing Javascript.
   *
   * Wraps the code in `<script>` tags
   */
  def js(string: String*) = s"""
       |<script type="text/javascript">
       |${string.mkString("\n")}
       |</script>
     """.stripMargin

  /**
   * The value is inserted verbatim as JavaScript, so a string value must already carry its own
   * quotes.
   */
  def jAssign(name: String, value: String) = s"var $name = $value;"
}
