// Stand-in for ShareSDK's login template OnLoginListener: asked whether a platform sign-in or sign-up may go on.
package cn.sharesdk.tpl;

import java.util.HashMap;

public interface OnLoginListener {

	boolean onSignin(String platform, HashMap<String, Object> res);

	boolean onSignUp(UserInfo info);
}
