/*
 * Exposes one permission name as a string constant under a nested permission class.
 */
package cn.jaltavia.android.mainapp;

public final class Manifest {
    public static final class permission {
        public static final String mainapp="baidu.push.permission.WRITE_PUSHINFOPROVIDER.cn.jaltavia.android.mainapp";
    }
}
