package com.beldevel.istore.api;

import com.google.gson.Gson;
import com.beldevel.istore.InferenceStoreConfiguration;
import com.beldevel.istore.InferenceStoreException;
import com.beldevel.istore.kb.InferenceStore;
import com.beldevel.istore.kb.InferenceStoreListener;
import com.beldevel.istore.kb.impl.InferenceStoreFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The base class for all Command classes. Every command must support the execute() method that returns a Json-rpc response object.
 * Command objects are generally instantiated with the Command Factory pattern. There are two parameters that will be passed for the instantiation.
 * The commands' work is as follows. They will parse the paramsJson string which should be structured according to the requirements of the particular
 * command. Then they will perform their actions depending on the purpose of the class and will generate a JSON-rpc response that should contain all of the
 * execution results.
 *
 */
abstract class Command {

	protected String id;
	protected String paramsJson;
	/**
	 * One store shared by every command, created once when Command is first loaded; both listener
	 * callbacks do nothing.
	 */
	protected static final InferenceStore kb = InferenceStoreFactory.createNewInferenceStore(InferenceStoreConfiguration.get(), new InferenceStoreListener() {

		@Override
		public void onInferenceStoreReset() throws InferenceStoreException {
		}

		@Override
		public void onInferenceStoreInit() throws InferenceStoreException {
		}
		
	});

	/**
	 * id is echoed back in the response; paramsJson may be null for commands built without params.
	 */
	Command(String id, String paramsJson) {
		this.id = id;
		this.paramsJson = paramsJson;
	}

	abstract JsonRpcResponse execute();

	/**
	 * Parses a single string parameter from the paramsJson field.
	 */
	protected String getSingleStringParam() throws Exception {
		String[] params;
		try {
			params = new Gson().fromJson(paramsJson, String[].class);
		} catch (Exception e) {
			// A plain Exception, not ApiException; callers catch Exception so both kinds reach the
			// client.
			throw new Exception("The method parameters are not properly structured. An array with a single string element is expected.");
		}
		if (ArrayUtils.isEmpty(params)) {
			throw new ApiException("The paratmeters array is empty.");
		}
		if (StringUtils.isBlank(params[0])) {
			throw new ApiException("The request string is empty.");
		}
		return params[0];
	}

}
