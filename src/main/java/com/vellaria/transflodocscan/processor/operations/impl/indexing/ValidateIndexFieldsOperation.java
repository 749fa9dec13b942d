/*
 * Sends an index-field validation request to the server and turns the JSON reply into a response
 * model. The request is fixed when the operation is built; doWork passes it to TransFloApi and
 * parses the returned string with JsonHandler into an IndexFieldValidationResponseModel.
 */
package com.vellaria.transflodocscan.processor.operations.impl.indexing;

import android.content.Context;

import com.vellaria.transflodocscan.data.model.indexing.IndexFieldValidationRequestModel;
import com.vellaria.transflodocscan.data.model.indexing.IndexFieldValidationResponseModel;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.processor.net.TransFloApi;
import com.vellaria.transflodocscan.processor.operations.Operation;

public class ValidateIndexFieldsOperation extends Operation<IndexFieldValidationResponseModel> {

	/**
	 * Set once in the constructor, so every run of doWork sends this same request.
	 */
	private final IndexFieldValidationRequestModel fieldValidationRequestModel;

	public ValidateIndexFieldsOperation(Context context, IndexFieldValidationRequestModel fieldValidationRequestModel) {
		super(context);

		this.fieldValidationRequestModel = fieldValidationRequestModel;
	}

	/**
	 * The actual responsibility for this operation.
	 * <p/>
	 * If an error occurs while doing the work, throw an
	 * exception.
	 *
	 * @return The result of this operation.
	 */
	@Override
	protected IndexFieldValidationResponseModel doWork() throws JustThrowable {
		// Any JustThrowable raised by the call leaves doWork with no result; otherwise the raw
		// reply string goes straight to the parser on the next line.
		String fieldValidationResult = TransFloApi.submitIndexFieldToValidate(mContext, fieldValidationRequestModel);
		IndexFieldValidationResponseModel validationResponseModel = new JsonHandler<IndexFieldValidationResponseModel>().fromJsonString(fieldValidationResult, IndexFieldValidationResponseModel.class);

		return validationResponseModel;
	}
}
