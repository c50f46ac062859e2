/*
 * Starts a BungeeCord plugin: on enable it creates a Metrics and an UpdateChecker, makes sure the
 * data folder and a file copied from a bundled resource exist, loads a YAML configuration, and
 * registers a Listener with the proxy's plugin manager. Nearly every library call goes through a
 * private static wrapper. On first use, each wrapper links a ConstantCallSite whose target is the
 * method ReflectionBridge.findMethod returns for a base-32 id, and caches it in its own slot of
 * CallSiteLinkage.cells. Instance fields are read and written through ReflectionBridge by integer
 * id. Checked exceptions raised by a target reach the caller unchanged through sneakyThrow.
 */
package lantemex.samuelcnc3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Each wrapper below owns one fixed index into CallSiteLinkage.cells (0 and 2 to 24), and
 * bootstrapHandle owns index 1. A new wrapper needs a new index and a larger array.
 */
public class Main extends Plugin
{
  private String prefix;
  
  public Configuration config;
  
  public String msg1;
  
  public String msg2;
  
  /**
   * The steps run in a fixed order: metrics, then the update block, then files and configuration,
   * then listener registration. Each risky block has its own try, so a failure in one does not
   * stop the later ones.
   */
  public void onEnable()
  {
    new Metrics(this);
    UpdateChecker updateChecker = new UpdateChecker(this, 28081);
    try
    {
      // Catching Exception also catches checked exceptions that a target throws through
      // sneakyThrow. An Error, including a cached LinkageError, is not caught here and aborts
      // onEnable.
      if (hasUpdate(updateChecker))
      {
        // The params array holds the two strings in this order: the getLatestVersion result, then
        // the getCurrentVersion result. The level comes from ReflectionBridge.getStaticField
        // rather than from a constant in this class.
        log(getLogger(), ReflectionBridge.getStaticField(1685771614), StringDecoder.decode(""), new Object[] { getLatestVersion(updateChecker), getCurrentVersion(updateChecker) });
      } 
    } catch (Exception e) {
      logWarning(getLogger(), StringDecoder.decode(""));
      // The exception is passed as a plain Object, so the wrapper's (Object)void call-site type
      // matches without a cast.
      printStackTrace(e);
    } 
    try {
      // The folder is created only when the check returns false. The boolean that makeDirs returns
      // is ignored.
      if (!dirExists(getDataFolder())) makeDirs(getDataFolder());
      File f = new File(getDataFolder(), StringDecoder.decode(""));
      if (!fileExists(f)) {
        // Try-with-resources closes the resource stream even when copy throws. The empty
        // CopyOption array passes no options to the copy target.
        try (InputStream in = getResourceAsStream(StringDecoder.decode(""))) {
          copy(in, toPath(f), new CopyOption[0]);
        }
      } 
      // Runs only when the folder and file steps threw no IOException. If they did, the trace is
      // printed and configuration loading is skipped for this enable.
      loadConfig();
    } catch (IOException e) {
      printErrorTrace(e);
    } 
    // Sits outside both try blocks, so the listener is registered even when configuration loading
    // failed. Its getPrefix calls may then see an unset value.
    registerListener(getPluginManager(getProxy()), this, new Listener(this));
  }
  
