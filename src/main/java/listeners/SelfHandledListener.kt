/*
 * A callback that receives one self-handled payload; the argument may be null.
 */
package listeners

import selfhandled.SelfHandledPayload

interface SelfHandledListener {
    fun onSelfHandledAvailable(payload: SelfHandledPayload?)
}
