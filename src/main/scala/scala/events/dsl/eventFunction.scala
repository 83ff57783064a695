package scala.events
package dsl

/** This object is a very basic EDSL to construct events from functions. */
object EventFunction {
  /** Constructs a (synchronous) event with the given set of functions.
    * 
    * Note: The multi-variable invocation is a lie.
    *       It will construct an event which is the summation of each individual listener.
    */
  def sync[T](handlers: (T => Unit)*): ImperativeEvent[T] = {
    val ev = new ImperativeEvent[T]()
    // Each handler is added separately with +=, in argument order; calling with no handlers
    // returns an event with none attached.
    handlers foreach (ev += _)
    ev
  }
  /** Constructs an async event with the given set of functions.
    * 
    * Note: The multi-variable invocation is a lie.
    *       It will construct an event which is the summation of each individual listener.
    */   
  def async[T](handlers: (T => Unit)*): ImperativeAsyncEvent[T] = {
    val ev = new ImperativeAsyncEvent[T]()
    // As in sync, each handler is added one by one; an empty argument list yields an event with no
    // handlers.
    handlers foreach (ev += _)
    ev
  }
}
