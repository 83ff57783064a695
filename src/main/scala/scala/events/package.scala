package scala

package object events {
  /** The events an occurrence has passed through; each reaction carries the trace it came by. */
  type Trace = List[Event[_]]
}
