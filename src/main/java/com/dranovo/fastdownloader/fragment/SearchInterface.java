/*
 * An empty interface that declares no methods or constants.
 */
package com.dranovo.fastdownloader.fragment;

public interface SearchInterface {
}
