// Stand-in for the QQ open SDK interface com.tencent.tauth.IUiListener (the pre-onWarning
// generation): the answer to a QQ share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
