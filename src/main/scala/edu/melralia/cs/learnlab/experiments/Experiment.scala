package edu.melralia.cs.learnlab.experiments

import edu.melralia.cs.learnlab.logging._


/** Defines a learning experiment.
  */
trait Experiment 
 extends HasParameters 
 with HasCommandLine
 with HasLogging {
 
   //****************
   // Options
   //****************

   val experimentReason =
     // Registered as -m/--message, with an empty default.
     addParameter[String](
       'm',
       "message",
       "A message describing the experiment",
       "",
       "<message>", false)

   //****************
   // Abstract Methods
   //****************

   /** Executes and implements the experiment. This method must
     * be implemented by experiment implementors. */
   def run(experimentDir: String,
     params: ParameterSet): Unit

   /** Runs the experiment. */
   def runCommandLine(experimentDir: String,
     args: Array[String]): Unit = {
     // The parameter set built from args by withCommandLineParams is handed to run together with
     // the directory.
     withCommandLineParams(args)(run(experimentDir, _))
   }

   /** Uses the command line documentation. */
   override def documentation: String = super[HasCommandLine].documentation
}
