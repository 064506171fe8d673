package edu.melralia.cs.learnlab.wordstock.datasets

import java.nio.file.{Files, Path}

/** Writes made corpus files under a new temporary folder. */
object TestFiles {
  def folder(name: String): Path = Files.createTempDirectory(name)

  def write(root: Path, file: String, text: String): Path = {
    val path = root.resolve(file)
    Files.createDirectories(path.getParent)
    Files.write(path, text.getBytes("UTF-8"))
  }
}
