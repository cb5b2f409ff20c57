/*
 * Marker type for objects that RecordCodec encodes or decodes; it declares no methods.
 */
package com.cyvolio.proxy.socket.bin;

public interface Row {
}
