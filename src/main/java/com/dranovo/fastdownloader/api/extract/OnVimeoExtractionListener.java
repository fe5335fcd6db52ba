/*
 * Receives a fetched Vimeo video or the error that stopped it.
 */
package com.dranovo.fastdownloader.api.extract;

public interface OnVimeoExtractionListener {
	void onSuccess(VimeoVideo video);
	void onFailure(Throwable throwable);
}
