/*
 * Defines a fixed catalogue of role labels as VnThetaEntry values, each pairing a canonical
 * lowercase name with the spellings that count as that role. The companion object holds one value
 * per role and gathers all of them into vnthetaValue. Each set holds the lowercase name and its
 * capitalised form, and actor, patient and theme also accept numbered forms such as "Theme2".
 */
package edu.melralia.cs.learnlab.wordstock.utilities
package propbank

/**
 * typeName is the canonical label, and values lists every accepted spelling, including typeName
 * itself. As a case class it compares by both fields, so two entries with the same name and
 * spellings are equal. For example, "Patient1" is found only in the values of the patient entry.
 */
case class VnThetaEntry(typeName: String, values: Set[String])
/**
 * Each val here is one role entry. The Scala name can differ from the label: the val experience
 * carries typeName "experiencer", so look entries up by typeName rather than by field name.
 */
case object VnThetaEntry {
  // actor
  val actor = VnThetaEntry("actor",
      Set("actor", "Actor", "actor1", "Actor1", "actor2", "Actor2"))
  // agent
  val agent = VnThetaEntry("agent",
      Set("agent", "Agent"))
  // asset
  val asset = VnThetaEntry("asset",
      Set("asset", "Asset"))
  // attribute
  val attribute = VnThetaEntry("attribute",
      Set("attribute", "Attribute"))
  // beneficiary
  val beneficiary = VnThetaEntry("beneficiary",
      Set("beneficiary", "Beneficiary"))
  // cause
  val cause = VnThetaEntry("cause",
      Set("cause", "Cause"))
  // co-agent
  val co_agent = VnThetaEntry("co-agent",
      Set("co-agent", "Co-Agent"))
  // co-patient
  val co_patient = VnThetaEntry("co-patient",
      Set("co-patient", "Co-Patient"))
  // co-theme
  val co_theme = VnThetaEntry("co-theme",
      Set("co-theme", "Co-Theme"))
  // destination
  val destination = VnThetaEntry("destination",
      Set("destination", "Destination"))
  // experiencer
  val experience = VnThetaEntry("experiencer",
      Set("experiencer", "Experiencer"))
  // extent
  val extent = VnThetaEntry("extent",
      Set("extent", "Extent"))
  // goal
  val goal = VnThetaEntry("goal",
      Set("goal", "Goal"))
  // initial_location
  val initial_location = VnThetaEntry("initial_location",
      Set("initial_location", "Initial_Location"))
  // instrument
  val instrument = VnThetaEntry("instrument",
      Set("instrument", "Instrument"))
  // location
  val location = VnThetaEntry("location",
      Set("location", "Location"))
  // material
  val material = VnThetaEntry("material",
      Set("material", "Material"))
  // patient
  val patient = VnThetaEntry("patient",
      Set("patient", "Patient", "patient1", "Patient1", "patient2", "Patient2"))
  // pivot
  val pivot = VnThetaEntry("pivot",
      Set("pivot", "Pivot"))
  // predicate
  val predicate = VnThetaEntry("predicate",
      Set("predicate", "Predicate"))
  // product
  val product = VnThetaEntry("product",
      Set("product", "Product"))
  // recipient
  val recipient = VnThetaEntry("recipient",
      Set("recipient", "Recipient"))
  // reflexive
  val reflexive = VnThetaEntry("reflexive",
      Set("reflexive", "Reflexive"))
  // result
  val result = VnThetaEntry("result",
      Set("result", "Result"))
  // source
  val source = VnThetaEntry("source",
      Set("source", "Source"))
  // stimulus
  val stimulus = VnThetaEntry("stimulus",
      Set("stimulus", "Stimulus"))
  // theme
  val theme = VnThetaEntry("theme",
      Set("theme", "Theme", "theme1", "Theme1", "theme2", "Theme2"))
  // time
  val time = VnThetaEntry("time",
      Set("time", "Time"))
  // topic
  val topic = VnThetaEntry("topic",
      Set("topic", "Topic"))
  // trajectory
  val trajectory = VnThetaEntry("trajectory",
      Set("trajectory", "Trajectory"))
  // proposition
  val proposition = VnThetaEntry("proposition",
      Set("proposition", "Proposition"))
	// value
  val value = VnThetaEntry("value",
      Set("value", "Value"))
      
  /**
   * Gathers all 32 entries; their typeNames differ, so none collapse as duplicates. This set must
   * stay below the vals, because object fields initialise in order and any val declared later
   * would still be null here.
   */
  val vnthetaValue = Set(
      actor,
      agent,
      asset,
      attribute,
      beneficiary,
      cause,
      co_agent,
      co_patient,
      co_theme,
      destination,
      experience,
      extent,
      goal,
      initial_location,
      instrument,
      location,
      material,
      patient,
      pivot,
      predicate,
      product,
      recipient,
      reflexive,
      result,
      source,
      stimulus,
      theme,
      time,
      topic,
      trajectory,
      proposition,
      value)
}
