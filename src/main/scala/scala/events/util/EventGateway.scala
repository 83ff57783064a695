package scala.events
package util

import scala.actors.Actor

class EventGateway extends Actor with EventTransformer {

    private val haltEvent = new ImperativeEvent[Unit] 
    private val startEvent = new ImperativeEvent[Unit]
    private var actorRunning = false

    def act(): Unit = {
        // Set before startEvent fires, so a startActor call from a start handler does not start
        // the actor twice.
        actorRunning = true
        startEvent(())

        loopWhile(actorRunning) {             
            reactEvent({ 
                case RequestHalt => { 
                     // A halt queued before the gateway was used again is dropped.
                     synchronized { actorRunning = enabled_events > 0 }
                     if (!actorRunning) haltEvent(())
                }
            })
        }
    }

    override def startActor(): Unit = {
        // A halted actor has terminated, and only restart runs it again.
        if (!actorRunning)
            if (getState == Actor.State.Terminated) this.restart else this.start
    }
    /**
     * Halting goes through the mailbox, so messages already queued ahead of it are dispatched
     * first.
     */
    override def haltActor(): Unit = this ! RequestHalt

    /* events fired when the actor halts and when it starts */
    def getHaltEvent() = haltEvent
    def getStartEvent() = startEvent

}
