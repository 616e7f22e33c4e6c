/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package cn.dorralin;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.dorralin.permission.JPUSH_MESSAGE";
    }
}
