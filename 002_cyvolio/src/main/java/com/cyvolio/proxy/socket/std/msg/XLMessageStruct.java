/*
 * Declares no methods, so implementing types gain no behaviour from it.
 */
package com.cyvolio.proxy.socket.std.msg;

public interface XLMessageStruct {
}
