/*
 * Holds typed command-line parameters. A Parameter describes one option and its default value,
 * ParameterValue wraps a Boolean, Int, Double or String, and ParameterSet maps parameters to
 * values. The companion builds a set from raw string pairs, keyed by full name or short option,
 * and parses each string to the type of the parameter's default. Values are read back with a
 * caller-chosen type, sets merge with ++, and toTable renders them as a Table.
 */
package edu.melralia.cs.learnlab.experiments
import edu.melralia.cs.learnlab.logging.Table

sealed trait ParameterValue{
  /**
   * Unwraps the stored value. The static result type is Any, which is why ParameterSet.apply casts
   * it.
   */
  def value = this match {
    case p: BooleanParameter => p.b
    case p: IntParameter => p.i
    case p: DoubleParameter => p.d
    case p: StringParameter => p.s
    case _ => throw new RuntimeException("Unknown parameter")
  }
}
object ParameterValue{
  /**
   * Dispatches on the runtime type: ParameterValue(3) gives IntParameter(3), while a Long or any
   * other type throws.
   */
  def apply[T](v: T) = {
    v match {
      case b: Boolean => BooleanParameter(b)
      case i: Int => IntParameter(i)
      case d: Double => DoubleParameter(d)
      case s: String => StringParameter(s)
      case _ => throw new RuntimeException(s"Unknown parameter $v")
    }
  }
}

case class IntParameter(i: Int) extends ParameterValue
case class StringParameter(s: String) extends ParameterValue
case class DoubleParameter(d: Double) extends ParameterValue
case class BooleanParameter(b: Boolean) extends ParameterValue

case class Parameter(shortCommandLineOption: Char = '-', fullName: String, description: String,
  defaultValue: ParameterValue, valueName: String = "", optional: Boolean = false){}

class ParameterSet(private val params: Map[Parameter, ParameterValue]){
  def apply[T](param: Parameter): T = {
    params.get(param) match {
      // The cast is unchecked here because T is erased, so a mismatched T only fails where the
      // caller uses the value.
      case Some(p) => p.value.asInstanceOf[T]
      case None => throw new RuntimeException(
        s"Unknown parameter: ${param.fullName}")
    }
  }

  def ++(that: ParameterSet): ParameterSet = {
    // When both sets hold the same parameter, the value from that wins.
    new ParameterSet(this.params ++ that.params)
  }

  def keys = params.keys
  override def toString = {
    params.map(p => s"${p._1.fullName}: ${p._2.value}" ).mkString(", ")
  }
  def toTable = {
    val table = new Table(Seq("Name", "Value", "Description"))
    // Required rows come before optional ones, and each group is sorted by full name.
    val (optional, required) = params.partition(p => p._1.optional == true)
    required.toList.sortBy(_._1.fullName).foreach{ param => 
      table += Seq(param._1.fullName, param._2.value.toString, param._1.description)
    }
    optional.toList.sortBy(_._1.fullName).foreach{ param => 
      table += Seq(param._1.fullName, param._2.value.toString, param._1.description)
    }
    table
  }
}

object ParameterSet{
  def apply(keys: Iterable[Parameter], params: Map[String, String]): ParameterSet = {
    val paramFullNameMap = keys.map{ p => (p.fullName, p) }.toMap
    // Each short option becomes a one-character key. Parameters sharing a character, such as the
    // default '-', collapse to the last one.
    val paramShortNameMap = keys.map{p => (p.shortCommandLineOption.toString, p) }.toMap
    // keys may be given by full name or by short option
    val keyMap = params.map{ case (key, value) =>
      // Full names are checked first, so a key matching both maps resolves to the full-name
      // parameter.
      val parameter = if(paramFullNameMap.contains(key)){ paramFullNameMap(key) }
      else if(paramShortNameMap.contains(key)){ paramShortNameMap(key) }
      else throw new Exception(s"Invalid parameter: $key")
      (parameter, value)
    }
    apply(keyMap)
  }
  def apply(paramMap: Map[Parameter, Any]) = {
    // each value is parsed to the type of the parameter's default value
    val mapped = paramMap.map{ case (key, v) =>
      val value = v.toString
      // A default of IntParameter(5) with raw "12" gives IntParameter(12). Raw "abc" makes toInt
      // throw NumberFormatException.
      val pVal = key.defaultValue.value match {
        case _: Boolean => ParameterValue(value.toBoolean)
        case _: Int => ParameterValue(value.toInt)
        case _: Double => ParameterValue(value.toDouble)
        case _: String => ParameterValue(value)
        case _ => throw new RuntimeException(s"Unknown value type ${value}")
      }
      (key, pVal)
    }.toMap
    new ParameterSet(mapped)
  }
  /**
   * If a parameter is repeated, toMap keeps its last value.
   */
  def apply(params: (Parameter, Any)*): ParameterSet = apply(params.toMap)
}
