package edu.melralia.cs.learnlab.logging

import scala.collection.mutable.ArrayBuffer

/**
  * A table of strings with a header row, rendered as an org-mode table, as HTML or as CSV.
  * A separator is kept as a row of its own (None) so that it stays where it was added.
  */
class Table(header: Seq[String]) {
  def this(first: String, rest: String*) = this(first +: rest)

  /** Numbers the rows in an extra first column. */
  var addIndexColumn = true

  private val rows = ArrayBuffer[Option[Seq[String]]]()

  def +=(row: Seq[String]): Unit = rows += Some(row)

  def +=(cells: String*)(implicit d: DummyImplicit): Unit = this += cells.toSeq

  def addSeparator: Unit = rows += None

  /** The header and the rows, with the index column when asked for; separators stay None. */
  private def cells: (Seq[String], Seq[Option[Seq[String]]]) =
    if (addIndexColumn) {
      var i = 0
      ("#" +: header, rows.map(_.map { r => i += 1; i.toString +: r }))
    } else (header, rows)

  def toOrg: Seq[String] = {
    val (h, body) = cells
    val all = h +: body.flatten
    val widths = (0 until all.map(_.size).max).map(c => all.map(r => if (c < r.size) r(c).length else 0).max)
    def line(r: Seq[String]) =
      widths.zipWithIndex.map { case (w, c) => (if (c < r.size) r(c) else "").padTo(w, ' ') }.mkString("| ", " | ", " |")
    val separator = widths.map("-" * _).mkString("|-", "-+-", "-|")
    (line(h) +: separator +: body.map(_.fold(separator)(line))).toSeq
  }

  def toHTML(cls: String = "", id: String = ""): Seq[String] = {
    val (h, body) = cells
    def escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    def row(r: Seq[String], tag: String) = r.map(c => s"<$tag>${escape(c)}</$tag>").mkString("<tr>", "", "</tr>")
    Seq(s"""<table class="$cls" id="$id">""", "<thead>", row(h, "th"), "</thead>", "<tbody>") ++
      body.flatten.map(row(_, "td")) ++ Seq("</tbody>", "</table>")
  }

  def toCSV(): String = {
    val (h, body) = cells
    def quote(s: String) = if (s.exists(",\"\n".contains(_))) "\"" + s.replace("\"", "\"\"") + "\"" else s
    (h +: body.flatten).map(_.map(quote).mkString(",")).mkString("\n")
  }

  override def toString: String = toOrg.mkString("\n")
}
