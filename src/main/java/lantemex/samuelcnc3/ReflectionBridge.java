/*
 * Builds a table from integer ids to reflected fields and methods once, when the class loads, and
 * makes every entry accessible. Fields are read or written through getField, getStaticField and
 * setField. findMethod only hands out a Method, and the caller invokes it with its own receiver
 * and arguments. If any lookup fails while the table is built, the class fails to initialise, so
 * no caller ever sees a partial table.
 */
package lantemex.samuelcnc3;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

// The members that Main reaches by id: its fields by their id, its call sites' targets by the id in each site's name.
public class ReflectionBridge
{
  /**
   * Filled only in the static block. An id that is not a key gives null, which findMethod returns
   * as is and the field helpers turn into a NullPointerException.
   */
  private static final Map<Integer, AccessibleObject> MEMBERS = new HashMap<Integer, AccessibleObject>();
  
  static {
    try {
      MEMBERS.put(1685771614, Level.class.getField("INFO"));
      // getDeclaredField also finds private fields of Main, which is why every entry is made
      // accessible below.
      MEMBERS.put(2031080767, Main.class.getDeclaredField("config"));
      MEMBERS.put(-77408913, Main.class.getDeclaredField("prefix"));
      MEMBERS.put(1, UpdateChecker.class.getMethod("hasUpdate"));
      // The message parameters are a plain Object[] argument, so an invoke must pass the array
      // itself.
      MEMBERS.put(2, Logger.class.getMethod("log", Level.class, String.class, Object[].class));
      MEMBERS.put(3, UpdateChecker.class.getMethod("getLatestVersion"));
      MEMBERS.put(4, UpdateChecker.class.getMethod("getCurrentVersion"));
      MEMBERS.put(5, Logger.class.getMethod("warning", String.class));
      MEMBERS.put(6, Throwable.class.getMethod("printStackTrace"));
      MEMBERS.put(7, File.class.getMethod("exists"));
      MEMBERS.put(8, File.class.getMethod("mkdirs"));
      // Files.copy takes its options as a varargs array, so an invoke needs an explicit
      // CopyOption[], empty for none.
      MEMBERS.put(9, Files.class.getMethod("copy", InputStream.class, Path.class, CopyOption[].class));
      MEMBERS.put(10, File.class.getMethod("toPath"));
      MEMBERS.put(11, PluginManager.class.getMethod("registerListener", Plugin.class, net.md_5.bungee.api.plugin.Listener.class));
      MEMBERS.put(12, ProxyServer.class.getMethod("getPluginManager"));
      MEMBERS.put(13, ConfigurationProvider.class.getMethod("load", File.class));
      MEMBERS.put(14, ConfigurationProvider.class.getMethod("getProvider", Class.class));
      MEMBERS.put(15, ChatColor.class.getMethod("translateAlternateColorCodes", char.class, String.class));
      MEMBERS.put(16, Configuration.class.getMethod("getString", String.class));
      MEMBERS.put(17, Configuration.class.getMethod("get", String.class));
      MEMBERS.put(18, Configuration.class.getMethod("set", String.class, Object.class));
      MEMBERS.put(19, Boolean.class.getMethod("valueOf", boolean.class));
      MEMBERS.put(20, ConfigurationProvider.class.getMethod("save", Configuration.class, File.class));
      for (AccessibleObject member : MEMBERS.values())
        member.setAccessible(true); 
    } catch (ReflectiveOperationException e) {
      // Fails class initialisation, so later uses of the class raise NoClassDefFoundError.
      throw new ExceptionInInitializerError(e);
    } 
  }
  
  public static Object getStaticField(int id) {
    // Static fields ignore the owner, so null is passed.
    return getField(null, id);
  }
  
  public static Object getField(Object owner, int id) {
    try {
      // An id that names a method fails this cast with ClassCastException.
      return ((Field)MEMBERS.get(id)).get(owner);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    } 
  }
  
  public static void setField(Object owner, int id, Object value) {
    try {
      ((Field)MEMBERS.get(id)).set(owner, value);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    } 
  }
  
  public static Method findMethod(int id) {
    return (Method)MEMBERS.get(id);
  }
}
