package edu.melralia.cs.learnlab.wordstock.annotators

import edu.melralia.cs.learnlab.wordstock.core.{Annotation,View,ViewName}
object RemoteAnnotator {
  /**
   * A remote endpoint given as a host name and port.
   */
  case class RemoteAnnotatorSpec(host:String,port:Int)
  class AnnotatorClient(remoteAnnotatorSpec:RemoteAnnotatorSpec,viewName:ViewName) extends Annotator {
    def  apply(a:Annotation):View = {???}
  }
}
