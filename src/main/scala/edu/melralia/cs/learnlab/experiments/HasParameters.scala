/*
 * Collects an experiment's parameters in registration order and rejects repeated short flags. From
 * that one list it derives the default values, the count of required parameters, the names of
 * required parameters that are missing, and a plain-text listing. Implementers supply name and
 * description and call addParameter; the other methods see only parameters added so far.
 */
package edu.melralia.cs.learnlab.experiments

import scala.collection.mutable.{HashSet, ListBuffer}

trait HasParameters {
  def description: String
  def name: String

  protected val params = new ListBuffer[Parameter]
  private val knownShortParams = new HashSet[Char]

  protected def defaultParameters: Map[Parameter, ParameterValue] =
    params.map{ param => param -> param.defaultValue }.toMap

  def setting: List[Parameter] = params.toList

  // A shortCommandLineOption of '-' means "no short flag"; any number of
  // parameters may use it. Every other flag may be registered only once.
  def addParameter[T](
      shortCommandLineOption: Char = '-',
      fullName: String,
      description: String,
      defaultValue: T,
      valueName: String = "",
      optional: Boolean = true): Parameter ={

    // The stored description gets a suffix, and an empty String default shows as <empty>; e.g.
    // description "Seed", default 5 and optional = false give "Seed (Default = 5, Required)".
    val desc = defaultValue match {
      case str: String if str.isEmpty =>
        if(optional) s"$description (Default = <empty>)"
        else s"$description (Required)"
      case str: String =>
        if(optional) s"$description (Default = $str)"
        else s"$description (Default = $str, Required)"
      case default =>
        if(optional) s"$description (Default = $default)"
        else s"$description (Default = $default, Required)"
    }
    val param = Parameter(shortCommandLineOption, fullName, desc, 
      ParameterValue(defaultValue), valueName, optional)      

    // The check runs after the Parameter is built but before anything is stored, so a rejected
    // flag leaves both collections unchanged.
    if(shortCommandLineOption != '-' && knownShortParams.contains(shortCommandLineOption)){
      throw new RuntimeException(s"The flag $shortCommandLineOption is repeated!")
    }
    knownShortParams += shortCommandLineOption
    params += param
    return param
  }

  def numRequiredParameters: Int = params.count(!_.optional)

  def getMissingRequiredParams(parameters: ParameterSet): Set[String] = {
    val required = params.filter(!_.optional).map(_.fullName).toSet
    // Only non-optional keys of the given set count here; the required names left after
    // subtracting them are returned.
    val found = parameters.keys.filter(!_.optional).map(_.fullName).toSet
    required -- found
  }

  def documentation: String ={
    params.map{ p =>
      s"${p.fullName}: ${p.defaultValue}"
    }.mkString("\n")
  }

}
