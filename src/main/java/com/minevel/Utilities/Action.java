package com.minevel.Utilities;

/**
 * One action of a page: the method name and its "::"-separated parameters, with the gates and
 * alternatives that ActionManager checks before it runs the method on the target view.
 */
public class Action {
	public String action;
	public String params;
	public Object target;
	public String targetAvi;
	// seconds before it runs
	public String delay = "0";
	public String confirm;
	// "yes" asks for a login first, with loginProvider
	public String login;
	public String loginProvider;
	// the datastore key and value that must be stored
	public String storeKey;
	public String storeValue;
	// the product that must be bought
	public String product;
	public String auxParams;
	public boolean executeOnlyWithInternetConnection;
	public boolean directBuy;
	public Action auxiliaryOfflineAction;
	public Action auxiliaryStoreAction;
	public Action auxiliaryProductAction;
}
