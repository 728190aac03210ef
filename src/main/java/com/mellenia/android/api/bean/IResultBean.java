package com.mellenia.android.api.bean;

import java.io.Serializable;

/**
 * Common type of parsed results.
 */
public interface IResultBean extends Serializable {
}
