package com.beldevel.istore.kb;

import com.beldevel.istore.InferenceStoreException;

/**
 * Process notifications from the Inference Store.
 *
 * This interface is used to allow for custom actions when events are fired
 * inside of an inference store, such as when the inference store is reset.
 */
public interface InferenceStoreListener {
	/**
	 * Action to be done when the inference store is reset.
	 */
	void onInferenceStoreReset() throws InferenceStoreException;

	/**
	 * Action to be done when the inference store is initialized.
	 */
	void onInferenceStoreInit() throws InferenceStoreException;
}
