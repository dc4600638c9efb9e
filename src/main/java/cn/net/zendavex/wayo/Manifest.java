/*
 * Declares the permission name string used for JPush messages.
 */
package cn.net.zendavex.wayo;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.net.zendavex.permission.JPUSH_MESSAGE";
  }
}
