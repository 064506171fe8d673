// Stand-in for the remote annotator service that RemoteAnnotator.AnnotatorClient talks to: an HTTP
// server (the JDK's com.sun.net.httpserver) taking POST /annotate?name=<view>&annotator=<annotator>
// with an annotation in AnnotationIO's JSON; it runs WordStock's standard annotator for that view name
// on it and answers with the annotation, holding the new view, in the same JSON.
// Start: java -cp target/classes:$(cat target/classpath.txt)
//          edu.melralia.cs.learnlab.wordstock.annotators.RemoteAnnotatorServer [port [host]]   (default 9020 localhost)
package edu.melralia.cs.learnlab.wordstock.annotators

import java.net.{InetSocketAddress, URLDecoder}

import com.sun.net.httpserver.{HttpExchange, HttpServer}

import edu.melralia.cs.learnlab.wordstock.WordStock
import edu.melralia.cs.learnlab.wordstock.core.ViewName
import edu.melralia.cs.learnlab.wordstock.io.AnnotationIO._

object RemoteAnnotatorServer {
  def main(args: Array[String]): Unit = {
    start(if (args.length > 1) args(1) else "localhost", if (args.length > 0) args(0).toInt else 9020)
  }

  def start(host: String, port: Int): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress(host, port), 0)
    server.createContext("/annotate", (exchange: HttpExchange) => {
      val (status, body) = try {
        val query = exchange.getRequestURI.getRawQuery.split("&").map(_.split("=", 2))
          .map(p => p(0) -> URLDecoder.decode(p(1), "UTF-8")).toMap
        val annotation = scala.io.Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString.toAnnotation
        annotation += WordStock.standardAnnotators(ViewName(query("name"), query("annotator")))
        (200, annotation.toJson)
      } catch {
        case e: Exception => (500, e.toString)
      }
      val bytes = body.getBytes("UTF-8")
      exchange.getResponseHeaders.set("Content-Type", "application/json; charset=UTF-8")
      exchange.sendResponseHeaders(status, bytes.length)
      exchange.getResponseBody.write(bytes)
      exchange.close()
    })
    server.start()
    server
  }
}
