// Stand-in for the maker's base library (com.android.module.config): a loadable config store.
package com.android.module.config;

public interface IConfig {

	/** false until loadConfig has read the backing store once. */
	boolean isLoadConfig();

	void loadConfig();
}
