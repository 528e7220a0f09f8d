// Stand-in for JPush (not served): result of a push on/off call (the app reads nothing from it).
package cn.jpush.android.ups;

public class TokenResult {
}
