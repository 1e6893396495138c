/*
 * Contract for running inference over a given TripleStore, failing with store or engine
 * exceptions.
 */
package com.beldevel.istore.kb;

public interface InferenceEngine {
	public void runInference(TripleStore tripleStore) throws TripleStoreException, InferenceEngineException;

}
