package scala.events

import scala.collection.mutable.ListBuffer

/** A growing list of elements, whose events can be combined. */
class VarList[T] {
  private val elements = new ListBuffer[T]

  def +=(e: T) { elements += e }
  def size = elements.size

  /** An event that fires whenever f(e) fires for any element e. */
  def any[U](f: T => Event[U]): Event[U] = elements.map(f).reduce(_ || _)

  override def toString = elements.mkString("VarList(", ", ", ")")
}
