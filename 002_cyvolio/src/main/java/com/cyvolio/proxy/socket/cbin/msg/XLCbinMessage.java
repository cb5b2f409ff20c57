/*
 * Marker type with no methods, implemented by the encode and decode message bases.
 */
package com.cyvolio.proxy.socket.cbin.msg;

public interface XLCbinMessage {
}
