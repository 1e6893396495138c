/*
 * Reports whether a SPARQL Update request contains an operation with a DELETE clause. The file and
 * string variants parse with UpdateFactory and delegate to the UpdateRequest variant, so a syntax
 * error surfaces as a Jena QueryException.
 */
package com.beldevel.istore.kb.impl;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.jena.query.QueryException;
import org.apache.jena.sparql.modify.request.UpdateModify;
import org.apache.jena.update.Update;
import org.apache.jena.update.UpdateFactory;
import org.apache.jena.update.UpdateRequest;

/**
 * Utility methods for working with {@link UpdateRequest} Jena object.
 */
public class SparqlUtils {

    public static boolean containsDeleteOperation(File updateFile) throws IOException, QueryException {
        // The file is read whole as UTF-8 before parsing.
        return containsDeleteOperation(UpdateFactory.create(FileUtils.readFileToString(updateFile, "UTF-8")));
    }

    public static boolean containsDeleteOperation(String updateString) {
        return containsDeleteOperation(UpdateFactory.create(updateString));
    }

    public static boolean containsDeleteOperation(UpdateRequest request) {
        for(Update u : request.getOperations()) {
            // Only UpdateModify operations are inspected; other operation types such as DROP or
            // CLEAR never make this return true.
            if(u instanceof UpdateModify) {
                UpdateModify um = (UpdateModify) u;
                if(um.hasDeleteClause()) {
                    return true;
                }
            }
        }
        return false;
    }
}
