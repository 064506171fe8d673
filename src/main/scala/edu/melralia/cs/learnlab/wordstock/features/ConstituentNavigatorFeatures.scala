package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.core.features.FeatureExtractor

import edu.melralia.cs.learnlab.wordstock.core.Constituent
import edu.melralia.cs.learnlab.wordstock.core.ViewName

/** A Constituent Navigator takes a constituent and returns
  * key-destination pairs. This allows us to do things like get the words up, down
  * and to the left and right of the current word and pair them
  * with keys like "left" "right" etc.
  *
  */

trait ConstituentNavigatorFeatures {

  def name:String

  def navigator(c:Constituent):Iterable[(String,Constituent)]

  def generator(fex:FeatureExtractor[Constituent]):FeatureExtractor[Constituent] = {
    // The identifier joins the navigator name and the wrapped extractor's identifier with a dot,
    // so each navigator and feature pairing gets its own name.
    new ConstituentPropertyFeature(name + "." + fex.identifier)(c => {
      val destinations = navigator(c)
      // When the navigator returns no destinations, a single "<UNDEFINED>" feature is emitted
      // instead of an empty map.
      if (destinations.isEmpty)
        Map("<UNDEFINED>"->1.0)
      else {
        destinations.flatMap { case (key,destination) =>
          // A non-empty key prefixes the wrapped features so destinations stay apart; with an
          // empty key, equal feature names from several destinations overwrite each other in the
          // merged map.
          if (key.length != 0)
            fex.prefix(key)(destination)
          else
            fex(destination)
        }.toMap
      }
    })
  }

  def word = generator(WordFeatures.word)

  def lowerCase = generator(WordFeatures.lowerCase)

  def capitalizationIndicator = generator(WordFeatures.capitalizationIndicator)

  def wordLength = generator(WordFeatures.wordLength)

  def pos(posView:ViewName) = generator(WordFeatures.pos(posView))

  def coarsePOS(posView:ViewName) = generator(WordFeatures.coarsePOS(posView))

  def lemma(lemmaView:ViewName) = generator(WordFeatures.lemma(lemmaView))

  def shape = generator(WordFeatures.EnglishSpecificWordFeatures.wordShape)

  def brown100      = generator(WordFeatures.brown100)

  def brown320      = generator(WordFeatures.brown320)


  def brown1000     = generator(WordFeatures.brown1000)

  def brown3200     = generator(WordFeatures.brown3200)

}
