/*
 * Groups two chords into one disjunction and returns them as a pair.
 */
package scala.events.sugarjoin

class Disjunction2[A, B](val c1: Chordx[A], val c2: Chordx[B]) extends Disjunctionx { 

	def chordList = List(c1, c2);
	
	def events = (c1, c2);
	
}
