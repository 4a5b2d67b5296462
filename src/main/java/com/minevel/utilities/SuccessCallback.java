/*
 * Base Retrofit callback whose failure does nothing, so subclasses need only implement success.
 */
package com.minevel.utilities;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class SuccessCallback<T> implements Callback<T> {

	@Override
	public void failure(RetrofitError err) {
	}

}
