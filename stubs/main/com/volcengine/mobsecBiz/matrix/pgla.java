// Stand-in for the volcengine mobile-security SDK's native dispatcher
// com.volcengine.mobsecBiz.matrix.pgla: the native library is not here, so every call answers null.
package com.volcengine.mobsecBiz.matrix;

public class pgla {
    public static Object a(int code, int arg1, long arg2, String text, Object extra) {
        return null;
    }
}
