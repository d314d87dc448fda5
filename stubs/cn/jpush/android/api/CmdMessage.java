// Stand-in for the push service's client library (not served).
package cn.jpush.android.api;

public class CmdMessage {
}
