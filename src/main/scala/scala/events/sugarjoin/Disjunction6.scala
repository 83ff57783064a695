package scala.events.sugarjoin

/**
 * Joins six chords in one disjunction: Disjunctionx registers the chords in chordList, and events
 * returns the same six chords as a tuple.
 */
class Disjunction6[A,B,C,D,E,F](val c1: Chordx[A], val c2: Chordx[B], val c3: Chordx[C], val c4: Chordx[D], val c5: Chordx[E], val c6: Chordx[F]) extends
    Disjunctionx { 

	def chordList = List(c1, c2, c3, c4, c5, c6);
	
	def events = (c1, c2, c3, c4, c5, c6);
	
}
