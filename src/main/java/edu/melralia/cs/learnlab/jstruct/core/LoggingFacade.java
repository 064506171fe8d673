package edu.melralia.cs.learnlab.jstruct.core;

/**
 * Class that defines the interface for logging messages.
 */
public interface LoggingFacade {
    void info(String msg);
    void warn(String msg);
    void error(String msg);

    /**
     * SimpleConsoleLogger discards debug messages.
     */
    void debug(String msg);

    // for structuring the logging
    void startBlock(String msg);
    void endBlock(String msg);
}
