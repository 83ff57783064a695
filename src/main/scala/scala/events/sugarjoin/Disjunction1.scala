/*
 * Puts a single chord in its own disjunction and returns that chord unchanged.
 */
package scala.events.sugarjoin

class Disjunction1[A](val c1: Chordx[A]) extends Disjunctionx { 

	def chordList = List(c1);
	
	def events = c1;
	
}
