// Stand-in for afinal's AjaxCallBack: the callbacks FinalHttp calls for one request.
// Every method is a no-op the caller may override; onStart runs on the caller's thread,
// onSuccess and onFailure on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
