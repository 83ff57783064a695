/*
 * Six-event chord: its inner disjunctjoin.Chord is built at construction from ev1 to ev6, and each
 * trigger becomes a six-element tuple. That tuple goes to reactions together with the same id,
 * sync flag and reaction buffer.
 */
package scala.events.sugarjoin

import scala.events._
import scala.events.disjunctjoin
import scala.collection.mutable.ListBuffer

class Chord6[A,B,C,D,E,F](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D], ev5: Event[E], ev6: Event[F]) extends Chordx[(A,B,C,D,E,F)] { self =>
  
  val inner = new disjunctjoin.Chord(List(ev1, ev2, ev3, ev4, ev5, ev6));
  
  protected def receive_trigger(id: Int, args: List[Any], sync: Boolean, reacts: ListBuffer[(()=>Unit, List[Event[_]])]): Unit = {
    // Element i of the tuple is args(i) cast to the i-th type parameter, so args(5) becomes the F
    // value.
    val v = (args(0).asInstanceOf[A], args(1).asInstanceOf[B], args(2).asInstanceOf[C], args(3).asInstanceOf[D], 
             args(4).asInstanceOf[E], args(5).asInstanceOf[F]);
    reactions(id, v, sync, reacts); 
  }
  
}
