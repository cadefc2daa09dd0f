// Stand-in for a JCore internal (cn.jiguang.b), which can't be had here: c_3 is this app's package
// name (set by JPushInterface.init; empty before), which ServiceHelper skips.
package cn.jiguang.b;

public class a_2 {
    public static String c_3 = "";
}
