/*
 * Overloaded factory that picks the ChordN class for the number of events given, from two to
 * eight, so the value type of the resulting chord is the tuple of the event types.
 */
package scala.events.sugarjoin

import scala.events.Event

object mkChord {
  /**
   * With a: Event[Int] and b: Event[String], mkChord(a, b) gives a Chord2[Int, String], an event
   * of (Int, String) pairs.
   */
  def apply[A, B](ev1: Event[A], ev2: Event[B]): Chord2[A, B] = new Chord2(ev1, ev2);

  def apply[A, B, C](ev1: Event[A], ev2: Event[B], ev3: Event[C]): Chord3[A, B, C] = new Chord3(ev1, ev2, ev3);

  def apply[A, B, C, D](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D]): Chord4[A, B, C, D] = new Chord4(ev1, ev2, ev3, ev4);

  def apply[A, B, C, D, E](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D], ev5: Event[E]): Chord5[A, B, C, D, E] =
    new Chord5(ev1, ev2, ev3, ev4, ev5);

  def apply[A, B, C, D, E, F](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D], ev5: Event[E], ev6: Event[F]): Chord6[A, B, C, D, E, F] =
    new Chord6(ev1, ev2, ev3, ev4, ev5, ev6);

  def apply[A, B, C, D, E, F, G](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D], ev5: Event[E], ev6: Event[F], ev7: Event[G]): 
      Chord7[A, B, C, D, E, F, G] = new Chord7(ev1, ev2, ev3, ev4, ev5, ev6, ev7);

  /**
   * Eight events is the widest overload, so a call with a ninth argument matches no overload and
   * does not compile.
   */
  def apply[A, B, C, D, E, F, G, H](ev1: Event[A], ev2: Event[B], ev3: Event[C], ev4: Event[D], ev5: Event[E], ev6: Event[F], ev7: Event[G], ev8: Event[H]): 
      Chord8[A, B, C, D, E, F, G, H] = new Chord8(ev1, ev2, ev3, ev4, ev5, ev6, ev7, ev8);

}
