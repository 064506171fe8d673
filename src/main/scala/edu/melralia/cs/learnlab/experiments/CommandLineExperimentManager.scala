/*
 * Runs experiment commands from command-line words. A string is split on whitespace, and then the
 * first word picks one path: help output, launching a valid command with the remaining words, or
 * an error message followed by the command list. All output goes through CommandLineReporter,
 * which prints to standard output. system.shutdown is called on every path except a successful
 * launch.
 */
package edu.melralia.cs.learnlab.experiments

import edu.melralia.cs.learnlab.logging.Logger
import java.io.PrintWriter
import java.io.StringWriter

class CommandLineExperimentManager(dir: String, loggers: String => List[Logger]) 
    extends ExperimentManagementSystem(dir, loggers, CommandLineReporter) {
    
    /**
     * Default wrap width that trimLines uses for the command listing.
     */
    val MAX_MESSAGE_WIDTH = 70

    def run(string: String): Unit = {
        // Splits on runs of whitespace, so quoted words are not kept together.
        run(string.split("\\s+"))
    }
    
    // Wraps each line at word boundaries once it exceeds charSize, repeating the line's leading non-alphanumeric prefix
    private def trimLines(s: String, charSize: Int = MAX_MESSAGE_WIDTH) = {
        val lines = s.split("\n")
        lines.map{line =>
            val words = line.trim.split("\\s+")
            // For a description line from printValidCommands this prefix is the tab, so each
            // wrapped piece keeps the same indent.
            val init = line.takeWhile(!_.isLetterOrDigit)
            // A word is appended to the current line until that line is already longer than
            // charSize, so a line can pass the width by one word. With charSize 10, the words aaaa
            // bbbb cccc dddd give "aaaa bbbb cccc " and then "dddd ".
            val wrapped = words.foldLeft(Seq(""))(
                 (r,c) => if(r.last.length > charSize) 
                     r :+ c+" "
                 else
                     r.dropRight(1) :+ r.last+c+" ")
            init + wrapped.mkString("\n"+init)
        }.mkString("\n")
    }

    private def printValidCommands(): Unit = {
        // Lists each command as its name, then its tab-indented description, with blank lines
        // between entries.
        val expts = for(name <- validCommands) yield {
            s"\n${name}\n\t${description(name)}"
        }
        CommandLineReporter.message(trimLines(expts.mkString("\n")))
    }

    def run(args: Array[String]): Unit = {
        if(args.length == 0) {
            CommandLineReporter.message("No command specified.")
            printValidCommands()
            system.shutdown
        } else if(args(0).toLowerCase == "help") {
            if(args.length == 1) {
                printValidCommands()
            } else if (args.length == 2) {
                val name = args(1)
                if(isValidCommand(name)) {
                    CommandLineReporter.message(documentation(name))
                } else {
                    CommandLineReporter.message(s"Invalid command: $name")
                    printValidCommands() 
                }
            } else {
                CommandLineReporter.message("Invalid usage of help. Usage: 'help <command-name>', where <command-name> is a valid command. \n\nTo get a list of commands, run help without any arguments)")
            }
            system.shutdown
        } else {
            val name = args(0)
            if(isValidCommand(name)) {
                // There is no shutdown here, so the launched command keeps the system running.
                launch(name, args.tail)
            } else {
                CommandLineReporter.message("Invalid command.")
                printValidCommands()
                system.shutdown
            }
        }
    }
}

object CommandLineReporter extends Reporter {

    override def error(string: String): Unit = {
        message(s"Error: $string")
    }

    override def error(string: String, exception: Throwable): Unit = {
        val sw = new StringWriter
        // The stack trace is written into a string so it can go through message like any other
        // output.
        exception.printStackTrace(new PrintWriter(sw))
        message(s"CMDError: $string\n${exception.toString}\n${sw.toString}")
    }

    @inline override def message(string: String): Unit = {
        println(string)
    }

}
