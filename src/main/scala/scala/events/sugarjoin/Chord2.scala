/*
 * Joins two events into one chord: receive_trigger is registered on an inner disjunctjoin.Chord at
 * deploy, casts the two delivered values into an (A, B) tuple and passes it to reactions.
 */
package scala.events.sugarjoin

import scala.events._
import scala.events.disjunctjoin
import scala.collection.mutable.ListBuffer

class Chord2[A,B](ev1: Event[A], ev2: Event[B]) extends Chordx[(A,B)] { self =>
  
  /**
   * Lazy, so this disjunctjoin.Chord is only built when it is first read, for example by a
   * Disjunctionx or by deploy.
   */
  lazy val inner = new disjunctjoin.Chord(List(ev1, ev2));
 
  protected def receive_trigger(id: Int, args: List[Any], sync: Boolean, reacts: ListBuffer[(()=>Unit, List[Event[_]])]): Unit = {
    val v = (args(0).asInstanceOf[A],args(1).asInstanceOf[B]);
    reactions(id, v, sync, reacts); 
  }
  
}