  /**
   * Loads the file into the field with id 2031080767, then stores a color-translated string read
   * from it in the field with id -77408913. If one key is absent, it writes Boolean false under
   * that key and saves the configuration back to the same file.
   */
  public void loadConfig() {
    try {
      // The ConfigurationProvider comes from the wrapper with id "e", called with
      // YamlConfiguration.class. The File is rebuilt from getDataFolder on each call rather than
      // reused from onEnable.
      ReflectionBridge.setField(this, 2031080767, load(getProvider(YamlConfiguration.class), new File(getDataFolder(), StringDecoder.decode(""))));
      // The '&' passed here is the alternate color character handed to the translation target. The
      // order matters because this line reads the configuration stored one line earlier.
      ReflectionBridge.setField(this, -77408913, translateColorCodes('&', getString(ReflectionBridge.getField(this, 2031080767), StringDecoder.decode(""))));
      // Returning when the key already holds a value means the file is rewritten only on a load
      // where that key was missing.
      if (get(ReflectionBridge.getField(this, 2031080767), StringDecoder.decode("")) != null)
        return; 
      set(ReflectionBridge.getField(this, 2031080767), StringDecoder.decode(""), valueOf(false));
      save(getConfigProvider(YamlConfiguration.class), ReflectionBridge.getField(this, 2031080767), new File(getDataFolder(), StringDecoder.decode("")));
    } catch (IOException e) {
      // Only IOException is caught here. An Error from a failed call-site link propagates to the
      // caller.
      printConfigTrace(e);
    } 
  }
  
  /**
   * Returns whatever loadConfig last stored under id -77408913. This is null until a loadConfig
   * call gets past the translation step, and the cast fails if some other type was stored under
   * that id.
   */
  public String getPrefix() {
    return (String)ReflectionBridge.getField(this, -77408913);
  }

