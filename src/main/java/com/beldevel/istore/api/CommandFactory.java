package com.beldevel.istore.api;

import org.apache.commons.text.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main factory class that instantiates the command objects of a type that corresponds to the requested JSON RPC method.
 *
 */
class CommandFactory {
	
	/**
	 * Generates a command object based on method string, and request params.
	 */
	static Command create(String id, String method, String paramsJson) throws ApiException {
		Class<?> commandClass;
		try {
			// The method name picks the class by reflection, e.g. "execute_sparql_query" becomes
			// ExecuteSparqlQueryCommand in this package.
			commandClass = Class.forName(PACKAGE + "." + formatName(method) + "Command");
		} catch (ClassNotFoundException ex) {
			/*
			 * Command class for the specified method doesn't exist, so we have to return
			 * a specific empty command.
			 */
			return new UnsupportedMethodCommand(id, method);
		} catch (Exception ex) {
			logger.error("Something went wrong", ex);
			throw new ApiException(ex);
		}

		Command command = null;
		try {
			// A class without a (String, String) constructor, or one that is not a Command, fails
			// here and becomes an ApiException.
			command = (Command) commandClass.getDeclaredConstructor(new Class[]{String.class, String.class}).newInstance(id, paramsJson);
		} catch (Exception e) {
			throw new ApiException(e);
		}
		return command;

	}

	private static String formatName(String method) {
		// capitalizeFully lowercases the rest of each word, so " EXECUTE_SPARQL_QUERY " also gives
		// ExecuteSparqlQuery.
		return WordUtils.capitalizeFully(method.trim().replaceAll("_", " ")).replaceAll(" ", "");
	}

	/**
	 * Command classes must live in this same package.
	 */
	private static final String PACKAGE = CommandFactory.class.getPackage().getName();
	private static final Logger logger = LoggerFactory.getLogger(CommandFactory.class);
}
