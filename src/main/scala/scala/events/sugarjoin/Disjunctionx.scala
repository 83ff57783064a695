/*
 * Base class for the disjunctions of fixed arity. At construction it claims every chord in
 * chordList through set_disjunction and builds one disjunctjoin.Disjunction over their inner
 * chords. Its other methods forward to that Disjunction.
 */
package scala.events.sugarjoin

import scala.events.disjunctjoin._

abstract class Disjunctionx {
  
  def chordList: List[Chordx[_]];
  
  /**
   * A chord listed twice, or already claimed by another disjunction, throws here.
   */
  private def getChordList = { val x = chordList; x.foreach(_.set_disjunction(this)); x; }
  protected val inner = new Disjunction(getChordList.map(_.inner));
  
  def disable() { inner.disable; }
  def enable() { inner.enable; }
  def set_optimized_async(flag: Boolean) { inner.set_optimized_async(flag); }
  def set_determinism(flag: Boolean) { inner.set_determinism(flag); }
  def get_determinism = inner.get_determinism;
  
}
