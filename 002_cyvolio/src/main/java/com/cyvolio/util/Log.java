/*
 * Gives each calling class its own SLF4J logger.
 */
package com.cyvolio.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {
	/**
	 * @return 调用者所在类的logger
	 */
	public static Logger getLogger() {
		// Frame 1 of a fresh stack trace is the method that called getLogger.
		return LoggerFactory.getLogger(new Throwable().getStackTrace()[1].getClassName());
	}
}
