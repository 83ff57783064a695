package scala.events.sugarjoin

import scala.events._
import scala.events.disjunctjoin
import scala.collection.mutable.ListBuffer

/* Chordx is an Event. Creating a node of type Chordx means that events from a given conjunction will be syntactically composed (i.e.,
 * contained within a tuple). */

abstract class Chordx[RT] extends EventNode[RT] { 
  /**
   * This is set once by the owning disjunction's constructor. None means the chord is not yet in a
   * disjunction.
   */
  var disjunction_o: Option[Disjunctionx] = None;
  
  val inner: disjunctjoin.Chord;
  
  def set_disjunction(p: Disjunctionx) = disjunction_o match { // chords or disjunctions can only be part of a single disjunction
    case None => disjunction_o = Some(p);
    case Some(_) => throw new IllegalStateException("Setting disjunction is only possible once");
  }
  /**
   * Returns null, not None, when no disjunction has been set.
   */
  protected def get_disjunction = disjunction_o match {
    case Some(x) => x;
    case None => null;
  }
  
  protected def receive_trigger(id: Int, args: List[Any], sync: Boolean, reacts: ListBuffer[(()=>Unit, List[Event[_]])]): Unit;
  
  /* Methods regarding deployment */
  /* Responsible for triggering chord's reactions */
  private lazy val trigger = this.receive_trigger _;
  protected def deploy() { inner += trigger; }
  protected def undeploy() { inner -= trigger; }
  /**
   * Needs a disjunction first. The flag goes to the disjunction, so it affects every chord sharing
   * it.
   */
  def set_optimized_async(flag: Boolean) { disjunction_o match { 
    case None => throw new IllegalStateException("no disjunction specified");
    case Some(p) => p.set_optimized_async(flag);
  }}

  def set_determinism(flag: Boolean) { 
    disjunction_o match { case None => throw new IllegalStateException("no disjunction specified"); case Some(p) => p.set_determinism(flag); }
  }
  
  def get_determinism: Boolean = 
    disjunction_o match { case None => throw new IllegalStateException("no disjunction specified"); case Some(p) => p.get_determinism; }
  
  /**
   * Unlike the settings above, force flags act only on this chord's inner and need no disjunction.
   */
  def set_force_sync(a: Boolean) = inner.set_force_sync(a);
  def set_force_async(a: Boolean) = inner.set_force_async(a);
  
  /* Methods controlling state */
  protected[events] def enable() { 
    disjunction_o match { case None => throw new IllegalStateException("no disjunction specified"); case Some(x) => x.enable(); }
  }
  protected[events] def disable() { 
    disjunction_o match { case None => throw new IllegalStateException("no disjunction specified"); case Some(x) => x.disable(); }
  }
}
