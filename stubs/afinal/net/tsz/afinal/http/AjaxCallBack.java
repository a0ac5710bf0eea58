/*
 * Stand-in for the afinal library's AjaxCallBack (not served by any registry): the callback that
 * ApiClientUtil hands an HTTP answer to. Bodies are empty on purpose: callers override them.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** 请求成功，t 为返回的内容 */
	public void onSuccess(T t) {
	}

	/** 请求失败，errorNo 为 HTTP 状态码（网络异常时为 0） */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
