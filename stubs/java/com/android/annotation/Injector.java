// Stand-in for the maker's base library (com.android.annotation): field injection.
package com.android.annotation;

public class Injector {

	private static Injector instance = null;

	public static synchronized Injector getInstance() {
		if (null == instance) {
			instance = new Injector();
		}
		return instance;
	}

	/**
	 * Fills the target's annotated resource fields. No class of this app carries an injection
	 * annotation, so there is nothing to fill.
	 */
	public void injectResource(Object target) {
	}

	/** Fills the target's annotated view fields; as with injectResource, none exist in this app. */
	public void injectView(Object target) {
	}
}
