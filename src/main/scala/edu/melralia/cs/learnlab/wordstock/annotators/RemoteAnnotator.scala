package edu.melralia.cs.learnlab.wordstock.annotators

import edu.melralia.cs.learnlab.wordstock.core.{Annotation,View,ViewName}
import edu.melralia.cs.learnlab.wordstock.io.AnnotationIO._
import scalaj.http.Http

object RemoteAnnotator {
  /**
   * A remote endpoint given as a host name and port.
   */
  case class RemoteAnnotatorSpec(host:String,port:Int)
  class AnnotatorClient(remoteAnnotatorSpec:RemoteAnnotatorSpec,viewName:ViewName) extends Annotator {
    /**
     * Posts the annotation, as AnnotationIO JSON, to http://host:port/annotate with the view name as
     * parameters; the annotator there answers with the annotation holding the view.
     */
    def  apply(a:Annotation):View = {
      val reply = Http(s"http://${remoteAnnotatorSpec.host}:${remoteAnnotatorSpec.port}/annotate")
        .params("name" -> viewName.name, "annotator" -> viewName.annotator)
        .postData(a.toJson)
        .header("Content-Type", "application/json; charset=UTF-8")
        .timeout(connTimeoutMs = 10000, readTimeoutMs = 0)
        .asString.throwError.body
      reply.toAnnotation(viewName).cloneForAnnotation(a)
    }
  }
}
