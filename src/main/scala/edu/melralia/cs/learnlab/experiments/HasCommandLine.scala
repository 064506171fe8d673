package edu.melralia.cs.learnlab.experiments

import scala.collection.mutable.ListBuffer

/**
  * An object that has a command line interface
  */
trait HasCommandLine {
  /** The name of the object; used in the main usage description */
  def name: String

  /** A brief description of the object; used in the main usage description */
  def description: String

  /** The parameter set containing the default values */
  protected def defaultParameters: Map[Parameter, ParameterValue]

  /** A description of the command line use */
  def documentation: String = optionParser.usage

  /** The list of parameters for the command line */
  protected def params: ListBuffer[Parameter]

  /** Extract parameters from the command line using an [[scopt.OptionParser]] and apply them to a given function */
  def withCommandLineParams[T](args: Array[String])(f: ParameterSet => T): T = {
    // Parsing starts from the defaults, and each option's action adds or replaces its entry.
    // Parameters not given keep their default, and a repeated option leaves the last value.
    optionParser
      .parse(args,defaultParameters)
      .map( ps => f(new ParameterSet(ps)) )
      .getOrElse({
        println(s"Invalid use of $name")
        // sys.exit never returns, so this branch still has type T; the caller's f is never run on
        // bad input.
        sys.exit(-1)
      })
  }

  /**
    * Checks if a given set of arguments can be successfully parsed
    * @param args The arguments to check
    * @return 'true' if the arguments are valid; 'false' otherwise
    */
  def validate(args: Array[String]): Boolean =
    // This builds and runs the same parser as withCommandLineParams but never exits, so it can
    // check arguments ahead of time.
    optionParser.parse(args,defaultParameters).isDefined

  /** The third-party option parser that does all of the work */
  private def optionParser =
    // A new parser is built on every call, so options always reflect the current contents of
    // params, and the type check below reruns each time, including for documentation.
    new scopt.OptionParser[Map[Parameter, ParameterValue]](name) {
      head(description)

      // helper function to create an integer option
      def makeIntOption(option: Parameter): scopt.OptionDef[Int, Map[Parameter, ParameterValue]] =
        // A short option of '-' means the parameter has only its long name.
        if (option.shortCommandLineOption != '-')
          if (option.optional)
            opt[Int](option.shortCommandLineOption, option.fullName).optional
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
          else // required option
            opt[Int](option.shortCommandLineOption, option.fullName).required
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
        else { // not short option
          if(option.optional )
            opt[Int](option.fullName).optional
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
          else // required option
            opt[Int](option.fullName).required
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
        }
      // helper function to create a real-valued ("double") option
      def makeDoubleOption(option: Parameter): scopt.OptionDef[Double, Map[Parameter, ParameterValue]] =
        if (option.shortCommandLineOption != '-')
          if (option.optional)
            opt[Double](option.shortCommandLineOption, option.fullName).optional
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
          else // required option
            opt[Double](option.shortCommandLineOption, option.fullName).required
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
        else { // not short option
          if(option.optional )
            opt[Double](option.fullName).optional
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
          else // required option
            opt[Double](option.fullName).required
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
        }
      // helper function to create a string option
      def makeStringOption(option:Parameter): scopt.OptionDef[String, Map[Parameter, ParameterValue]] =
        if (option.shortCommandLineOption != '-')
          if (option.optional)
            opt[String](option.shortCommandLineOption, option.fullName).optional
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
          else // required option
            opt[String](option.shortCommandLineOption, option.fullName).required
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
        else { // not short option
          if(option.optional )
            opt[String](option.fullName).optional
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
          else // required option
            opt[String](option.fullName).required
              .valueName(option.valueName)
              .action((x, c) => c + (option -> ParameterValue(x)))
              .text(option.description)
        }
      // helper function to create a boolean ("binary") option
      def makeBooleanOption(option: Parameter): scopt.OptionDef[Unit, Map[Parameter, ParameterValue]] =
        if (option.shortCommandLineOption != '-')
          // Giving the flag only ever stores true; leaving it out keeps the default value.
          opt[Unit](option.shortCommandLineOption, option.fullName).optional // booleans are alway optional
            .action((_, c) => c + (option -> ParameterValue(true)))
            .text(option.description)
        else {
          opt[Unit](option.fullName).optional // booleans are alway optional
            .action((_, c) => c + (option -> ParameterValue(true)))
            .text(option.description)
        }
      // register an option for each of the parameters
      params.foreach({ option => // make appropriate option reader depending on the option type
        // The kind of defaultValue alone picks the option type; any other kind throws when the
        // parser is built, so even documentation and validate fail.
        option.defaultValue match {
          case _:BooleanParameter =>
            // The returned definition is not kept; calling opt inside the parser body is what
            // registers the option, so this call must stay.
            makeBooleanOption(option)
          case _:IntParameter =>
            makeIntOption(option)
          case _:DoubleParameter =>
            makeDoubleOption(option)
          case _:StringParameter =>
            makeStringOption(option)
          case _ =>
            throw new RuntimeException("Unknown option type")
        }
      })
    }
}
