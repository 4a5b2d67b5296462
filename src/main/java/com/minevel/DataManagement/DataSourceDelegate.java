package com.minevel.DataManagement;

/**
 * Gets the result of a DataRequest on the UI thread.
 */
public interface DataSourceDelegate {
	void dataLoaded(String xml);

	// The response always holds an errorMessage
	void failed(RequestResponse error);
}
