/*
 * Groups three chords in one disjunction and returns them as a triple.
 */
package scala.events.sugarjoin

class Disjunction3[A,B,C](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C]) extends Disjunctionx { 

	def chordList = List(c1, c2, c3);
	
	def events = (c1, c2, c3);
	
}
