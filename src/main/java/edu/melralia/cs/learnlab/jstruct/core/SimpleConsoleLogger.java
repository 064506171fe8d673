package edu.melralia.cs.learnlab.jstruct.core;

/**
 * A logger that does not do anything fancy. The only thing it supports
 * is printing to the console.
 */
public class SimpleConsoleLogger implements LoggingFacade {
    /**
     * indent is prepended to every line and grows by two spaces inside each block. Warnings and
     * errors also go to standard output.
     */
    private String indent = "";

    @Override
    public void info(String msg) { System.out.println(indent + msg); }

    @Override
    public void warn(String msg) { System.out.println(indent + "WARN: " + msg); }

    @Override
    public void error(String msg) { System.out.println(indent + "ERROR: " + msg); }

    /**
     * Debug messages are dropped.
     */
    @Override
    public void debug(String msg) { }

    @Override
    public void startBlock(String msg) { System.out.println(indent + "Start: "  + msg); indent += "  "; }

    @Override
    public void endBlock(String msg) {
        indent = indent.substring(Math.min(2, indent.length()));
        System.out.println(indent + "End: " + msg);
    }
}
