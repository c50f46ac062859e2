// Stand-in for the BungeeCord proxy, which is not served: it loads the plug-in jars of a folder through the API's real
// PluginManager and enables them, as the proxy does at start. Only the logger, plugin manager and plugins folder are real.
package standin;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer
{
    private final Logger logger = Logger.getLogger("StandInProxy");
    private PluginManager pluginManager;
    private File pluginsFolder;

    public StandInProxy() {
        ConsoleHandler console = new ConsoleHandler();
        console.setFormatter(new SimpleFormatter() {
            @Override
            public synchronized String formatMessage(LogRecord record) {
                // a message without placeholders (the plug-in's are hidden) is shown with its parameters
                String text = super.formatMessage(record);
                return record.getParameters() == null || !text.equals(record.getMessage()) ? text : text + Arrays.toString(record.getParameters());
            }
        });
        logger.setUseParentHandlers(false);
        logger.addHandler(console);
    }

    public static void main(String[] args) {
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        proxy.start(new File(args[0]));
    }

    // Loads and enables the plug-ins in the folder with a new plugin manager; the instance may start several folders in turn.
    public PluginManager start(File folder) {
        pluginsFolder = folder;
        pluginManager = new PluginManager(this);
        pluginManager.detectPlugins(folder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        return pluginManager;
    }

    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return "stand-in"; }
    /**
     * Returns the key itself and ignores args in this stub, unlike BungeeCord, which looks the
     * message up and formats it.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return Collections.emptyList(); }
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return Collections.emptyMap(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) {}
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) {}
    /**
     * Does nothing in this stub, unlike BungeeCord, which shuts the proxy down.
     */
    @Override public void stop() {}
    @Override public void stop(String reason) {}
    @Override public void registerChannel(String channel) {}
    @Override public void unregisterChannel(String channel) {}
    @Override public Collection<String> getChannels() { return Collections.emptyList(); }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    /**
     * Null in this stub, unlike BungeeCord, which returns its console sender; getScheduler below
     * is null too, where BungeeCord gives its task scheduler.
     */
    @Override public CommandSender getConsole() { return null; }
    @Override public TaskScheduler getScheduler() { return null; }
    @Override public int getOnlineCount() { return 0; }
    @Override public void broadcast(String message) {}
    @Override public void broadcast(BaseComponent... message) {}
    @Override public void broadcast(BaseComponent message) {}
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    @Override public ProxyConfig getConfig() { return null; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { return Collections.emptyList(); }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
