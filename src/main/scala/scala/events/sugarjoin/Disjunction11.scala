/*
 * Disjunction over eleven chords: the Disjunctionx constructor reads chordList and claims every
 * chord, and events gives them back as an 11-tuple.
 */
package scala.events.sugarjoin

class Disjunction11[A,B,C,D,E,F,G,H,I,J,K](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C], val c4: Chordx[D], val c5: Chordx[E], val c6: Chordx[F],
    val c7: Chordx[G], val c8: Chordx[H], val c9: Chordx[I], val c10: Chordx[J], val c11: Chordx[K] ) extends Disjunctionx { 

	def chordList = List(c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11);
	
	def events = (c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11);
	
}
