/*
 * Singleton mixing in HasConfig, so its members are usable without creating an instance.
 */
package edu.melralia.cs.learnlab.utilities

object LearnlabConfig extends HasConfig
