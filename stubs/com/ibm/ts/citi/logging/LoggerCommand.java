package com.ibm.ts.citi.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the vendor's logging command, which no registry serves. It hands each record on
 * to java.util.logging, at the level whose name the caller passes (FINE, INFO, WARNING, ...).
 */
public class LoggerCommand
{
	private static final LoggerCommand instance = new LoggerCommand();

	public static LoggerCommand getInstance()
	{
		return instance;
	}

	public void execute(String level, String source, String method, String message)
	{
		Logger.getLogger(source).logp(Level.parse(level), source, method, message);
	}
}
