package edu.melralia.cs.learnlab.utilities

import scala.sys.process._
import scala.io.{Codec, Source}
import java.io._
import java.nio.charset.CodingErrorAction
import java.util.jar.JarFile
import java.net.{URL, URLDecoder}
import java.util.zip.{GZIPInputStream, ZipFile, GZIPOutputStream}

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream

import resource._

import scala.collection.JavaConversions
import scala.collection.mutable.ListBuffer

/**
  * Utility functions for IO-related operations
  */
object IOUtils {

  def exists(file: String) = new java.io.File(file).exists

  def isFile(file: String) = new java.io.File(file).isFile

  def isDirectory(dir: String) = new java.io.File(dir).isDirectory

  def ensureDir(dir: String): Unit = {
    val file = new java.io.File(dir)
    if (!file.exists()) {
      file.mkdirs()
    }
  }

  def mkDir(dir: String): Unit = ensureDir(dir)

  /**
    * If provided with a directory, lists file names under the directory.
    * If provided with a single file, return the file itself.
    */
  def ls(dir: String): List[String] = {
    val d = new java.io.File(dir)
    if (d.isFile) List(dir)
    else d.list.map(dir + java.io.File.separator + _).toList
  }

  /**
    * Listing Resources given a path (the path-to-resource also works for non-resource files)
    * @param path the path to a folder
    */
  def lsResources(path: String): Seq[URL] =  {
    // getClass.getResource resolves a name without a leading "/" against this object's package.
    // The context class loader below always resolves from the root.
    var dirURL = urlFromResource(path)
    if (dirURL == null) {
      //If not found, try the thread's context class loader
      val loader = Thread.currentThread().getContextClassLoader
      dirURL = loader.getResource(path)
    }
    if (dirURL == null) {
      Seq[URL]()
    } else {
      val dirPath = dirURL.getPath
      val protocol = dirURL.getProtocol
      if (protocol == "file") {
        val list = new java.io.File(dirURL.toURI).listFiles
        // if it is a file (!dir), return the URL of the file
        if (list != null)
          list.map(_.toURI.toURL).toSeq
        else
          Seq[URL](dirURL)
      } else if (protocol == "jar") {
        /* A JAR path */
        val exclamation = dirPath.indexOf("!")
        // A jar URL path looks like "file:/a/b.jar!/data". The five characters of "file:" are
        // dropped, giving jarPath "/a/b.jar" and jarRoot "file:/a/b.jar!".
        val jarPath = dirPath.substring(5, exclamation)
        val jarRoot = dirPath.substring(0, exclamation + 1)
        // The URL path keeps percent-escapes such as %20 for a space, so it is decoded before
        // being opened as a file.
        val jarEntries = new JarFile(URLDecoder.decode(jarPath, "UTF-8")).entries
        val elems = for {
          e <- JavaConversions.enumerationAsScalaIterator(jarEntries)
          name = e.getName
          // Jar entry names are relative to the jar root with no leading slash. The entry for the
          // folder itself ("path/") is left out of the result.
          if name.startsWith(path) && name != path + "/" // Filter according to the path
        } yield new URL("jar:" + jarRoot + "/" + name)

        elems.toSeq
      } else {
        throw new Exception("Cannot list files for URL " + dirURL)
      }
    }
  }


  def pwd: String = new java.io.File(".").getCanonicalPath

  /**
    * Create an empty file
    */
  def touch(file: String): Boolean = new java.io.File(file).createNewFile()

