/*
 * Callback interface that hands a `ResultBean` to its implementer.
 */
package com.branovex.sdk.control;

import com.branovex.beans.ResultBean;

/**
 * 结果监听类
 */
public interface OnResultListener {
	void onResult(ResultBean bean);
}
