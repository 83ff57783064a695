/*
 * Eight-event chord, the widest one mkChord builds: it wraps ev1 to ev8 in a disjunctjoin.Chord
 * and turns each delivered argument list into an (A, B, C, D, E, F, G, H) tuple for reactions.
 */
package scala.events.sugarjoin

import scala.events._
import scala.events.disjunctjoin
import scala.collection.mutable.ListBuffer

class Chord8[A,B,C,D,E,F,G,H](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D], ev5: Event[E], ev6: Event[F], ev7: Event[G], ev8: Event[H]) 
                                  extends Chordx[(A,B,C,D,E,F,G,H)] { self =>

  val inner = new disjunctjoin.Chord(List(ev1, ev2, ev3, ev4, ev5, ev6, ev7, ev8));
  
  protected def receive_trigger(id: Int, args: List[Any], sync: Boolean, reacts: ListBuffer[(()=>Unit, List[Event[_]])]): Unit = {
    // Casts to type parameters are unchecked, so a mismatched element shows up only when that
    // tuple field is used as its type.
    val v = (args(0).asInstanceOf[A], args(1).asInstanceOf[B], args(2).asInstanceOf[C], args(3).asInstanceOf[D], 
             args(4).asInstanceOf[E], args(5).asInstanceOf[F], args(6).asInstanceOf[G], args(7).asInstanceOf[H]);
    reactions(id, v, sync, reacts); 
  }
  
}