  /**
    * Copy a file, using the NIO Files API.
    */
  def cp(srcFile: String, destFile: String) =  {
    if (!exists(destFile)) {
      if (!touch(destFile)) {
        throw new IOException("Unable to create " + destFile)
      }
    }

    if (isFile(srcFile)) {
      import java.nio.file.Files.copy
      import java.nio.file.Paths.get
      copy(get(srcFile), get(destFile), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
    }
    else throw new IOException("cp is defined only for files, " + srcFile + " is a directory")
  }

  def rename(oldName: String, newName: String) = {
    new java.io.File(oldName).renameTo(new java.io.File(newName))
  }

  /**
    * Move a file, using the NIO Files API.
    */
  def mv(oldName: String, newName: String) = {
    import java.nio.file.Files.move
    move(new java.io.File(oldName).toPath, new java.io.File(newName).toPath)
  }

  def rm(path: String): Boolean = {
    new java.io.File(path).delete
  }

  /**
    * Saves an object to file
    */
  def saveObject[T](obj: T, file: java.io.File, append: Boolean) {
    // With append, every call writes its own stream header, and readObject returns only the first
    // object in the file.
    val out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file, append)))
    out.writeObject(obj)
    out.close()
  }

  /**
    * Reads an object from file
    */
  def readObject[T](file: java.io.File) = {
    val in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))
    val obj = in.readObject()
    in.close()
    // The cast is unchecked because of erasure, so a wrong T fails later where the value is used.
    obj.asInstanceOf[T]
  }

  /**
    * Return the file URL of a file
    */
  def urlFromResource(file: String) = getClass.getResource(file)

  /**
    * Open a resource file and apply a function to its source, closing it afterwards.
    * This function is robust to character encoding errors.
    * @param file the resource file
    * @param f the function to be applied to the source
    */
  def processManagedResource(file: String)(f: Source => Unit): Unit = {
    processManagedResource(urlFromResource(file))(f)
  }

  def processManagedResource(url: URL)(f: Source => Unit): Unit = {
    // managed closes the source after f returns or throws.
    val managedResource = managed(Source.fromURL(url))

    for (source <- managedResource) {
      f(source)
    }
  }

  /**
    * Write sequences of string to a file.
    * Overwrite the file if the file already exists.
    * @param gzip Use gzip or not. Default: true.
    */
  def writeLines(file: java.io.File, gzip:Boolean=true)(strings: => Seq[String]) = {
    // strings is evaluated once, when it is passed on here.
    writeLinesToFile(file, append = false, gzip)(strings)
  }

  /**
    * Append sequences of string to a file.
    * Automatically create the file if the file does not exist.
    * @param gzip Use gzip or not. Default: true.
    */
  def appendLines(file: java.io.File, gzip:Boolean=true)(strings: => Seq[String]) = {
    writeLinesToFile(file, append = true, gzip)(strings)
  }

  protected def writeLinesToFile(file: java.io.File, append: Boolean, gzip:Boolean)(strings: Seq[String]) = {
    val out = if (gzip) {
      // With append and gzip, each call adds a separate gzip member. GZIPInputStream reads
      // concatenated members as one stream.
      new PrintStream(new GZIPOutputStream(new FileOutputStream(file, append)))
    } else {
      new PrintStream(new FileOutputStream(file, append))
    }
    for (s <- strings) {
      out.println(s)
    }
    out.close()
  }

  /**
    * Read lines from a (gzip) file.
    * @param gzip Use gzip or not. Default: true.
    * @return Sequence of strings
    */
  def readLines(file: java.io.File, gzip:Boolean=true): Seq[String] = {
    // Return empty sequence if file is empty
    // Otherwise got: java.util.zip.ZipException: Not in GZIP format
    if (file.length != 0) {
      if (gzip) {
        val in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(file))))
        val list = new ListBuffer[String]()
        var s = in.readLine()
        while (s != null) {
          list += s
          s = in.readLine()
        }
        in.close()
        list
      } else {
        Source.fromFile(file)(codec).getLines().toList
      }
    } else
      Seq[String]()
  }

  def readLinesBzip2(file: java.io.File): Iterator[String] = {
    if (file.length() != 0) {
      val fis = new FileInputStream(file)
      // Lines are read lazily, so the file stays open while the iterator is in use.
      Source.fromInputStream(new BZip2CompressorInputStream(fis))(codec).getLines()
    } else {
      Seq[String]().iterator
    }
  }

  def unzip(zipFile: String, destination: String) {
    import java.nio.file.Files.copy
    import java.nio.file.Paths.get

    val base = get(destination).toAbsolutePath.normalize
    val archive = new ZipFile(zipFile)
    for (entry <- JavaConversions.enumerationAsScalaIterator(archive.entries())) {
      // Normalizing folds "../" segments, so an entry named "../x" resolves outside base and is
      // rejected here before anything is written.
      val target = base.resolve(entry.getName).normalize
      if (!target.startsWith(base))
        throw new IOException("Entry " + entry.getName + " is outside of " + destination)
      if (entry.isDirectory)
        mkDir(target.toString)
      else
        // The copy needs the parent folder to exist already and an absent target. This relies on
        // directory entries coming before their files in the archive.
        copy(archive.getInputStream(entry), target)
    }
  }

  /**
    * Download a file from url to the current working directory
    * If the url ends with '/', will regard the file as index.html
    * Also works for binary files such as .gz.
    * @param url The URL of the file
    */
  def wget(url: String) = {
    val fileName = if (url.endsWith("/")) {
      "index.html"
    } else {
      url.split("/").last
    }
    // Copied on this thread: sys.process's URL #> File could return before the file was whole.
    def download() = managed(new URL(url).openStream).foreach(in =>
      java.nio.file.Files.copy(in, new File(fileName).toPath, java.nio.file.StandardCopyOption.REPLACE_EXISTING))
    val UA_PROPERTY_NAME = "http.agent"
    val oldUA = System.getProperty(UA_PROPERTY_NAME, null)
    // The browser-like agent is set only when none is configured. It is cleared after the download
    // so the property goes back to unset.
    if (oldUA == null) {
      System.setProperty(
        UA_PROPERTY_NAME,
        "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
      download()
      System.clearProperty(UA_PROPERTY_NAME)
    } else {
      download()
    }
  }

  /**
    * Suppress anything output to STDERR
    */
  def suppressErr[A](f: => A): A = {
    val originalErr = System.err
    val devNull = new OutputStream() {
      override def write(b: Int): Unit = {}
    }
    // System.setErr is process-wide, so output from other threads is also dropped while f runs.
    System.setErr(new PrintStream(devNull))
    try f finally System.setErr(originalErr)
  }

  /**
   * With REPLACE, malformed or unmappable bytes become the replacement character instead of
   * throwing.
   */
  implicit val codec = Codec("UTF-8")
  codec.onMalformedInput(CodingErrorAction.REPLACE)
  codec.onUnmappableCharacter(CodingErrorAction.REPLACE)

}
