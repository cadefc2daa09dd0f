// Stand-in for JCore's JCoreInterface (cn.jiguang.api), which can't be had here: only the intent
// action that cn.jiguang.e.ServiceHelper queries services for. No service of this app answers it.
package cn.jiguang.api;

public class JCoreInterface {
    public static final String a_4 = "cn.jiguang.api.STAND_IN_SERVICE";
}