    /**
     * Serves as the bootstrap method that CallSiteLinkage.invoke calls with (lookup, name, type).
     * It parses the name in base 32, so "b" becomes 11 and "k" becomes 20, looks up that method,
     * and adapts it to the requested type. asType throws WrongMethodTypeException when the method
     * cannot be converted to that type. An IllegalAccessException from unreflect is wrapped in a
     * BootstrapMethodError.
     */
    private static Object createConstantCallSite(Object lookup, Object nameArgument, Object methodType) {
        try {
            // the name argument holds the target method's id in base 32
            MethodHandle target = ((MethodHandles.Lookup) lookup).unreflect(ReflectionBridge.findMethod(Integer.valueOf((String) nameArgument, 32)));

            return new ConstantCallSite(target.asType((MethodType) methodType));
        }
        catch (IllegalAccessException e) {
            throw new BootstrapMethodError(e);
        }
    }
    /**
     * Generic erasure turns the cast to T into a no-op, so any Throwable, checked or not, is
     * thrown unchanged without a throws clause. The RuntimeException return type exists only so
     * callers can write throw sneakyThrow(t); the method never returns.
     */
    private static  <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
    /**
     * Slot 0, target id "1", type (Object)boolean. An empty slot triggers linking, and a
     * LinkageError raised during linking is cached as well. Later calls then rethrow that same
     * error from get() without trying to link again.
     */
    private static boolean hasUpdate(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // keep installs the result only when the slot is still empty. If two threads race,
                // both end up with the first call site stored.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "1", objectToBooleanType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call site's type to match (Object)boolean exactly.
            // CallSiteLinkage.invoke has already checked this, and the cast to boolean is what
            // makes the call's symbolic type match.
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 1 caches the handle to createConstantCallSite that every wrapper uses to link. The slot
     * is filled once and then shared by all other slots.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Main.class, "createConstantCallSite", bootstrapType()), null);
            }
            catch (ReflectiveOperationException cause) {
                // failure turns the reflective exception into a LinkageError so it can be cached
                // like the other linking errors and rethrown by get().
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(cause));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Must match createConstantCallSite's declared signature exactly, which is three Object
     * parameters returning Object, or findStatic throws NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class, Object.class, Object.class });
    }

    private static MethodType objectToBooleanType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { Object.class });
    }

    /**
     * Slot 2, target id "2". params is passed as a single Object[] argument matching the type's
     * last parameter, not spread into separate arguments.
     */
    private static void log(final Object logger, final Object level, final Object message, final Object[] params) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "2", logType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(logger, level, message, params);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType logType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Object.class, Object.class, Object[].class });
    }

    /**
     * Slot 3, target id "3", type (Object)String. The result is cast to String so the invokeExact
     * call matches the call site's return type.
     */
    private static String getLatestVersion(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "3", objectToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectToStringType() {
        return MethodType.methodType(String.class, new Class[] { Object.class });
    }

    /**
     * Slot 4, target id "4", same type as slot 3. It is linked separately, so it has its own call
     * site and its own cached error.
     */
    private static String getCurrentVersion(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "4", objectToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 5, target id "5", type (Object,Object)void.
     */
    private static void logWarning(final Object logger, final Object message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "5", objectObjectToVoidType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(logger, message);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectObjectToVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Object.class });
    }

    /**
     * Slot 6, target id "6", type (Object)void. Slots 12 and 24 link the same id with the same
     * type.
     */
    private static void printStackTrace(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "6", objectToVoidType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectToVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class });
    }

    /**
     * Slot 7, target id "7", type (Object)boolean.
     */
    private static boolean dirExists(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "7", objectToBooleanType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 8, target id "8", type (Object)boolean. onEnable ignores the returned boolean.
     */
    private static boolean makeDirs(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "8", objectToBooleanType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 9 links target id "7", the same one as dirExists, but caches it in its own slot.
     */
    private static boolean fileExists(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "7", objectToBooleanType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 10, target id "9", type (Object,Object,CopyOption[])long. The throws clause lets the
     * caller's IOException catch compile. The actual throw arrives through sneakyThrow.
     */
    private static long copy(final Object in, final Object target, final CopyOption[] options) throws IOException {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "9", copyType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact(in, target, options);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType copyType() {
        return MethodType.methodType(Long.TYPE, new Class[] { Object.class, Object.class, CopyOption[].class });
    }

    /**
     * Slot 11, target id "a", which parses to 10 in base 32. The type is (Object)Path.
     */
    private static Path toPath(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "a", objectToPathType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (Path)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectToPathType() {
        return MethodType.methodType(Path.class, new Class[] { Object.class });
    }

    /**
     * Slot 12, target id "6", the same target and type as printStackTrace.
     */
    private static void printErrorTrace(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "6", objectToVoidType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 13, target id "b", which parses to 11. The type is (Object,Object,Object)void.
     */
    private static void registerListener(final Object pluginManager, final Object plugin, final Object listener) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "b", threeObjectsToVoidType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(pluginManager, plugin, listener);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType threeObjectsToVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Object.class, Object.class });
    }

    /**
     * Slot 14, target id "c", which parses to 12. The type is (Object)PluginManager.
     */
    private static PluginManager getPluginManager(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "c", objectToPluginManagerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (PluginManager)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectToPluginManagerType() {
        return MethodType.methodType(PluginManager.class, new Class[] { Object.class });
    }

    /**
     * Slot 15, target id "d", which parses to 13. The type is (Object,Object)Configuration.
     * IOException is declared so loadConfig's catch compiles.
     */
    private static Configuration load(final Object provider, final Object file) throws IOException {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "d", objectObjectToConfigurationType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (Configuration)((CallSite)linked.get()).getTarget().invokeExact(provider, file);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectObjectToConfigurationType() {
        return MethodType.methodType(Configuration.class, new Class[] { Object.class, Object.class });
    }

    /**
     * Slot 16, target id "e", which parses to 14. The type is (Object)ConfigurationProvider.
     */
    private static ConfigurationProvider getProvider(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "e", objectToProviderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            return (ConfigurationProvider)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectToProviderType() {
        return MethodType.methodType(ConfigurationProvider.class, new Class[] { Object.class });
    }

    /**
     * Slot 17, target id "f", which parses to 15. The type is (char,Object)String, and the char
     * stays primitive so invokeExact matches without boxing.
     */
    private static String translateColorCodes(final char altColorChar, final Object text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "f", charObjectToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(altColorChar, text);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType charObjectToStringType() {
        return MethodType.methodType(String.class, new Class[] { Character.TYPE, Object.class });
    }

    /**
     * Slot 18, target id "g", which parses to 16. The type is (Object,Object)String.
     */
    private static String getString(final Object config, final Object path) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "g", objectObjectToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(config, path);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectObjectToStringType() {
        return MethodType.methodType(String.class, new Class[] { Object.class, Object.class });
    }

    /**
     * Slot 19, target id "h", which parses to 17. The type returns Object, so the result of
     * invokeExact needs no cast.
     */
    private static Object get(final Object config, final Object path) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "h", objectObjectToObjectType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(19, null, linkageError);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(config, path);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType objectObjectToObjectType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class, Object.class });
    }

    /**
     * Slot 20, target id "i", which parses to 18. It shares the three-Object void type with
     * registerListener and save.
     */
    private static void set(final Object config, final Object path, final Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "i", threeObjectsToVoidType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(20, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(config, path, value);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 21, target id "j", which parses to 19. The type is (boolean)Boolean, so the primitive
     * is passed and a boxed value comes back.
     */
    private static Boolean valueOf(final boolean b) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "j", booleanToBooleanType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(21, null, linkageError);
            }
        }
        try {
            return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(b);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static MethodType booleanToBooleanType() {
        return MethodType.methodType(Boolean.class, new Class[] { Boolean.TYPE });
    }

    /**
     * Slot 22, target id "k", which parses to 20. The type is (Object,Object,Object)void, and
     * IOException is declared for the caller's catch.
     */
    private static void save(final Object provider, final Object config, final Object file) throws IOException {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "k", threeObjectsToVoidType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(22, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(provider, config, file);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 23 links target id "e", the same as getProvider, but keeps it in its own slot.
     */
    private static ConfigurationProvider getConfigProvider(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "e", objectToProviderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(23, null, linkageError);
            }
        }
        try {
            return (ConfigurationProvider)((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Slot 24, target id "6", the same as printStackTrace and printErrorTrace.
     */
    private static void printConfigTrace(final Object instance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.invoke(bootstrapHandle(), MethodHandles.lookup(), "6", objectToVoidType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(24, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Holds, per call site index, either the linked value or the error raised while linking it.
    private static final class CallSiteLinkage
    {
        /**
         * A null slot means that index has not been linked yet. Once set, a slot is never
         * replaced, because keep only writes over null.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The compareAndSet from null makes the first stored result win. The value read back, not
         * the one just built, is returned, so a losing thread uses the winner's call site or
         * error.
         */
        static CallSiteLinkage keep(final int index, final Object value, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(index);
        }

        /**
         * Throws the cached error on every call. A failed link therefore fails the same way each
         * time the wrapper is used.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are the lookup, the name and the expected MethodType, in that order, so args[2] is
         * the type the result is checked against. The ClassCastException and
         * WrongMethodTypeException thrown in the try are not Errors, so they end up wrapped in a
         * BootstrapMethodError.
         */
        static Object invoke(final MethodHandle bsm, final Object... args) {
            try {
                final Object result = bsm.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error e) {
                // Errors, including a BootstrapMethodError from createConstantCallSite, pass
                // through unwrapped so they can be cached as LinkageErrors.
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Rejects a bootstrap handle that has fewer than two parameters or whose first parameter
         * is not Lookup. The bootstrap's result is then passed through an identity handle for the
         * class in args[2], which adapts that result to the class.
         */
        static Object constant(final MethodHandle bsm, final Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bsm.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. If its cause is already a LinkageError,
         * that cause is returned. Otherwise, for example, a NoSuchMethodException becomes a
         * NoSuchMethodError with the same message, and any other type falls back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                le = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the original's own cause when it has one, otherwise the
            // reflective exception itself, so the trace keeps the root failure.
            le.initCause((cause.getCause() != null) ? cause.getCause() : cause);
            return le;
        }

        /**
         * Works like sneakyThrow in Main: it rethrows any Throwable unchanged and never returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // The length 25 must cover every slot index used, which runs from 0 through 24. A
            // wrapper with a higher index would fail with IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<CallSiteLinkage>(25);
        }
    }
}
