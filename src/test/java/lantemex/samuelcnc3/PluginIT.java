/*
 * Static setup makes the proxy the global instance and copies every record its logger publishes
 * into RECORDS. Each test calls start, which prepares a fresh folder, points the update URL
 * property at a local file, clears the records and enables the jar. Checks then filter the records
 * or call the plug-in's public methods by reflection. RECORDS and the system property are shared
 * by all tests, so each start resets them before enabling.
 */
package lantemex.samuelcnc3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.StandInProxy;

// Runs the built jar on the stand-in proxy; the plug-in's classes come from the jar alone.
public class PluginIT
{
    private static final StandInProxy PROXY = new StandInProxy();
    private static final List<LogRecord> RECORDS = new ArrayList<>();

    static {
        ProxyServer.setInstance(PROXY);
        // Plug-in loggers pass their records up to this logger, so one handler sees them all.
        PROXY.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord record) { RECORDS.add(record); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    // Starts the jar from a new plugins folder; the update check reads latestVersion (null: nothing there to read),
    // and config, when given, is written at the data folder's path.
    private Plugin start(String latestVersion, String config) throws IOException {
        File folder = temp.newFolder();
        Files.copy(Paths.get("target/samuelcnc3-1.0.jar"), folder.toPath().resolve("samuelcnc3.jar"));
        // Named after the folder so each start reads its own file. With null it is never written,
        // and the read fails.
        File version = new File(temp.getRoot(), "version" + folder.getName());
        if (latestVersion != null) Files.write(version.toPath(), (latestVersion + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("samuelcnc3.update-url", version.toURI() + "?resource=");
        if (config != null) Files.write(new File(folder, "samuelcnc3").toPath(), config.getBytes(StandardCharsets.UTF_8));
        RECORDS.clear();
        return PROXY.start(folder).getPlugin("samuelcnc3");
    }

    private static List<LogRecord> pluginRecords(Level level) {
        List<LogRecord> found = new ArrayList<>();
        for (LogRecord record : RECORDS)
            if (record.getLoggerName().equals("lantemex.samuelcnc3.Main") && record.getLevel() == level) found.add(record);
        return found;
    }

    private static boolean enabled() {
        for (LogRecord record : RECORDS)
            if (record.getMessage().startsWith("Enabled plugin")) return true;
        return false;
    }

    private static Object call(Plugin plugin, String method) throws ReflectiveOperationException {
        // Reflection is used because the plug-in class comes from the jar's class loader; this
        // reaches only public no-argument methods.
        return plugin.getClass().getMethod(method).invoke(plugin);
    }

    @Test
    public void startEnablesThePluginAndReportsTheUpdate() throws IOException {
        // Latest 9.9 against the jar's 1.0 gives one INFO record whose parameters are latest, then
        // current.
        Plugin plugin = start("9.9", null);
        assertTrue(enabled());
        assertTrue(plugin.getDataFolder().isDirectory());
        List<LogRecord> info = pluginRecords(Level.INFO);
        assertEquals(1, info.size());
        assertArrayEquals(new Object[] { "9.9", "1.0" }, info.get(0).getParameters());
    }

    @Test
    public void updateCheckIsQuietOnTheSameVersionAndWarnsWhenItCannotRead() throws IOException {
        start("1.0", null);
        assertTrue(pluginRecords(Level.INFO).isEmpty());
        assertTrue(pluginRecords(Level.WARNING).isEmpty());
        // With no version file there is one warning, and the plug-in still enables.
        start(null, null);
        assertEquals(1, pluginRecords(Level.WARNING).size());
        assertTrue(enabled());
    }

    @Test
    public void configGivesThePrefixReloadsAndAddsTheMissingOption() throws Exception {
        Plugin plugin = start("1.0", "'': '&6[X]&r'\n");
        // The & colour codes in the config come back as § codes.
        assertEquals("\u00a76[X]\u00a7r", call(plugin, "getPrefix"));
        // The config was written at the data folder's path, so that path is the config file.
        File config = plugin.getDataFolder();
        Files.write(config.toPath(), "'': '&a>'\n".getBytes(StandardCharsets.UTF_8));
        call(plugin, "loadConfig");
        assertEquals("\u00a7a>", call(plugin, "getPrefix"));
        Files.write(config.toPath(), new byte[0]);
        call(plugin, "loadConfig");
        // After the emptied file is reloaded, an independent read finds the option written back as
        // false.
        assertEquals(false, ConfigurationProvider.getProvider(YamlConfiguration.class).load(config).get(""));
    }
}
