// Stand-in for ShareSDK's login template UserInfo: the profile handed to OnLoginListener.onSignUp.
// The app only names the type, so it holds nothing.
package cn.sharesdk.tpl;

public class UserInfo {
}
